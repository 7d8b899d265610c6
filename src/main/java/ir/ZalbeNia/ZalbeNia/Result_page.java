/*
 * Shows the round-by-round result of a two-player word game against one opponent and offers the
 * next actions: continue playing, message the opponent, ask for a new game or send a friend
 * request. onCreate reads the opponent and game identifiers from the intent and the player's own
 * profile from the "setting" preferences, then starts loadgame. loadgame fills up to four round
 * rows and the two totals, keeps the rows in ss for showword, and stores the pending round's
 * answers for resplayclick. Every AsyncTask opens Login_progressbar with request code 1 and closes
 * it with finishActivity(1), and all of them share the json field for their response. The stop and
 * br fields are set by clicks, tasks and onKeyDown and are read in onPause and onResume to decide
 * whether to stop the PlayAudio service, restart it, or swap it for NotService.
 */
package ir.ZalbeNia.ZalbeNia;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class Result_page extends AppCompatActivity {
    public Typeface tf;
    private String font;
    public TextView textView1,textView2,textView3,textView4,textView5,textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, textView15,textView16;
    public TextView txtword1, txtword2, txtword3,txtword4;
    CircleImageView circleImageView1,circleImageView2;
    public ImageView imageView6,imageView7,imageView8,imageView9,imageView10;
    Intent progld;
    TableRow tableRow;
    public SharedPreferences shp;
    RelativeLayout relativeLayout;
    /**
     * Counts onResume calls since it was last set to 0. Clicks that start a network task reset it,
     * so the pause and resume caused by the progress screen do not reach the br >= 2 threshold
     * that onPause and onResume check.
     */
    public int br = 0;
    /**
     * Preference flags where 0 makes onCreate show the matching tap-target hint. Only showword is
     * written in this class, when the first word is tapped.
     */
    public int infoshow, showword;
    NetworkState isNetwork;
    JSONParser jparser;
    /**
     * ss keeps the round rows of the last successful load, and showword later reads it by row
     * index; sss and cc hold the server's alert array and its first entry.
     */
    JSONArray ss, sss;
    JSONObject c, cc;
    /**
     * Response slot shared by all five tasks: each writes it in doInBackground and reads it in its
     * own onPostExecute.
     */
    JSONObject json;
    private String url, url2, url3,url4, url5;
    /**
     * gs is "0" until loadgame finds a pending round with a saved name answer, then "1"; it
     * chooses the screen resplayclick opens. aa and bb are the outcome strings posted by
     * finishgame, and clickedword is the text of the last tapped word.
     */
    private String ID,IDG ,nameyou, lvl, word, me, picme, mylvl, n, clickedword, pic, aa, bb, finflg, gs;
    /**
     * The answer fields, score and time hold the pending round for this player's side. stop is ""
     * while unmarked, "crrct" after in-app navigation, and "power" after the screen turns off or
     * the app leaves the foreground.
     */
    private String name, family, food, fruit, town, country, animal, color, score, alert, act, time, stop;
    /**
     * After loadgame, rowcnt equals the number of rows returned. socm sums every "scoreo" value
     * and socy sums every "scoret" value, taken only from rows where both scores are non-empty.
     */
    public int rowcnt, socm, socy;
    /**
     * Starts with one empty entry, and each loaded word is appended after it, so round j sits at
     * index j + 1 when the list is passed to Word_selector.
     */
    ArrayList<String> listword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_page);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isNetwork = new NetworkState();
        jparser = new JSONParser();
        listword = new ArrayList<>();
        // url is read by loadgame, url2 by finishgame, url3 by mes, url4 by frr and url5 by game.
        url = "https://wordgame.example/slctgamerseult.php";
        url2 = "https://wordgame.example/finishgameresult.php";
        url3 = "https://wordgame.example/MessageShowListAddItem.php";
        url4 = "https://wordgame.example/addalert.php";
        url5 = "https://wordgame.example/addgamealert.php";
        // Defaults used until loadgame runs. gs "0" means there are no saved answers. "121000" is
        // also the time restored for a pending round whose name answer is empty. finflg is
        // replaced by the intent extra a few lines below.
        gs="0";
        rowcnt = 0; socm = 0; socy= 0;
        aa = null; bb=null;
        finflg = "0"; time="121000"; stop = "";
        listword.add("");
        shp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Falls back to the bundled "Mj_Dimona.ttf" asset when no font preference is stored.
        font = shp.getString("font", "Mj_Dimona.ttf"); tf = Typeface.createFromAsset(getAssets(), font);
        textView1 = (TextView) findViewById(R.id.txtmeres); textView1.setTypeface(tf);  textView2 = (TextView) findViewById(R.id.txtmelvlres); textView2.setTypeface(tf);
        textView3 = (TextView) findViewById(R.id.txtyoures); textView3.setTypeface(tf);  textView4 = (TextView) findViewById(R.id.txtyoulvlres); textView4.setTypeface(tf);
        textView16 = (TextView) findViewById(R.id.textView29);
        circleImageView1 = (CircleImageView) findViewById(R.id.cimgmeres); circleImageView2 = (CircleImageView) findViewById(R.id.cimgyoures);
        textView5 = (TextView) findViewById(R.id.txt4);  textView5.setTypeface(tf);  txtword1 = (TextView) findViewById(R.id.txt3); txtword1.setTypeface(tf);
        textView6 = (TextView) findViewById(R.id.imggse2); textView6.setTypeface(tf);
        textView7 = (TextView) findViewById(R.id.txt6); textView7.setTypeface(tf);  txtword2 = (TextView) findViewById(R.id.txt5); txtword2.setTypeface(tf);
        textView8 = (TextView) findViewById(R.id.imggse3); textView8.setTypeface(tf);
        textView9 = (TextView) findViewById(R.id.txt8); textView9.setTypeface(tf);  txtword3 = (TextView) findViewById(R.id.txt7); txtword3.setTypeface(tf);
        textView10 = (TextView) findViewById(R.id.imggse4); textView10.setTypeface(tf);
        textView11 = (TextView) findViewById(R.id.txt10); textView11.setTypeface(tf);  txtword4 = (TextView) findViewById(R.id.txt9); txtword4.setTypeface(tf);
        textView12 = (TextView) findViewById(R.id.imggse5); textView12.setTypeface(tf);
        textView13 = (TextView) findViewById(R.id.txt12); textView13.setTypeface(tf);
        textView14 = (TextView) findViewById(R.id.imggse6); textView14.setTypeface(tf);
        textView15 = (TextView) findViewById(R.id.alert); textView15.setTypeface(tf);
        relativeLayout = (RelativeLayout) findViewById(R.id.pmess);
        imageView6 = (ImageView) findViewById(R.id.pgame);imageView8 = (ImageView) findViewById(R.id.pmes);
        imageView9 = (ImageView) findViewById(R.id.prep); imageView10 = (ImageView) findViewById(R.id.paddfrr);
        tableRow = (TableRow) findViewById(R.id.tableRow);
        imageView7 = (ImageView) findViewById(R.id.imginfo);
        // n is "1" or "2" and picks which column set of each round row ("t" or "o") belongs to
        // this player. finflg chooses the finish state applied after loading, and act chooses
        // where the back key leads.
        Intent i = getIntent();
        ID = i.getStringExtra("ID");
        nameyou = i.getStringExtra("nameyou");
        lvl = i.getStringExtra("lvl");
        pic = i.getStringExtra("pic");
        IDG = i.getStringExtra("IDG");
        n = i.getStringExtra("n");
        finflg = i.getStringExtra("finflg");
        act = i.getStringExtra("activity");
        shp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=shp.edit();
        editor.putInt("gameeshow",1);editor.commit();
        // Unset values read as 0, so on a fresh install the first hint is shown.
        infoshow = shp.getInt("infoshow", 0); showword = shp.getInt("showword", 0);
        me = shp.getString("username", "");
        mylvl = shp.getString("lvl", ""); picme = shp.getString("picself", "");
        // The profile image is set from its stored URI only when one is saved; otherwise the
        // layout's own image stays.
        textView1.setText(me); textView2.setText(mylvl); Uri imgprofile = Uri.parse(picme);
        if(!(picme.isEmpty()))
        {circleImageView1.setImageURI(imgprofile);}
        textView3.setText(nameyou); textView4.setText(lvl);
        // The three listed values mean the opponent has no picture, so the bundled boyframe
        // drawable is looked up by name. Any other string is treated as a URL and loaded by
        // Picasso, with the same drawable as placeholder.
        if(pic.equals("0")||pic.equals("http://server.example/uppic/defpic.png")||pic.equals("boyframe")) {
            circleImageView2.setImageResource(getApplicationContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/boyframe", null, null));
        }
        else {Picasso.with(getApplicationContext()).load(pic).placeholder(R.drawable.boyframe).into(circleImageView2);}
        // For the opponent label compared here, the message, game and friend panel is hidden.
        if(nameyou.equals("حریف شانسی"))
        {relativeLayout.setVisibility(View.GONE);}
        // Runs before the hints are built. onPreExecute runs right away and opens the progress
        // screen, while the rows arrive later in onPostExecute.
        new loadgame().execute();
        // Only one hint is shown per visit. The info hint comes first while infoshow is 0. The
        // word hint shows only once infoshow is nonzero and until the first word is tapped.
        if(infoshow==0){ new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.imginfo))
                .setBackgroundColourFromRes(R.color.narenji)
                .setPrimaryText("راهنمایی").setPrimaryTextTypeface(tf)
                .setSecondaryText("برای دیدن قوانین بازی و راهنمایی اینجارو ببین").setSecondaryTextTypeface(tf)
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override
                    public void onHidePromptComplete() {}
                    @Override
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {}
                })
                .show();}
        else if(showword==0)
        {new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.txt3))
                .setBackgroundColourFromRes(R.color.narenji)
                .setPrimaryText("دیدن کلمات").setPrimaryTextTypeface(tf)
                .setSecondaryText("حروف رو لمس کن تا ببینی رقیبت چه کلمه ای نوشته").setSecondaryTextTypeface(tf)
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {}
                    @Override
                    public void onHidePromptComplete() {}
                })
                .show();}
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clcsnd();
                Intent intent = new Intent(Result_page.this, Info.class);
                startActivity(intent);}
        });
        // Only this first word writes showword = 1, because the word hint targets this view
        // (txt3).
        txtword1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clcsnd();
                SharedPreferences.Editor editor=shp.edit();
                editor.putInt("showword",1);editor.commit();
                clickedword = txtword1.getText().toString();
                showword(0);
            }
        });
        // The index given to showword matches the row: word 2 reads ss entry 1, and so on up to
        // word 4 with entry 3.
        txtword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clcsnd();
                clickedword = txtword2.getText().toString();
                showword(1);
            }
        });
        txtword3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clcsnd();
                clickedword = txtword3.getText().toString();
                showword(2);
            }
        });
        txtword4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clcsnd();
                clickedword = txtword4.getText().toString();
                showword(3);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Any act value other than the three checked does nothing here, because super is not
        // called and the back press is absorbed.
        if(act.equals("finish")||act.equals("playing")) {
            Intent i = new Intent(this, Game_list_show.class);
            startActivity(i);
            finish();}
        if(act.equals("two")) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();}
    }

    /**
     * Sets stop to "crrct" first, so the pause caused by the opened screen is treated as in-app
     * navigation and the music keeps playing.
     */
    public void showword(int ii){
        stop = "crrct";
        // An empty word text on the tapped row shows the round-not-finished alert without reading
        // ss.
        if(!clickedword.isEmpty()) {
            try {
                // If ii is past the end of ss, the JSONException is only logged and no screen
                // opens.
                c = ss.getJSONObject(ii);
                // Only a row whose "finr" is "fin" opens the answer comparison; any other value
                // shows the alert instead.
                if (c.getString("finr").toString().equals("fin")) {
                    // Passes both column sets, the "o" fields and the "t" fields, together with n,
                    // me and nameyou, so the next screen receives both players' answers plus the
                    // side marker.
                    Intent i = new Intent(this, Showresult_players.class);
                    i.putExtra("n", n);
                    i.putExtra("me", me);
                    i.putExtra("nameyou", nameyou);
                    i.putExtra("nameo", c.getString("nameo").toString());
                    i.putExtra("familyo", c.getString("familyo").toString());
                    i.putExtra("foodo", c.getString("foodo").toString());
                    i.putExtra("friuto", c.getString("friuto").toString());
                    i.putExtra("towno", c.getString("towno").toString());
                    i.putExtra("cntryo", c.getString("cntryo").toString());
                    i.putExtra("animalo", c.getString("animalo").toString());
                    i.putExtra("coloro", c.getString("coloro").toString());
                    i.putExtra("namet", c.getString("namet").toString());
                    i.putExtra("familyt", c.getString("familyt").toString());
                    i.putExtra("foodt", c.getString("foodt").toString());
                    i.putExtra("fruitt", c.getString("fruitt").toString());
                    i.putExtra("townt", c.getString("townt").toString());
                    i.putExtra("cntryt", c.getString("cntryt").toString());
                    i.putExtra("animalt", c.getString("animalt").toString());
                    i.putExtra("colort", c.getString("colort").toString());
                    startActivity(i);}
                else{Intent i = new Intent(this, Alert.class);
                    i.putExtra("alert", "هنوز دور تمام نشده");
                    startActivity(i);}
            } catch (JSONException e) {e.printStackTrace(); }
        }
        else{Intent i = new Intent(this, Alert.class);
            i.putExtra("alert", "هنوز دور تمام نشده");
            startActivity(i);}
    }
    /**
     * A stored "snd" of 0 means sound is on. Each click creates its own player, and the completion
     * listener releases it so players do not pile up. Also marks stop as in-app navigation.
     */
    public void clcsnd(){
        stop = "crrct";
        int snd=shp.getInt("snd", 0);
        if(snd==0)
        {final MediaPlayer player = MediaPlayer.create(this, R.raw.click);
            player.setLooping(false); // Set looping
            player.setVolume(100,100);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();}}
    /**
     * With gs "0" the player picks a new word: Word_selector gets listword and rowcnt as a string,
     * for example "3" after three rows. With gs "1" the pending round resumes in Game_page with
     * its word, saved answers, score and remaining time. Either way this screen is finished, so
     * back does not return to it.
     */
    public void resplayclick(View v){stop = "crrct";
        clcsnd();
        if(gs.equals("0")) {
            Intent i = new Intent(this, Word_selector.class);
            i.putExtra("ID", ID);
            i.putExtra("IDG",IDG);
            i.putExtra("gs",gs);
            i.putExtra("n", n);
            i.putExtra("finflg", finflg);
            i.putStringArrayListExtra("listword", listword);
            i.putExtra("nameyou", nameyou);
            i.putExtra("lvl", lvl);
            i.putExtra("pic", pic);
            i.putExtra("rowcnt", String.valueOf(rowcnt));
            i.putExtra("score", score);
            i.putExtra("name", name);
            i.putExtra("family", family);
            i.putExtra("food", food);
            i.putExtra("fruit", fruit);
            i.putExtra("town", town);
            i.putExtra("country", country);
            i.putExtra("color", color);
            i.putExtra("animal", animal);
            i.putExtra("time", time);
            startActivity(i);
            finish();
        }
else{Intent i = new Intent(this, Game_page.class);
            i.putExtra("ID", ID);
            i.putExtra("IDG",IDG);
            i.putExtra("gs",gs);
            i.putExtra("n", n);
            i.putExtra("finflg", finflg);
            i.putExtra("word", word);
            i.putExtra("nameyou", nameyou);
            i.putExtra("lvl", lvl);
        i.putExtra("pic", pic);
        i.putExtra("rowcnt", String.valueOf(rowcnt));
        i.putExtra("score", score);
        i.putExtra("name", name);
        i.putExtra("family", family);
        i.putExtra("food", food);
        i.putExtra("fruit", fruit);
        i.putExtra("town", town);
        i.putExtra("country", country);
        i.putExtra("color", color);
        i.putExtra("animal", animal);
        i.putExtra("time", time);
            startActivity(i);
            finish();}
    }
    /**
     * Hides the unread-alert badge that loadgame showed and resets br before the progress screen
     * opens.
     */
    public void resmsclick(View v){br=0;
        textView16.setVisibility(View.GONE);
        clcsnd();
        new mes().execute();
    }
    public void resreplayclick(View v){clcsnd();
        br=0;new game().execute();
    }
    public void resfrrclick(View v){clcsnd();
        br=0;new frr().execute();
    }
    /**
     * Sends a game request to url5 in "game" context with "coin" set to "no", carrying both
     * players' names, pictures and levels.
     */
    class game extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progld = new Intent(Result_page.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... argman) {


            // Offline, json is cleared and the alert is started from the background thread.
            // onPostExecute then sees null and only closes the progress screen.
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("usme", me));
                param.add(new BasicNameValuePair("picme", shp.getString("picnet", "")));
                param.add(new BasicNameValuePair("levelme", mylvl));
                param.add(new BasicNameValuePair("usernameyou", nameyou));
                param.add(new BasicNameValuePair("picyou", pic));
                param.add(new BasicNameValuePair("levelyou", lvl));
                param.add(new BasicNameValuePair("contex", "game"));
                param.add(new BasicNameValuePair("coin", "no"));
                json = jparser.makeHttpRequest(url5, "POST", param);
                // A failed request leaves json null; the alert is shown here, so onPostExecute
                // returns early without a second one.
                if (json == null) {stop = "crrct";
                    Intent i = new Intent(Result_page.this, Alert.class);
                    i.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(i);
                }
            } else {
                json = null;finishActivity(1);stop = "crrct";
                Intent i = new Intent(Result_page.this, Alert.class);
                i.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(i);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            stop = "crrct";
            // no response when offline or when the request failed; the alert was already shown
            if (json == null) {finishActivity(1);return;}
            try {
                int t = json.getInt("t");
                // The server field "t" is 1 when the request was recorded; any other value shows
                // the already-requested alert.
                if (t == 1)
                {finishActivity(1);
                    Intent i = new Intent(Result_page.this, Alert.class);
                    i.putExtra("alert", "حالا باید منتظر حریفت باشی");
                    startActivity(i);
                }
                else
                {finishActivity(1);
                    Intent i = new Intent(Result_page.this, Alert.class);
                    i.putExtra("alert", "قبلا در خواست بازی دادی");
                    startActivity(i);
                }
                    } catch (JSONException e) {
                finishActivity(1);
                Intent i = new Intent(Result_page.this, Alert.class);
                i.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(i);
            }finishActivity(1);
        }
    }
    /**
     * Asks url3 for a conversation with the opponent and then opens Send_message with "repg" as
     * the caller tag.
     */
    class mes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progld = new Intent(Result_page.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The proposed conversation ID is the two usernames joined with no separator; for
                // example "userA" and "userB" give "userAuserB".
                param.add(new BasicNameValuePair("ID", me+nameyou));
                param.add(new BasicNameValuePair("usernameme", me));
                param.add(new BasicNameValuePair("usernameyou", nameyou));
                param.add(new BasicNameValuePair("picme", shp.getString("picnet", "")));
                param.add(new BasicNameValuePair("picyou", pic));
                json = jparser.makeHttpRequest(url3, "POST", param);
                if (json == null) {stop = "crrct";
                    Intent i = new Intent(Result_page.this, Alert.class);
                    i.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(i);
                }
            } else {
                json = null;finishActivity(1);stop = "crrct";
                Intent i = new Intent(Result_page.this, Alert.class);
                i.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            stop = "crrct";
            JSONArray ss;
            JSONObject c;
            // no response when offline or when the request failed; the alert was already shown
            if (json == null) {finishActivity(1);return;}
            try {
                int t = json.getInt("t");
                // t == 0 means the server returned a conversation, and the first entry of
                // "messageID" supplies the ID, name and picture. Otherwise the locally built ID
                // and the known opponent values are used.
                if(t==0){
                    finishActivity(1);
                    ss = json.getJSONArray("messageID");
                    c = ss.getJSONObject(0);
                    Intent ii = new Intent(Result_page.this,Send_message.class);
                    ii.putExtra("ID", c.getString("ID"));
                    ii.putExtra("usernameyou", c.getString("usernameyou"));
                    ii.putExtra("picyou", c.getString("picyou"));
                    ii.putExtra("activity", "repg");
                    startActivity(ii);
                }
                else{finishActivity(1);
                    Intent ii = new Intent(Result_page.this,Send_message.class);
                    ii.putExtra("ID", me+nameyou);
                    ii.putExtra("usernameyou", nameyou);
                    ii.putExtra("picyou", pic);
                    ii.putExtra("activity", "repg");
                    startActivity(ii);
                }
            } catch (JSONException e) {}finishActivity(1);
        }
    }


    /**
     * Sends a friend request to url4 in "friend" context. Unlike the other requests, a failed
     * connected request shows no alert.
     */
    class frr extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Result_page.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("usme", me));
                param.add(new BasicNameValuePair("picme", shp.getString("picnet", "")));
                param.add(new BasicNameValuePair("levelme", mylvl));
                param.add(new BasicNameValuePair("usernameyou", nameyou));
                param.add(new BasicNameValuePair("picyou", pic));
                param.add(new BasicNameValuePair("levelyou", lvl));
                param.add(new BasicNameValuePair("contex", "friend"));
                json = jparser.makeHttpRequest(url4, "POST", param);
            } else {
                json = null;finishActivity(1);stop = "crrct";
                Intent i = new Intent(Result_page.this, Alert.class);
                i.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(i);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            stop = "crrct";
            // no response: offline (the alert was already shown) or the request failed
            if (json == null) {finishActivity(1);return;}
            try {
                int t = json.getInt("t");
                // t == 1 means the request was sent; any other value shows the already-requested
                // alert.
                if (t == 1)
                {finishActivity(1);
                    Intent i = new Intent(Result_page.this, Alert.class);
                    i.putExtra("alert", "درخواست دوستی فرستاده شد");
                    startActivity(i);
                }
                else
                {finishActivity(1);
                    Intent i = new Intent(Result_page.this, Alert.class);
                    i.putExtra("alert", "قبلا در خواست دوستی دادی");
                    startActivity(i);
                }
                    } catch (JSONException e) {
                finishActivity(1);
                Intent i = new Intent(Result_page.this, Alert.class);
                i.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(i);
            }finishActivity(1);
        }
    }


    /**
     * Posts the outcome computed in loadgame: aa as "plone" next to pone = me, and bb as "pltwo"
     * next to ptwo = nameyou. The response is never read, and onPostExecute only closes the
     * progress screen.
     */
    class finishgame extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Result_page.this, Login_progressbar.class);
            startActivityForResult(progld, 1);

        }
        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("ID", ID));
                param.add(new BasicNameValuePair("IDG",IDG));
                param.add(new BasicNameValuePair("plone",aa));
                param.add(new BasicNameValuePair("pltwo",bb));
                param.add(new BasicNameValuePair("pone",me));
                param.add(new BasicNameValuePair("ptwo",nameyou));
                json = jparser.makeHttpRequest(url2, "POST", param);
            }
            else {finishActivity(1);stop = "crrct";
                Intent i = new Intent(Result_page.this, Alert.class);
                i.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(i);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            finishActivity(1);}
    }


    /**
     * Loads every round row of this game pair from url, fills the result table and totals, records
     * the pending round, then applies the finish state from finflg.
     */
    class loadgame extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Result_page.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }
        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("ID", ID));
                param.add(new BasicNameValuePair("IDG",IDG));
                param.add(new BasicNameValuePair("myus",me));
                param.add(new BasicNameValuePair("yous",nameyou));
                json = jparser.makeHttpRequest(url, "POST", param);
                if (json == null) {stop = "crrct";
                    Intent i = new Intent(Result_page.this, Alert.class);
                    i.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(i);
                }
            } else {
                json = null;finishActivity(1);stop = "crrct";
                Intent i = new Intent(Result_page.this, Alert.class);
                i.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(i);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown and nothing loaded can be played
            if (json == null) {finishActivity(1);imageView6.setVisibility(View.GONE);return;}
            try {
                int t = json.getInt("t");
                // Rows are shown only when "t" is 1 and ID differs from the player's own username.
                // In every other case the table stays empty, but the finflg handling below still
                // runs.
                if (t == 1 && !(ID.equals(me))) {
                    ss = json.getJSONArray("slcgameresult");
                    for (int j = 0; j < ss.length(); j++) {
                        // Overwritten on each pass, so after the loop it equals the row count; for
                        // example, three rows leave 3.
                        rowcnt = j + 1;
                        c = ss.getJSONObject(j);
                        listword.add(c.getString("word"));
                        // For example, rows with scoreo 10 and 20 and scoret 15 and 5 give socm 30
                        // and socy 20. A row with either score empty adds nothing to either total.
                        if (!(c.getString("scoret").isEmpty()) && !(c.getString("scoreo").isEmpty())) {
                            socm = socm + Integer.parseInt(c.getString("scoreo").toString());
                            socy = socy + Integer.parseInt(c.getString("scoret").toString());
                        }
                        // Each of the first four rows fills one table row. n "1" puts the "t"
                        // score on the left view and the "o" score on the right, and n "2" swaps
                        // them. Nothing is shown when the opponent level is "0", and rows from
                        // index 4 on are counted and summed but not displayed.
                        if (j == 0 && n.equals("1")&&!(lvl.equals("0"))) {
                            textView5.setText(c.getString("scoret").toString());
                            txtword1.setText(c.getString("word"));
                            textView6.setText(c.getString("scoreo").toString());
                        }
                        if (j == 0 && n.equals("2")&&!(lvl.equals("0"))) {
                            textView5.setText(c.getString("scoreo").toString());
                            txtword1.setText(c.getString("word"));
                            textView6.setText(c.getString("scoret").toString());
                        }
                        if (j == 1 && n.equals("1")&&!(lvl.equals("0"))) {
                            textView7.setText(c.getString("scoret").toString());
                            txtword2.setText(c.getString("word"));
                            textView8.setText(c.getString("scoreo").toString());
                        }
                        if (j == 1 && n.equals("2")&&!(lvl.equals("0"))) {
                            textView7.setText(c.getString("scoreo").toString());
                            txtword2.setText(c.getString("word"));
                            textView8.setText(c.getString("scoret").toString());
                        }
                        if (j == 2 && n.equals("1")&&!(lvl.equals("0"))) {
                            textView9.setText(c.getString("scoret").toString());
                            txtword3.setText(c.getString("word"));
                            textView10.setText(c.getString("scoreo").toString());
                        }
                        if (j == 2 && n.equals("2")&&!(lvl.equals("0"))) {
                            textView9.setText(c.getString("scoreo").toString());
                            txtword3.setText(c.getString("word"));
                            textView10.setText(c.getString("scoret").toString());
                        }
                        if (j == 3 && n.equals("1")&&!(lvl.equals("0"))) {
                            textView11.setText(c.getString("scoret").toString());
                            txtword4.setText(c.getString("word"));
                            textView12.setText(c.getString("scoreo").toString());
                        }
                        if (j == 3 && n.equals("2")&&!(lvl.equals("0"))) {
                            textView11.setText(c.getString("scoreo").toString());
                            txtword4.setText(c.getString("word"));
                            textView12.setText(c.getString("scoret").toString());
                        }


                        // Every row marked "un" overwrites the pending-round fields from this
                        // player's column set, so the last such row wins. For n "1" that set is
                        // the "t" fields.
                        if (n.equals("1")&&(c.getString("finr")).equals("un")) {
                            word = c.getString("word");
                            IDG = c.getString("IDG");
                            name = c.getString("namet");
                            family = c.getString("familyt");
                            food = c.getString("foodt");
                            fruit = c.getString("fruitt");
                            town = c.getString("townt");
                            country = c.getString("cntryt");
                            color = c.getString("colort");
                            animal = c.getString("animalt");
                            score = c.getString("scoret");
                            time = "121000";
                            // A non-empty name answer means answers were already saved, so the
                            // row's time is used and gs becomes "1". gs is never set back to "0"
                            // in this loop, even if a later "un" row has an empty name.
                            if(!(name.isEmpty())) {
                            time = c.getString("timet");
                                gs="1";}}
                        // Same as above for n "2", using the "o" fields. The fruit answer is read
                        // from "friuto", as the server spells it.
                        if (n.equals("2")&&(c.getString("finr")).equals("un")) {
                            word = c.getString("word");
                            IDG = c.getString("IDG");
                            name = c.getString("nameo");
                            family = c.getString("familyo");
                            food = c.getString("foodo");
                            fruit = c.getString("friuto");
                            town = c.getString("towno");
                            country = c.getString("cntryo");
                            color = c.getString("coloro");
                            animal = c.getString("animalo");
                            score = c.getString("scoreo");
                            time = "121000";
                            if(!(name.isEmpty())) {
                    time = c.getString("timeo");
                                gs="1";}}

                        // Rewritten on every pass, so the totals shown are the final sums. With
                        // the example above and n "1", textView13 shows 20 and textView14 shows
                        // 30.
                        if (n.equals("1")) {
                            textView13.setText(String.valueOf(socy));
                            textView14.setText(String.valueOf(socm));}
                        else {textView14.setText(String.valueOf(socy));
                            textView13.setText(String.valueOf(socm));}

                    }
                    sss = json.getJSONArray("alert");
                    cc = sss.getJSONObject(0);
                    alert = cc.getString("msg");
                    // A first alert entry with "msg" equal to "1" shows the badge that resmsclick
                    // hides again.
                    if(alert.equals("1")) {textView16.setVisibility(View.VISIBLE);}
                }} catch (JSONException e) { }

            // finflg "2" swaps the play button for the bottom row and the view behind the replay
            // button.
            if (finflg.equals("2")) {tableRow.setVisibility(View.VISIBLE);
                imageView9.setVisibility(View.VISIBLE);
                imageView6.setVisibility(View.GONE);
            }
            // finflg "3" hides both the play button and the social panel, and shows the alert text
            // instead.
            if (finflg.equals("3")) {imageView6.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
                textView15.setVisibility(View.VISIBLE);
            }
            // finflg "1" shows the same controls as "2" and reports the outcome. For example, socm
            // 30 against socy 20 gives aa "win" and bb "lose"; equal sums give "draw" for both.
            if (finflg.equals("1")) {
                tableRow.setVisibility(View.VISIBLE);
                imageView6.setVisibility(View.GONE);
                imageView9.setVisibility(View.VISIBLE);
                if (socm > socy) {aa = "win";bb = "lose";}
                else if(socm<socy) {aa = "lose";bb = "win";}
                else if(socm==socy) {aa = "draw";bb = "draw";}
                // br is reset because finishgame opens the progress screen again.
                br=0;new finishgame().execute();
            }
            finishActivity(1);
        }
    }
    @Override
    public void onPause() {
        // On API 20 and later the screen counts as off if any display reports STATE_OFF; older
        // versions ask PowerManager. Either way the music is stopped and the pause is marked
        // "power".
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);
                    stop = "power";
                }
            }
        }
        else{PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
                stop = "power";
            }
        }
        // Leaving the app also stops the music. Otherwise an unmarked pause after at least two
        // resumes swaps the music service for NotService.
        if (isApplicationSentToBackground(this))
        {Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            stop = "power";
        }
        else if((stop.equals(""))&&br>=2){
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(this, NotService.class);
            startService(i);
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        int snd=shp.getInt("snd", 0);
        // Reverses the swap made in onPause: the music restarts only when sound is on, and
        // NotService is stopped either way. After a "power" pause only the music is restarted.
        if((stop.equals(""))&&br>=2){
            if(snd==0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);}
            Intent i = new Intent(this, NotService.class);
            stopService(i);
        }
        else if(stop.equals("power")){
            if(snd==0) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            startService(objIntent);}}
        // Clears the marker so each pause starts unmarked until a click, task or key sets it
        // again.
        br++;stop="";
        super.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 82 are KeyEvent.KEYCODE_BACK and KEYCODE_MENU, and they count as in-app
        // navigation. Any other key clears the marker.
        stop = String.valueOf(event.getKeyCode());
        if(!(stop.equals("4"))&&!(stop.equals("82"))){stop="";}
        else {stop = "crrct";}
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the top activity of the most recent running task belongs to another
     * package. An empty task list returns false.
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
