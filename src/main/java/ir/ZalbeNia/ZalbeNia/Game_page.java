/*
 * Runs one timed round of a word game: the player fills eight category fields for a given word
 * while a clock counts down, then the answers are posted to a server for checking and passed, with
 * the round's data, to Result_Show. onCreate reads the round state from the launching Intent,
 * starts MyCountDownTimer and wires the fields so the shared help field tracks which category the
 * player is on. The finish button, or the clock reaching its last second, goes through finishact
 * to the correct AsyncTask, whose onPostExecute calls correct(), which marks rejected answers and
 * calls gotonext. Coins kept as a string in the "setting" preferences gate a hint request (help
 * task) and a ten-second clock freeze (MyCountDownTimer2). The stop and br fields are shared by
 * onPause, onResume, onKeyDown and the button handlers to tell moves made inside the game from the
 * app being left.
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
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game_page extends AppCompatActivity {

    /**
     * player is the looping game music, created only when the sound setting is 0; player2 plays
     * the freeze sound when a freeze starts and again when it ends.
     */
    MediaPlayer player , player2;
    /**
     * Intent for the PlayAudio service; it is stopped in onCreate while the round plays and
     * started again in gotonext when sound is on.
     */
    Intent objIntent ;
    public TextView textView ;
    EditText editText1 , editText2 , editText3 , editText4 , editText5 , editText6 , editText7, editText8;
    /**
     * The plain fields hold round data copied from the launching Intent and forwarded unchanged in
     * gotonext; the fields ending in g hold this player's answers, read in finishact. help holds
     * the category key of the field last touched or reached with the keyboard, and starts as
     * "name" because the first field gets focus. frtm stays "no" until a freeze is used in this
     * round.
     */
    public String nameyou , ID , IDG , finflg , n , gs , lvl , pic , rowcnt , score , name , family , food , fruit , word,
            town , country , color , animal , time , help="name",nameg ,animalg , familyg , foodg , fruitg ,
            towng , countryg , colorg , frtm="no"  , font ;
    /**
     * nowtime is the round length in whole seconds; timeg counts elapsed milliseconds, 1000 per
     * clock tick; mins and secs drive the displayed clock; br counts resumes since its last reset;
     * freezcnt is the freeze seconds left, zero when no freeze runs.
     */
    public  int nowtime , timeg = 0 , mins=0  , secs=0  , br=0 ,freezcnt=0;
    public SharedPreferences shp ;
    public Typeface tf;
    /**
     * Both timers are inner classes that change the shared clock fields and textView directly, so
     * only one of them should tick at a time.
     */
    MyCountDownTimer myCountDownTimer ;
    MyCountDownTimer2 myCountDownTimer2 ;
    /**
     * Hint endpoint used by the help task; url2 below is the answer-check endpoint used by the
     * correct task.
     */
    public String url ="https://quiz.example/helpword.php";
    public String url2 ="https://quiz.example/checkword.php";
    /**
     * Last server reply, written on the AsyncTask background thread and read in onPostExecute;
     * both tasks share it, as they share ss below.
     */
    JSONObject json ;
    public JSONParser jparser = new JSONParser();
    JSONArray ss = null;
    public TextView txtword,textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9
            ,textView10,textView12, textView13, textView14;
    /**
     * relativeLayout2 shows the frozen or normal clock background, relativeLayout3 is disabled
     * once a freeze starts, and relativeLayout4 is disabled while answers are being sent and
     * re-enabled when sending fails.
     */
    RelativeLayout relativeLayout ,relativeLayout2,relativeLayout3 ,relativeLayout4;
    /**
     * Progress screen started with request code 1; every path closes it with finishActivity(1).
     */
    Intent progld;
    NetworkState isNetwork = new NetworkState();
    /**
     * "" means no move is pending; "crrct" marks a move made inside the game, such as opening an
     * Alert or pressing back, so the next onPause does not treat it as leaving; "power" marks
     * screen off or the app going to the background, so onResume restarts the music.
     */
    public String stop="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_page);
        // Full screen, screen kept on and portrait only, so the running clock stays visible for
        // the whole round.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp = getSharedPreferences("setting",MODE_PRIVATE);
        int snd = shp.getInt("snd", 0);

        // A sound setting of 0, the default, means sound is on; the PlayAudio service is stopped
        // so its track does not overlap the game music.
        if (snd == 0) {
            objIntent = new Intent(Game_page.this, PlayAudio.class);
            stopService(objIntent);

            player = MediaPlayer.create(this, R.raw.playgame);
            player.setLooping(true);
            player.setVolume(100, 100);
            player.start();
        }


        shp = getSharedPreferences("setting", MODE_PRIVATE);
        // The chosen font asset name, with a default, is applied to every text view and field
        // below.
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);

        txtword = (TextView)findViewById(R.id.imgerdadd);
        txtword.setTypeface(tf);
        textView= (TextView)findViewById(R.id.txttimer);
        textView.setTypeface(tf);
        editText1=(EditText) findViewById(R.id.edtxt2);
        // Focus starts on the first field, matching the initial help value "name".
        editText1.requestFocus();
        editText1.setTypeface(tf);
        editText2=(EditText) findViewById(R.id.etxt1);
        editText2.setTypeface(tf);
        editText3=(EditText) findViewById(R.id.edtxt4);
        editText3.setTypeface(tf);
        editText4=(EditText) findViewById(R.id.etxt3);
        editText4.setTypeface(tf);
        editText5=(EditText) findViewById(R.id.edtxt6);
        editText5.setTypeface(tf);
        editText6=(EditText) findViewById(R.id.etxt5);
        editText6.setTypeface(tf);
        editText7=(EditText) findViewById(R.id.edtxt8);
        editText7.setTypeface(tf);
        editText8=(EditText) findViewById(R.id.etxt7);
        editText8.setTypeface(tf);

        textView12=(TextView) findViewById(R.id.txt2);
        textView12.setTypeface(tf);
        textView1=(TextView) findViewById(R.id.txt1);
        textView1.setTypeface(tf);
        textView2=(TextView) findViewById(R.id.txt4);
        textView2.setTypeface(tf);
        textView3=(TextView) findViewById(R.id.txt3);
        textView3.setTypeface(tf);
        textView4=(TextView) findViewById(R.id.txt6);
        textView4.setTypeface(tf);
        textView5=(TextView) findViewById(R.id.txt5);
        textView5.setTypeface(tf);
        textView6=(TextView) findViewById(R.id.txt8);
        textView6.setTypeface(tf);
        textView7=(TextView) findViewById(R.id.txt7);
        textView7.setTypeface(tf);

        textView8=(TextView) findViewById(R.id.textView7);
        textView8.setTypeface(tf);
        textView9=(TextView) findViewById(R.id.textView8);
        textView9.setTypeface(tf);
        textView10=(TextView) findViewById(R.id.textView12);
        textView10.setTypeface(tf);

        textView13=(TextView) findViewById(R.id.textView77);
        textView13.setTypeface(tf);
        textView14=(TextView) findViewById(R.id.textView88);
        textView14.setTypeface(tf);

        relativeLayout = (RelativeLayout)findViewById(R.id.rename);
        relativeLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout3);
        relativeLayout3 = (RelativeLayout)findViewById(R.id.relativeLayout22);
        relativeLayout4 = (RelativeLayout)findViewById(R.id.main);

        // Every extra is read as a String; gs must be present because equals is called on it, and
        // time must parse as an integer of milliseconds or onCreate throws.
        Intent i = getIntent();
        ID = i.getStringExtra("ID");
        IDG = i.getStringExtra("IDG");
        gs = i.getStringExtra("gs");
        n = i.getStringExtra("n");
        finflg = i.getStringExtra("finflg");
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
        time = i.getStringExtra("time");
        // Worked example: time "120000" gives nowtime 120, secs 0 and mins 2; the first tick drops
        // secs to -1, which rolls to mins 1 and secs 59, showing "01:59".
        nowtime = Integer.parseInt(i.getStringExtra("time"));
        nowtime = nowtime / 1000;
        secs=nowtime%60;
        mins=(nowtime/60)%60;
        // gs "0" opens an alert with a fixed time text; gs "1" opens one built from secs and mins,
        // padding secs with a leading zero below 10. The Alert activity pauses this one, which
        // counts toward br.
        if (gs.equals("0")){
            Intent intent = new Intent(Game_page.this , Alert.class);
            intent.putExtra("alert", " شما 2:00 وقت دارید ");
            startActivity(intent);
        }
        if (gs.equals("1")){
            if (secs < 10) {
                Intent intent = new Intent(Game_page.this , Alert.class);
                intent.putExtra("alert", " حریف شما در 0" + String.valueOf(secs) + " : 0" + String.valueOf(mins) + " بازی را تمام کرده است ");
                startActivity(intent);
            }else {
                Intent intent = new Intent(Game_page.this , Alert.class);
                intent.putExtra("alert", " حریف شما در " + String.valueOf(secs) + " : 0" + String.valueOf(mins) + " بازی را تمام کرده است ");
                startActivity(intent);
            }
        }
        txtword.setText(word);
        // Ticks come once a second; the round is ended from onTick when the clock reaches its last
        // second, not from onFinish.
        myCountDownTimer = new MyCountDownTimer(Integer.parseInt(time), 1000);
        myCountDownTimer.start();


        // Each touch listener sets help to its field's category and returns false, so the EditText
        // still handles the touch itself and takes focus and the cursor.
        editText1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                help="name";
                return false;
            }
        });

        // Moving on with the keyboard's next action does not fire a touch, so each editor listener
        // sets help for the next field and moves focus there; the chain runs name, family, food,
        // fruit, town, country, color, animal.
        editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    help="family";
                    editText2.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        editText2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                help="family";
                return false;
            }
        });
        editText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    help="food";
                    editText3.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        editText3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                help="food";
                return false;
            }
        });
        editText3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    help="fruit";
                    editText4.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        editText4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                help="fruit";
                return false;
            }
        });
        editText4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    help="town";
                    editText5.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        editText5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                help="town";
                return false;
            }
        });
        editText5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    help="country";
                    editText6.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        editText6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                help="country";
                return false;
            }
        });
        editText6.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    help="color";
                    editText7.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        editText7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                help="color";
                return false;
            }
        });
        editText7.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The seventh field accepts done as well as next, and both lead to the animal
                // field.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    help="animal";
                    editText8.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        // The last field only tracks help; its keyboard action is left to the default handling.
        editText8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                help = "animal";
                return false;
            }
        });




    }





    /**
     * Freeze button handler: at most once per round (frtm), and only with at least 80 coins, it
     * pauses the main clock for about ten seconds. Every branch sets stop to "crrct" because an
     * Alert or sound may follow, and resets br so onPause's leaving check needs two fresh resumes
     * again.
     */
    public void tmfreez (View v){

        if (frtm.equals("no")) {
            br=0;
            stop = "crrct";
            int snd = shp.getInt("snd", 0);
            if (snd == 0) {
                MediaPlayer player = MediaPlayer.create(Game_page.this, R.raw.click);
                player.setLooping(false);
                player.setVolume(100, 100);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
            shp=getSharedPreferences("setting" ,MODE_PRIVATE);
            // The coin count is stored as a string and parsed here; a non-numeric value would
            // throw.
            if (Integer.parseInt(shp.getString("coin","0")) >= 80){
                // freezcnt 10 is shown at once as "0:10" and counted down by MyCountDownTimer2;
                // while it is above zero, finishing the round is refused.
                freezcnt = 10;
                frtm = "yes";
                relativeLayout3.setEnabled(false);

                if (snd == 0) {
                    player2 = MediaPlayer.create(Game_page.this, R.raw.freez);
                    player2.setLooping(false);
                    player2.setVolume(50, 50);
                    player2.setOnCompletionListener(MediaPlayer::release);
                    player2.start();
                }

                // The main timer is cancelled, not paused; MyCountDownTimer2.onFinish starts it
                // again, and because onTick counts down the mins and secs fields itself, the clock
                // display carries on from where it stopped.
                myCountDownTimer.cancel();

                // The drawable is looked up by name at runtime; getIdentifier returns 0 if no such
                // resource exists.
                final int resId = getApplicationContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/bttfreez", null, null);
                relativeLayout2.setBackgroundResource(resId);
                // The light text color marks the frozen clock; MyCountDownTimer2.onFinish sets it
                // back to black.
                textView.setTextColor(Color.parseColor("#dffaff"));
                myCountDownTimer2 = new MyCountDownTimer2(11000, 1000);
                myCountDownTimer2.start();
                if (freezcnt < 10){
                    textView.setText("0:0" + String.valueOf(freezcnt));
                }else {
                    textView.setText("0:" + String.valueOf(freezcnt));
                }
            }else {
                Intent intent = new Intent(Game_page.this, Alert.class);
                intent.putExtra("alert","سکه شما کم است");
                startActivity(intent);
            }
        }
        else {
            br=0;
            stop = "crrct";
            Intent intent = new Intent(Game_page.this, Alert.class);
            intent.putExtra("alert","شما در هر دور یک بار بیشتر نمیتوانید از منجمد کردن زمان استفاده کنید");
            startActivity(intent);
        }
    }

    /**
     * Finish button handler: refused during a freeze and until timeg reaches 16000, that is after
     * 16 clock ticks. Otherwise the clock is stopped and finishact runs, which repeats the same
     * two checks before sending.
     */
    public void finishrlclick(View v){
        if (freezcnt <= 0) {
            if (timeg >= 16000) {
                relativeLayout4.setEnabled(false);
                stop = "crrct";
                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer player = MediaPlayer.create(Game_page.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                myCountDownTimer.cancel();
                finishact();
            }else {
                Toast.makeText(getApplicationContext() , "کمتر از 15 ثانیه نمیتوان بازی را تمام کرد" , Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(getApplicationContext() , "باید فریز زمان شما تمام شود"  , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared end of round, reached from the finish button and from MyCountDownTimer when the clock
     * hits its last second; it applies the same freeze and 16000 ms checks, then locks the answers
     * and starts the correct task.
     */
    public void finishact(){
        if (freezcnt <= 0) {
            if (timeg >= 16000){
                relativeLayout4.setEnabled(false);

                // Disabling the fields keeps the answers from changing while they are being
                // checked.
                editText1.setEnabled(false);
                editText2.setEnabled(false);
                editText3.setEnabled(false);
                editText4.setEnabled(false);
                editText5.setEnabled(false);
                editText6.setEnabled(false);
                editText7.setEnabled(false);
                editText8.setEnabled(false);

                // Answers are read on the UI thread here, before the task starts, because
                // doInBackground only reads these fields.
                nameg = editText1.getText().toString();
                familyg = editText2.getText().toString();
                foodg = editText3.getText().toString();
                fruitg = editText4.getText().toString();
                towng = editText5.getText().toString();
                countryg = editText6.getText().toString();
                colorg = editText7.getText().toString();
                animalg = editText8.getText().toString();
                // Resetting br and marking stop keep the progress screen and any Alert from being
                // taken as leaving the game.
                br=0;
                stop="crrct";
                new correct().execute();
            }else {
                Toast.makeText(getApplicationContext() , "کمتر از 15 ثانیه نمیتوان بازی را تمام کرد" , Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(getApplicationContext() , "باید فریز زمان شما تمام شود"  , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the round to Result_Show: every round extra from onCreate is passed on, plus frtm, the
     * checked answers and the elapsed time.
     */
    public void gotonext() {
        stop="crrct";
        Intent i = new Intent(Game_page.this, Result_Show.class);
        i.putExtra("ID", ID);
        i.putExtra("gs", gs);
        i.putExtra("n", n);
        i.putExtra("IDG", IDG);
        i.putExtra("finflg", finflg);
        i.putExtra("frtm", frtm);
        i.putExtra("word", word);
        i.putExtra("nameyou", nameyou);
        i.putExtra("lvl", lvl);
        i.putExtra("pic", pic);
        i.putExtra("rowcnt", rowcnt);
        i.putExtra("score", score);
        i.putExtra("name", name);
        i.putExtra("family", family);
        i.putExtra("food", food);
        i.putExtra("fruit", fruit);
        i.putExtra("town", town);
        i.putExtra("country", country);
        i.putExtra("color", color);
        i.putExtra("animal", animal);
        i.putExtra("nameg", nameg);
        i.putExtra("familyg", familyg);
        i.putExtra("foodg", foodg);
        i.putExtra("fruitg", fruitg);
        i.putExtra("towng", towng);
        i.putExtra("countryg", countryg);
        i.putExtra("colorg", colorg);
        i.putExtra("animalg", animalg);
        // timeg is sent as milliseconds, already increased by 1000 in correct().
        i.putExtra("time", String.valueOf(timeg));

        startActivity(i);

        // player exists only when sound was on in onCreate; the game music stops and the PlayAudio
        // service is started again.
        int snd = shp.getInt("snd" , 0);
        if(snd == 0){
            player.stop();
            startService(objIntent);
        }

        // Finishing removes this round from the back stack, so the results screen cannot return to
        // it.
        finish();
    }


    /**
     * Hint button handler: needs at least 60 coins, but coins are only taken in
     * help.onPostExecute, and only when the server reports a hint was found.
     */
    public void clhelp (View v) {
        int snd = shp.getInt("snd", 0);
        if (snd == 0) {
            MediaPlayer player = MediaPlayer.create(Game_page.this, R.raw.click);
            player.setLooping(false);
            player.setVolume(100, 100);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
        // help is sent as it stands when tapped, so the hint is for the field last touched or
        // reached with the keyboard.
        if (Integer.parseInt(shp.getString("coin","0")) >= 60) {
            br=0;
            stop = "crrct";
            new help().execute();
        }else {
            stop = "crrct";
            Intent intent = new Intent(Game_page.this, Alert.class);
            intent.putExtra("alert","سکه شما کم است");
            startActivity(intent);
        }
    }

    // Back is disabled while a round is running.
    @Override
    public void onBackPressed() {
    }


    /**
     * Runs on the UI thread once the check reply is in json, which must be non-null here. Each
     * object in "correctlist" carries the eight category keys; any key whose value is "incorrect"
     * replaces that answer with a fixed marker text, and later objects can only add marks, never
     * clear them.
     */
    public void correct (){
        try {

            // A missing "correctlist" or a missing category key makes getJSONArray or getString
            // throw, which leads to the catch below instead of the results screen.
            ss = json.getJSONArray("correctlist");
            for (int j=0 ; j<ss.length() ; j++){
                JSONObject c = ss.getJSONObject(j);
                if (c.getString("name").equals("incorrect")){
                    nameg="معنبر نمیباشد";
                }if (c.getString("family").equals("incorrect")){
                    familyg="معنبر نمیباشد";
                }if (c.getString("food").equals("incorrect")){
                    foodg="معنبر نمیباشد";
                }if (c.getString("fruit").equals("incorrect")){
                    fruitg="معنبر نمیباشد";
                }if (c.getString("town").equals("incorrect")){
                    towng="معنبر نمیباشد";
                }if (c.getString("country").equals("incorrect")){
                    countryg="معنبر نمیباشد";
                }if (c.getString("color").equals("incorrect")){
                    colorg="معنبر نمیباشد";
                }if (c.getString("animal").equals("incorrect")){
                    animalg="معنبر نمیباشد";
                }
            }
        }catch (JSONException e){
            // the answers were not checked: the round is not sent and finish can be tapped again
            stop="crrct";
            relativeLayout4.setEnabled(true);
            Intent intent = new Intent(Game_page.this, Alert.class);
            intent.putExtra("alert", "خطا در اتصال به شبکه");
            startActivity(intent);
            return;
        }
        // One more second is added before the results are opened. Example: after 45 ticks timeg is
        // 45000, so "46000" is sent to Result_Show.
        timeg=timeg+1000;
        gotonext();

    }


    class correct extends AsyncTask<String, String, String> {
        /**
         * Shows the progress screen with request code 1; onPostExecute closes it on every outcome.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Game_page.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        /**
         * Posts the eight answers and the round word to the check endpoint. Offline, json is
         * cleared and an alert is shown; a failed request leaves json null and also shows an
         * alert.
         */
        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("name", nameg));
                param.add(new BasicNameValuePair("family", familyg));
                param.add(new BasicNameValuePair("food", foodg));
                param.add(new BasicNameValuePair("fruit", fruitg));
                param.add(new BasicNameValuePair("country", countryg));
                param.add(new BasicNameValuePair("town", towng));
                param.add(new BasicNameValuePair("color", colorg));
                param.add(new BasicNameValuePair("animal", animalg));
                param.add(new BasicNameValuePair("word", word));

                json = jparser.makeHttpRequest(url2, "POST", param);
                if (json == null) {
                    stop="crrct";
                    Intent intent = new Intent(Game_page.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(intent);
                }
            } else {
                json = null;
                finishActivity(1);
                stop="crrct";
                Intent intent = new Intent(Game_page.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }

        /**
         * Closes the progress screen first, then either re-enables finish or passes the reply to
         * correct().
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            finishActivity(1);
            // no response when offline or when the request failed; the alert was already shown and finish can be tapped again
            if (json == null) { relativeLayout4.setEnabled(true); return; }
            correct();
        }
    }


    /**
     * Requests a hint for the current word and the category in help; the server reply carries a
     * flag t and a "helpword" list of objects keyed by category.
     */
    class help extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Game_page.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        /**
         * Sends the word, the category key and the username stored in preferences; network failure
         * paths mirror the correct task.
         */
        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("word", word));
                param.add(new BasicNameValuePair("help" , help));
                param.add(new BasicNameValuePair("username", shp.getString("username" , "")));
                json = jparser.makeHttpRequest(url, "POST", param);
                if (json == null) {
                    stop="crrct";
                    Intent intent = new Intent(Game_page.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(intent);
                }
            } else {
                json = null;
                finishActivity(1);
                stop="crrct";
                Intent intent = new Intent(Game_page.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown
            if (json == null) { finishActivity(1); return; }
            SharedPreferences.Editor editor = shp.edit();
            try {
                // getJSONArray runs before t is checked, so a reply without "helpword" goes to the
                // catch path even when t is not 1; that path takes no coins.
                int t = json.getInt("t");
                ss = json.getJSONArray("helpword");
                // t equal to 1 means hints were found: 60 coins are taken and committed before the
                // hint is read and shown.
                if (t==1){
                    // Example: a stored coin value of "100" becomes "40".
                    editor.putString("coin", String.valueOf(Integer.parseInt(shp.getString("coin", "0"))-60));
                    editor.commit();
                    int min = 0;
                    int max = ss.length();
                    Random r=new Random();
                    // pick an index in [min, max); an empty list still falls through to the JSONException path
                    int help_id=r.nextInt(max > min ? max-min : 1)+min;
                    // Example: with three hints, nextInt(3) gives 0, 1 or 2; the picked object's
                    // value under the help key becomes the alert text.
                    JSONObject c = ss.getJSONObject(help_id);
                    finishActivity(1);
                    stop = "crrct";
                    Intent intent = new Intent(Game_page.this, Alert.class);
                    intent.putExtra("alert", c.getString(help));
                    startActivity(intent);
                }else {
                    finishActivity(1);
                    stop = "crrct";
                    Intent intent = new Intent(Game_page.this, Alert.class);
                    intent.putExtra("alert", "کلمه ای پیدا نشد سکه ای از شما کسر نگردید");
                    startActivity(intent);
                }
            }catch (JSONException e){
                finishActivity(1);
                stop="crrct";
                Intent intent = new Intent(Game_page.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه سکه از شما کم نشد مجددا نلاش کنید");
                startActivity(intent);
            }
            finishActivity(1);
        }
    }

    /**
     * Decides whether this pause means the player left the game. On API 20 and above every display
     * is checked for the off state, below that PowerManager.isScreenOn is used; either case stops
     * the music and marks "power".
     */
    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    if (player != null) player.stop();
                    stop="power";
                }
            }
        } else {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                if (player != null) player.stop();
                stop="power";
            }
        }

        // The app going to the background also marks "power". Otherwise an unmarked pause (stop
        // "") with br at least 2 counts as leaving to another screen: music stops and NotService
        // is started.
        if (isApplicationSentToBackground(Game_page.this)) {
            if (player != null) player.stop();
            stop = "power";
        }
        else if (stop.equals("") && br >= 2) {
            if (player != null) player.stop();
            Intent i = new Intent(Game_page.this, NotService.class);
            startService(i);
        }
        super.onPause();
    }

    /**
     * An unmarked earlier pause with br at least 2 means the player came back, so the music is
     * recreated and NotService stopped; a "power" pause only recreates the music. Any earlier
     * player is released before a new one is created.
     */
    @Override
    public void onResume() {

        int snd = shp.getInt("snd" , 0);
        if(stop.equals("") && br >= 2) {
            if(snd == 0) {
                if (player != null) player.release();
                player = MediaPlayer.create(this, R.raw.playgame);
                player.setLooping(true);
                player.setVolume(100, 100);
                player.start();
            }
            Intent i = new Intent(Game_page.this, NotService.class);
            stopService(i);
        }else if(stop.equals("power") && snd == 0) {
            if (player != null) player.release();
            player = MediaPlayer.create(this, R.raw.playgame);
            player.setLooping(true);
            player.setVolume(100, 100);
            player.start();
        }
        // br counts resumes, and stop is cleared so the next pause is judged on its own; a "crrct"
        // mark set by a button therefore covers only the next pause and resume pair.
        br++;
        stop = "";
        super.onResume();
    }


    // Back (4) and menu (82) keys are marked so onPause does not treat them as leaving the game.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        stop=String.valueOf(event.getKeyCode());

        if (stop.equals("4")||stop.equals("82")){
            stop = "crrct";
        }else {
            // Any other key clears a pending mark, so the next pause is judged as a possible exit.
            stop = "";
        }

        return super.onKeyDown(keyCode, event);
    }




    /**
     * The round clock, counted in mins and secs rather than in millisUntilFinished, which lets it
     * resume after a freeze restarts the timer.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Every tick adds 1000 to timeg and removes one second. Example: mins 1, secs 0
            // becomes secs -1, which rolls to mins 0, secs 59 and shows "00:59".
            timeg=timeg+1000;
            secs=secs-1;
            if (secs<0){
                mins=mins-1;
                secs=59;
            }
            if (secs<10){
                textView.setText("0"+String.valueOf(mins)+":0"+String.valueOf(secs));
            }else {
                textView.setText("0"+String.valueOf(mins)+":"+String.valueOf(secs));
            }
            // At "00:01" the display is forced to "00:00", finish is disabled, the timer is
            // cancelled and the round is sent through finishact.
            if (mins==0 && secs==1){
                secs=secs-1;
                textView.setText("0"+String.valueOf(mins)+":0"+String.valueOf(secs));
                relativeLayout4.setEnabled(false);
                myCountDownTimer.cancel();
                finishact();
            }
        }

        /**
         * The round end is handled in onTick, so nothing happens here.
         */
        @Override
        public void onFinish() {
        }
    }

    /**
     * The freeze countdown, started with 11000 ms and one-second ticks while the main timer is
     * cancelled.
     */
    public class MyCountDownTimer2 extends CountDownTimer {
        public MyCountDownTimer2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick takes one second from freezcnt. Example: 10 becomes 9 and shows "0:09".
            freezcnt = freezcnt - 1;
            if (freezcnt < 10) {
                textView.setText("0:0" + String.valueOf(freezcnt));
            }else {
                textView.setText("0:" + String.valueOf(freezcnt));
            }
        }

        /**
         * freezcnt is lowered once more and shown, the freeze sound plays again when sound is on,
         * and the normal background and black text come back.
         */
        @Override
        public void onFinish() {
            int snd = shp.getInt("snd" , 0);
            freezcnt = freezcnt - 1;
            textView.setText("0:0" + String.valueOf(freezcnt));
            myCountDownTimer2.cancel();

            if (snd == 0) {
                player2 = MediaPlayer.create(Game_page.this, R.raw.freez);
                player2.setLooping(false);
                player2.setVolume(50, 50);
                player2.setOnCompletionListener(MediaPlayer::release);
                player2.start();
            }

            final int resId = getApplicationContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/bttset", null, null);
            relativeLayout2.setBackgroundResource(resId);
            textView.setTextColor(Color.parseColor("#000000"));

            // Restarting the main timer resumes the round clock; its display changes at the next
            // main tick.
            myCountDownTimer.start();
        }
    }


    /**
     * Returns true when the top running task's top activity belongs to another package.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested; an empty list gives false.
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
