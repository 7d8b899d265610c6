/*
 * Shows the result of one game round with eight answer categories. It reads both sides' answers
 * from the launching intent and colours invalid ones red. When gs is "1" it scores each category,
 * then posts the round to a server in a background task. The insert task covers the screen with a
 * progress activity (request code 1) while posting, then closes it and picks a status message from
 * gs and rowcnt. The stop flag and the br resume counter are shared by the key, pause and resume
 * handlers to decide whether the PlayAudio and NotService services are switched when this screen
 * is left.
 */
package ir.ZalbeNia.ZalbeNia;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Result_Show extends AppCompatActivity {

    /**
     * Tells onPause and onResume why the screen is leaving: "" is an unexplained pause, "crrct" a
     * navigation the code started itself or a back/menu key, and "power" a screen-off or a switch
     * to another app; onResume resets it to "" every time.
     */
    public String stop = "";
    /**
     * score starts as the intent's "score" extra and scoreg as "0"; compare adds to both by
     * parsing them as decimal integers, and they are posted as "scorey" and "score".
     */
    public String n, IDG,finflg, url = "https://results.example/addresultgame.php", score = "0",time,word,
    pic,ID,lvl,nameyou,gs,frtm,rowcnt,name,family,food,fruit,town,country,color,animal,nameg,scoreg = "0",
    familyg,foodg,fruitg,towng,countryg,colorg,animalg, font;
    Intent progld;
    public Typeface tf;
    Button button2;
    TextView textView,textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9,
            textView10,textView11,textView12,textView13,textView14,textView15,textView16;
    SharedPreferences shp;
    JSONObject json;
    JSONParser jparser = new JSONParser();
    NetworkState isNetwork = new NetworkState();
    TextView textView17;
    TextView textView18;
    TextView textView19;
    TextView textView20;
    TextView textView21;
    TextView textView22;
    TextView textView23;
    TextView textView24;
    /**
     * Counts onResume calls since onCreate; onResume tests it before incrementing, so services are
     * only switched from the third resume on, and onPause only from the pause after the second
     * resume.
     */
    public int br = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result__show);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The font asset name comes from the "setting" preferences and falls back to the bundled
        // default when none is stored.
        shp = getSharedPreferences("setting", MODE_PRIVATE);
        font = shp.getString("font","Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);

        textView16 = (TextView) findViewById(R.id.txtartresg);
        textView16.setTypeface(tf);
        button2 = (Button) findViewById(R.id.bttshret) ;
        button2.setTypeface(tf);

        // Every extra is read as a String; gs, rowcnt and score are later compared or parsed, so
        // the launching screen must supply them.
        Intent i = getIntent();
        ID = i.getStringExtra("ID");
        IDG = i.getStringExtra("IDG");
        gs = i.getStringExtra("gs");
        n = i.getStringExtra("n");
        finflg = i.getStringExtra("finflg");
        frtm = i.getStringExtra("frtm");
        word = i.getStringExtra("word");
        nameyou = i.getStringExtra("nameyou");
        lvl = i.getStringExtra("lvl");
        pic = i.getStringExtra("pic");
        rowcnt = i.getStringExtra("rowcnt");
        score = i.getStringExtra("score");
        name = i.getStringExtra("name");
        family = i.getStringExtra("family");
        food = i.getStringExtra("food");
        fruit = i.getStringExtra("fruit");
        town = i.getStringExtra("town");
        country = i.getStringExtra("country");
        color = i.getStringExtra("color");
        animal = i.getStringExtra("animal");
        nameg = i.getStringExtra("nameg");
        familyg = i.getStringExtra("familyg");
        foodg = i.getStringExtra("foodg");
        fruitg = i.getStringExtra("fruitg");
        towng = i.getStringExtra("towng");
        countryg = i.getStringExtra("countryg");
        colorg = i.getStringExtra("colorg");
        animalg = i.getStringExtra("animalg");
        time = i.getStringExtra("time");

        textView = (TextView) findViewById(R.id.txtshrenamevl);
        textView.setTypeface(tf);
        textView1 = (TextView) findViewById(R.id.txtshrenamesc);
        textView1.setTypeface(tf);
        textView2 = (TextView) findViewById(R.id.txtshrefamilyvl);
        textView2.setTypeface(tf);
        textView3 = (TextView) findViewById(R.id.txtshrefamilysc);
        textView3.setTypeface(tf);
        textView4 = (TextView) findViewById(R.id.txtshrefoodvl);
        textView4.setTypeface(tf);
        textView5 = (TextView) findViewById(R.id.txtshrefoodsc);
        textView5.setTypeface(tf);
        textView6 = (TextView) findViewById(R.id.txtshrefruitvl);
        textView6.setTypeface(tf);
        textView7 = (TextView) findViewById(R.id.txtshrefruitsc);
        textView7.setTypeface(tf);
        textView8 = (TextView) findViewById(R.id.txtshretownvl);
        textView8.setTypeface(tf);
        textView9 = (TextView) findViewById(R.id.txtshretownsc);
        textView9.setTypeface(tf);
        textView10 = (TextView) findViewById(R.id.txtshrecntryvl);
        textView10.setTypeface(tf);
        textView11 = (TextView) findViewById(R.id.txtshrecntrysc);
        textView11.setTypeface(tf);
        textView12 = (TextView) findViewById(R.id.txtshrecolorvl);
        textView12.setTypeface(tf);
        textView13 = (TextView) findViewById(R.id.txtshrecolorsc);
        textView13.setTypeface(tf);
        textView14 = (TextView) findViewById(R.id.txtshreanimalvl);
        textView14.setTypeface(tf);
        textView15 = (TextView) findViewById(R.id.txtshreanimalvsc);
        textView15.setTypeface(tf);
        textView24 = (TextView) findViewById(R.id.txtshrename);
        textView24.setTypeface(tf);
        textView17 = (TextView) findViewById(R.id.txtshrefamily);
        textView17.setTypeface(tf);
        textView18 = (TextView) findViewById(R.id.txtshrefood);
        textView18.setTypeface(tf);
        textView19 = (TextView) findViewById(R.id.txtshrefruit);
        textView19.setTypeface(tf);
        textView20 = (TextView) findViewById(R.id.txtshretown);
        textView20.setTypeface(tf);
        textView21 = (TextView) findViewById(R.id.txtshrecntry);
        textView21.setTypeface(tf);
        textView22 = (TextView) findViewById(R.id.txtshrecolor);
        textView22.setTypeface(tf);
        textView23 = (TextView) findViewById(R.id.txtshreanimal);
        textView23.setTypeface(tf);

        // Only the g-suffixed answers are displayed; the other set is used only as the second
        // argument of compare.
        textView.setText(nameg);
        textView2.setText(familyg);
        textView4.setText(foodg);
        textView6.setText(fruitg);
        textView8.setText(towng);
        textView10.setText(countryg);
        textView12.setText(colorg);
        textView14.setText(animalg);

        // Answers equal to the marker string are turned red; the others keep the layout's colour.
        colorcorrincorr(nameg,textView);
        colorcorrincorr(familyg,textView2);
        colorcorrincorr(foodg,textView4);
        colorcorrincorr(fruitg,textView6);
        colorcorrincorr(towng,textView8);
        colorcorrincorr(countryg,textView10);
        colorcorrincorr(colorg,textView12);
        colorcorrincorr(animalg,textView14);

        // Scores are computed only for gs "1"; for any other value the score views keep their
        // layout text, and score and scoreg are posted unchanged.
        if (gs.equals("1")){
            compare(nameg,name,textView1);
            compare(familyg,family,textView3);
            compare(foodg,food,textView5);
            compare(fruitg,fruit,textView7);
            compare(countryg,country,textView11);
            compare(towng,town,textView9);
            compare(colorg,color,textView13);
            compare(animalg,animal,textView15);
        }

        br =0;
        // The upload starts on every creation of this screen, so recreating it posts the round
        // again.
        new insert().execute();
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish() so the onPause that follows is not taken as leaving the app
                // and does not start NotService.
                stop = "crrct";
                // A snd setting of 0 means sound is on; the player releases itself when the click
                // finishes.
                int snd = shp.getInt("snd",0);
                if (snd == 0) {
                    MediaPlayer click = MediaPlayer.create(Result_Show.this, R.raw.click);
                    click.setLooping(false);
                    click.setVolume(100, 100);
                    click.setOnCompletionListener(MediaPlayer::release);
                    click.start();
                }
                // Same test as the status message in onPostExecute, e.g. rowcnt "4" with gs "1"
                // opens Result_page marked finished, while rowcnt "3" returns to Game_list_show;
                // rowcnt must parse as an integer.
                if (Integer.parseInt(rowcnt) >= 4 && gs.equals("1")){
                    Intent i = new Intent(Result_Show.this, Result_page.class);
                    i.putExtra("ID",ID);
                    i.putExtra("nameyou",nameyou);
                    i.putExtra("lvl",lvl);
                    i.putExtra("pic",pic);
                    i.putExtra("n",n);
                    i.putExtra("finflg","1");
                    i.putExtra("IDG", IDG);
                    i.putExtra("activity","finish");
                    startActivity(i);
                    finish();
                }else {
                    Intent i = new Intent(Result_Show.this, Game_list_show.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    /**
     * Only marks the marker string; it never resets a colour, so a view stays red once set.
     */
    public void colorcorrincorr(String comp,TextView textView){
        if (comp.equals("معنبر نمیباشد")){
            textView.setTextColor(Color.parseColor("#ff312d"));
        }
    }

    /**
     * Scores one category by adding to scoreg for the first answer and to score for the second,
     * and writes the first answer's points into textView; for example "a b" against "ab" become
     * equal after removing spaces and give both sides 5.
     */
    public void compare(String you,String me,TextView textView){
        // The marker contains a space, so it is left unstripped to keep the later equality tests
        // against it working.
        if (!you.equals("معنبر نمیباشد")){
            you = you.replace(" ","");
        }
        if (!me.equals("معنبر نمیباشد")){
            me = me.replace(" ","");
        }
        // Both answers invalid ends here with "0" shown and neither total changed, since the +0
        // updates only rewrite the same numbers.
        if (you.equals("معنبر نمیباشد")){
            scoreg = String.valueOf(Integer.parseInt(scoreg) + 0);
            textView.setText("0");
        }
        if (me.equals("معنبر نمیباشد")){
            score = String.valueOf(Integer.parseInt(score) + 0);
        }
        // An invalid first answer against a valid second gives the second side 10 and shows 0.
        if (you.equals("معنبر نمیباشد") && !me.equals("معنبر نمیباشد")){
            score = String.valueOf(Integer.parseInt(score) + 10);
            textView.setText("0");
        }
        // A valid first answer against an invalid second gives the first side 10 and shows 10.
        if (!you.equals("معنبر نمیباشد") && me.equals("معنبر نمیباشد")){
            scoreg = String.valueOf(Integer.parseInt(scoreg) + 10);
            textView.setText("10");
        }
        if (!you.equals("معنبر نمیباشد") && !me.equals("معنبر نمیباشد") && you.equals(me)){
            scoreg = String.valueOf(Integer.parseInt(scoreg) + 5);
            score = String.valueOf(Integer.parseInt(score) + 5);
            textView.setText("5");
        }
        // Two valid but different answers give both sides 10, double the reward for matching
        // answers.
        if (!you.equals("معنبر نمیباشد") && !me.equals("معنبر نمیباشد") && !you.equals(me)){
            scoreg = String.valueOf(Integer.parseInt(scoreg) + 10);
            score = String.valueOf(Integer.parseInt(score) + 10);
            textView.setText("10");
        }
    }

    /**
     * Posts the round in the background; all its inputs are activity fields filled in onCreate,
     * and its result goes to the json field rather than the return value.
     */
    class insert extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Request code 1 lets finishActivity(1) close this progress screen once the upload
            // ends, on every path.
            progld = new Intent(Result_Show.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... args) {
            // When offline, no request is made and json stays null, so onPostExecute only closes
            // the progress screen.
            boolean isNetworkConnected = isNetwork.isNetworkConnected(getApplicationContext());
            if (isNetworkConnected) {
                shp = getSharedPreferences("setting", MODE_PRIVATE);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("usernameyou", nameyou));
                // The player's own username comes from preferences and is empty when none is
                // stored.
                param.add(new BasicNameValuePair("usernameme",shp.getString("username","")));
                param.add(new BasicNameValuePair("n", n));
                param.add(new BasicNameValuePair("gs", gs));
                param.add(new BasicNameValuePair("ID", ID));
                param.add(new BasicNameValuePair("frtm", frtm));
                param.add(new BasicNameValuePair("rowcnt",rowcnt));
                param.add(new BasicNameValuePair("name",nameg));
                param.add(new BasicNameValuePair("family",familyg));
                param.add(new BasicNameValuePair("food",foodg));
                param.add(new BasicNameValuePair("fruit",fruitg));
                param.add(new BasicNameValuePair("country",countryg));
                param.add(new BasicNameValuePair("town",towng));
                param.add(new BasicNameValuePair("color",colorg));
                param.add(new BasicNameValuePair("animal",animalg));
                param.add(new BasicNameValuePair("time",time));
                param.add(new BasicNameValuePair("word",word));
                // scoreg and score are sent after compare has run in onCreate, so they include
                // this round's points only when gs is "1".
                param.add(new BasicNameValuePair("score",scoreg));
                param.add(new BasicNameValuePair("scorey",score));
                param.add(new BasicNameValuePair("IDG",IDG));
                json = jparser.makeHttpRequest(url, "POST", param);
                // A null json means the request failed; stop is cleared and an error alert opens
                // with request code 5, while the progress screen stays until onPostExecute closes
                // it.
                if (json == null) {
                    stop = "";
                    Intent i = new Intent(Result_Show.this,Alert.class);
                    i.putExtra("alert","خطا در اتصال به شبکه");
                    startActivityForResult(i,5);
                }
            }else {
                // Offline, the progress screen is closed first and the same alert is shown.
                finishActivity(1);
                stop = "";
                Intent i = new Intent(Result_Show.this,Alert.class);
                i.putExtra("alert","خطا در اتصال به شبکه");
                startActivityForResult(i,5);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // the round was not sent (offline or the request failed; the alert was already shown): no text tells it was
            if (json == null) { finishActivity(1); return; }
            // Three messages: round over when gs is "1" and rowcnt is at least 4, waiting for the
            // opponent when gs is "0", and next round otherwise.
            if (gs.equals("1") && Integer.parseInt(rowcnt) >= 4){
                textView16.setText("بازی تموم شد حالا برو ببین چیکار کردی...");
            } else if (gs.equals("0")){
                textView16.setText("برای محاسبه باید در انتظار حریف باشید...");
            }else {
                textView16.setText("برو برای دور بعد");
            }
            finishActivity(1);
        }
    }

    /**
     * The back key does nothing here; onKeyDown still marks it as "crrct" so the services are not
     * switched.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {
        // From API 20 every display's state is checked; any display reported off stops PlayAudio
        // and marks the pause as "power".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext()
                    .getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Result_Show.this, PlayAudio.class);
                    stopService(objIntent);
                    stop = "power";
                }
            }
        }else {
            // Older devices use the PowerManager screen-on test for the same decision.
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(Result_Show.this, PlayAudio.class);
                stopService(objIntent);
                stop = "power";
            }
        }

        // When another app's activity is on top, audio stops and stop becomes "power", so onResume
        // restarts audio without touching NotService.
        if (isApplicationSentToBackground(this)){
            Intent objIntent = new Intent(Result_Show.this, PlayAudio.class);
            stopService(objIntent);
            stop = "power";
        }else {
            // An unexplained pause while still in this app, after the early resumes, stops
            // PlayAudio and starts NotService instead.
            if (stop.equals("") && br >= 2) {
                Intent objIntent = new Intent(Result_Show.this, PlayAudio.class);
                stopService(objIntent);
                Intent i = new Intent(Result_Show.this, NotService.class);
                startService(i);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        // Reverses onPause: an unexplained pause restarts audio if sound is on and stops
        // NotService, while "power" only restarts audio.
        int snd = shp.getInt("snd", 0);
        if (stop.equals("") && br >= 2) {
            if (snd == 0) {
                Intent objIntent = new Intent(Result_Show.this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(Result_Show.this, NotService.class);
            stopService(i);
        } else if (stop.equals("power")){
            if (snd == 0) {
                Intent objIntent = new Intent(Result_Show.this, PlayAudio.class);
                startService(objIntent);
            }
        }
        // Counting and clearing stop happen on every resume, so a "crrct" or "power" mark lasts
        // for one pause/resume pair only.
        br++;
        stop = "";
        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK and 82 KEYCODE_MENU; either marks the next pause as expected,
        // and any other key clears the mark.
        stop = String.valueOf(event.getKeyCode());
        if (stop.equals("4") || stop.equals("82")) {
            stop = "crrct";
        }else{
            stop = "";
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks ActivityManager for the single most recent task and returns true only when its top
     * activity belongs to another package; an empty task list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
