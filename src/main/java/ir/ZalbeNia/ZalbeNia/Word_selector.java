/*
 * Runs a letter-picking screen in a word game. It receives game state as intent extras, shows 32
 * letter buttons in a custom font, and on a tap checks the letter against the list of used
 * letters. A repeat opens an Alert screen; a new letter is forwarded with all state to Game_page,
 * and this screen closes. The stop marker and the br counter let onPause, onResume and onKeyDown
 * decide whether to stop or restart the PlayAudio music service and the NotService service.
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
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout handlers imgws1 to imgws32 each set one letter, play a click and hand off to
 * gotogame, which chooses between the Alert and Game_page paths.
 */
public class Word_selector extends AppCompatActivity {
    /**
     * Copied from the starting intent in onCreate and passed unchanged to Game_page; word is the
     * one value set here, by the letter handlers.
     */
    public String ID,IDG,gs,n,finflg,rowcnt,score,nameyou,lvl,pic,name,family,food,fruit,town,country,color,animal,time;
    /**
     * Set to 1 when the chosen letter is already in listword. It is reset after the Alert is
     * shown, because a field left at 1 would mark every later pick as a repeat.
     */
    public int flg = 0;
    /**
     * stop records why the next pause happens: "crrct" for a tap or the back or menu key, "power"
     * for screen off or the app going to the background, and "" when the reason is unknown.
     * onResume clears it each time.
     */
    public String word, stop="";
    public Typeface tf;
    public String font;

    /**
     * Replaced in onCreate by the intent's list of used letters; gotogame compares the picked
     * letter with each entry using equals.
     */
    ArrayList<String> listword = new ArrayList<>();
    public SharedPreferences shp;
    TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9,textView10,
             textView11,textView12,textView13,textView14,textView15,textView16,textView17,textView18,textView19,textView20,
            textView21,textView22,textView23,textView24,textView25,textView26,textView27,textView28,textView29,textView30,
            textView31,textView32,textView33;
    /**
     * Counts onResume calls. The first resume sees 0, so the service switching in onResume and
     * onPause is skipped until the screen has been shown once.
     */
    public int br = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_selector);

        // Full screen, screen kept on and portrait only, all set before the user interacts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The font file name comes from the "setting" preferences, with a default, and is loaded
        // from assets once and shared by every label.
        shp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);

        // The view ids run backwards inside each group of five, so textView1 is imggse5 and
        // textView6 is imggse10; textView31 and 32 swap the last pair. Here the fields are used
        // only to set the typeface.
        textView1 = (TextView)findViewById(R.id.imggse5);
        textView1.setTypeface(tf);
        textView2 = (TextView)findViewById(R.id.imggse4);
        textView2.setTypeface(tf);
        textView3 = (TextView)findViewById(R.id.imggse3);
        textView3.setTypeface(tf);
        textView4 = (TextView)findViewById(R.id.imggse2);
        textView4.setTypeface(tf);
        textView5 = (TextView)findViewById(R.id.imggse1);
        textView5.setTypeface(tf);
        textView6 = (TextView)findViewById(R.id.imggse10);
        textView6.setTypeface(tf);
        textView7 = (TextView)findViewById(R.id.imggse9);
        textView7.setTypeface(tf);
        textView8 = (TextView)findViewById(R.id.imggse8);
        textView8.setTypeface(tf);
        textView9 = (TextView)findViewById(R.id.imggse7);
        textView9.setTypeface(tf);
        textView10 = (TextView)findViewById(R.id.imggse6);
        textView10.setTypeface(tf);
        textView11 = (TextView)findViewById(R.id.imggse15);
        textView11.setTypeface(tf);
        textView12 = (TextView)findViewById(R.id.imggse14);
        textView12.setTypeface(tf);
        textView13 = (TextView)findViewById(R.id.imggse13);
        textView13.setTypeface(tf);
        textView14 = (TextView)findViewById(R.id.imggse12);
        textView14.setTypeface(tf);
        textView15 = (TextView)findViewById(R.id.imggse11);
        textView15.setTypeface(tf);
        textView16 = (TextView)findViewById(R.id.imggse20);
        textView16.setTypeface(tf);
        textView17 = (TextView)findViewById(R.id.imggse19);
        textView17.setTypeface(tf);
        textView18 = (TextView)findViewById(R.id.imggse18);
        textView18.setTypeface(tf);
        textView19 = (TextView)findViewById(R.id.imggse17);
        textView19.setTypeface(tf);
        textView20 = (TextView)findViewById(R.id.imggse16);
        textView20.setTypeface(tf);
        textView21 = (TextView)findViewById(R.id.imggse25);
        textView21.setTypeface(tf);
        textView22 = (TextView)findViewById(R.id.imggse24);
        textView22.setTypeface(tf);
        textView23 = (TextView)findViewById(R.id.imggse23);
        textView23.setTypeface(tf);
        textView24 = (TextView)findViewById(R.id.imggse22);
        textView24.setTypeface(tf);
        textView25 = (TextView)findViewById(R.id.imggse21);
        textView25.setTypeface(tf);
        textView26 = (TextView)findViewById(R.id.imggse30);
        textView26.setTypeface(tf);
        textView27 = (TextView)findViewById(R.id.imggse29);
        textView27.setTypeface(tf);
        textView28 = (TextView)findViewById(R.id.imggse28);
        textView28.setTypeface(tf);
        textView29 = (TextView)findViewById(R.id.imggse27);
        textView29.setTypeface(tf);
        textView30 = (TextView)findViewById(R.id.imggse26);
        textView30.setTypeface(tf);
        textView31 = (TextView)findViewById(R.id.imggse32);
        textView31.setTypeface(tf);
        textView32 = (TextView)findViewById(R.id.imggse31);
        textView32.setTypeface(tf);
        textView33 = (TextView)findViewById(R.id.txtusername);
        textView33.setTypeface(tf);

        // A missing string extra is read as null, and that null is forwarded as is to Game_page.
        Intent i = getIntent();
        ID=  i.getStringExtra( "ID");
        IDG=  i.getStringExtra( "IDG");
        gs=  i.getStringExtra("gs");
        n=  i.getStringExtra( "n");
        finflg=  i.getStringExtra( "finflg");
        listword = i.getStringArrayListExtra("listword");
        rowcnt=  i.getStringExtra( "rowcnt");
        score=  i.getStringExtra( "score");
        nameyou=  i.getStringExtra( "nameyou");
        lvl=  i.getStringExtra( "lvl");

        pic=  i.getStringExtra( "pic");
        name=  i.getStringExtra( "name");
        family=  i.getStringExtra( "family");
        food=  i.getStringExtra( "food");
        fruit=  i.getStringExtra( "fruit");
        town=  i.getStringExtra( "town");
        country=  i.getStringExtra( "country");
        color=  i.getStringExtra( "color");
        animal=  i.getStringExtra( "animal");
        time=  i.getStringExtra( "time");


    }

    /**
     * Each handler takes a View so it fits the onClick handler signature; all run clcsnd before
     * gotogame, so stop is already "crrct" when a new screen pauses this one.
     */
    public void imgws1(View v){
        clcsnd(); word = "ا";  gotogame(); }
    public void imgws2(View v){
        clcsnd(); word = "ب";  gotogame(); }
    public void imgws3(View v){
        clcsnd(); word = "پ";  gotogame(); }
    public void imgws4(View v){
        clcsnd(); word = "ت";  gotogame(); }
    public void imgws5(View v){
        clcsnd(); word = "ث";  gotogame(); }
    public void imgws6(View v){
        clcsnd(); word = "ج";  gotogame(); }
    public void imgws7(View v){
        clcsnd(); word = "چ";  gotogame(); }
    public void imgws8(View v){
        clcsnd(); word = "ح";  gotogame(); }
    public void imgws9(View v){
        clcsnd(); word = "خ";  gotogame(); }
    public void imgws10(View v){
        clcsnd(); word = "د";  gotogame(); }
    public void imgws11(View v){
        clcsnd(); word = "ذ";  gotogame(); }
    public void imgws12(View v){
        clcsnd(); word = "ر";  gotogame(); }
    public void imgws13(View v){
        clcsnd(); word = "ز";  gotogame(); }
    public void imgws14(View v){
        clcsnd(); word = "ژ";  gotogame(); }
    public void imgws15(View v){
        clcsnd(); word = "س";  gotogame(); }
    public void imgws16(View v){
        clcsnd(); word = "ش";  gotogame(); }
    public void imgws17(View v){
        clcsnd(); word = "ص";  gotogame(); }
    public void imgws18(View v){
        clcsnd(); word = "ض";  gotogame(); }
    public void imgws19(View v){
        clcsnd(); word = "ط";  gotogame(); }
    public void imgws20(View v){
        clcsnd(); word = "ظ";  gotogame(); }
    public void imgws21(View v){
        clcsnd(); word = "ع";  gotogame(); }
    public void imgws22(View v){
        clcsnd(); word = "غ";  gotogame(); }
    public void imgws23(View v){

        clcsnd(); word = "ف";  gotogame(); }
    public void imgws24(View v){
        clcsnd(); word = "ق";  gotogame(); }
    public void imgws25(View v){
        clcsnd(); word = "ک";  gotogame(); }
    public void imgws26(View v){
        clcsnd(); word = "گ";  gotogame(); }
    public void imgws27(View v){
        clcsnd(); word = "ل";  gotogame(); }
    public void imgws28(View v){
        clcsnd(); word = "م";  gotogame(); }
    public void imgws29(View v){
        clcsnd(); word = "ن";  gotogame(); }
    public void imgws30(View v){
        clcsnd(); word = "و";  gotogame(); }
    public void imgws31(View v){
        clcsnd(); word = "ه";  gotogame(); }
    public void imgws32(View v){
        clcsnd(); word = "ی";  gotogame(); }

    /**
     * Marks the coming pause as in-app navigation. A stored "snd" of 0, which is also the default,
     * means sound is on; the player releases itself when the click finishes.
     */
    public void clcsnd(){
        stop ="crrct";
        int snd = shp.getInt("snd", 0);
        if(snd == 0) {
            MediaPlayer objPlayer = MediaPlayer.create(Word_selector.this, R.raw.click);
            objPlayer.setLooping(false);
            objPlayer.setVolume(100,100);
            objPlayer.setOnCompletionListener(MediaPlayer::release);
            objPlayer.start();
        }
    }

    public void gotogame(){


        // The loop does not break on a match, so flg ends at 1 whenever any entry equals the
        // letter.
        for(int j =0;j<listword.size();j++){

            if(listword.get(j).equals(word)){

                flg=1;
            }

        }

        // On a repeat, Alert opens on top and this screen is not finished, so the user comes back
        // here to pick again.
        if(flg == 1){
            stop ="crrct";
            Intent i = new Intent(this, Alert.class);
            i.putExtra("alert", "کلمه تکراری میباشد لطفا کلمه دیگری را انتخاب کنید");
            startActivity(i);
            flg =0;
        }else{

            // Every value received in onCreate but listword is passed on unchanged, plus the chosen
            // letter as "word". This screen then finishes, so Back from the game does not return
            // here.
            stop ="crrct";
            Intent i = new Intent(this, Game_page.class);
            i.putExtra( "ID", ID);
            i.putExtra( "IDG", IDG);
            i.putExtra( "gs", gs);
            i.putExtra( "n", n);
            i.putExtra( "finflg", finflg);
            i.putExtra( "word", word);
            i.putExtra( "rowcnt", rowcnt);
            i.putExtra( "score", score);
            i.putExtra( "nameyou", nameyou);
            i.putExtra( "lvl", lvl);

            i.putExtra( "pic", pic);
            i.putExtra( "name", name);
            i.putExtra( "family", family);
            i.putExtra( "food", food);
            i.putExtra( "fruit", fruit);
            i.putExtra( "town", town);
            i.putExtra( "country", country);
            i.putExtra( "color", color);
            i.putExtra( "animal", animal);
            i.putExtra( "time", time);

            startActivity(i);
            finish();
        }

    }

    /**
     * Empty on purpose: Back does nothing on this screen, which forces a letter choice.
     */
    @Override
    public void onBackPressed() {


    }

    /**
     * The screen-off check uses DisplayManager from API 20 (KITKAT_WATCH) and
     * PowerManager.isScreenOn below it. Any display in STATE_OFF stops the music and marks the
     * pause as "power".
     */
    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Word_selector.this, PlayAudio.class);
                    stopService(objIntent);
                    stop="power";
                }
            }
        } else {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                Intent objIntent = new Intent(Word_selector.this, PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }

        // If another app's activity is on top, music stops and "power" is set so onResume restarts
        // it. Otherwise, a pause with no known reason after the first resume swaps the music for
        // NotService.
        if (isApplicationSentToBackground(this)){
            Intent objIntent = new Intent(Word_selector.this, PlayAudio.class);
            stopService(objIntent);
            stop="power";
        }else if(stop.equals("") && br >=1) {

            Intent objIntent = new Intent(Word_selector.this, PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(this, NotService.class);
            startService(i);

        }

        super.onPause();
    }

    /**
     * Example: on first launch br is 0 and stop is "", so neither branch runs and br becomes 1.
     * After a tap-driven pause such as the Alert, stop is "crrct" and again neither branch runs.
     */
    @Override
    public void onResume() {


        int snd = shp.getInt("snd", 0);
        // Undoes the pause branch that started NotService: music comes back only when sound is on,
        // and NotService is always stopped.
        if(stop.equals("") && br >=1){

            if(snd == 0) {
                Intent objIntent = new Intent(Word_selector.this, PlayAudio.class);
                startService(objIntent);
            }

            Intent i = new Intent(this, NotService.class);
            stopService(i);

        }else if(stop.equals("power") && snd == 0) {

            Intent objIntent = new Intent(Word_selector.this, PlayAudio.class);
            startService(objIntent);
        }


        // br is raised and stop cleared last, so both checks above see the values left by the
        // previous pause.
        br++;
        stop="";
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

            // Key codes 4 and 82 are Android's KEYCODE_BACK and KEYCODE_MENU. They mark the next
            // pause as expected, while any other key clears the marker so the pause counts as
            // unexplained.
            stop = (String.valueOf(event.getKeyCode()));

                if (stop.equals("4") || stop.equals("82")) {

                    stop = "crrct";
                }else {
                    stop = "";
                }


        return super.onKeyDown(keyCode, event);
    }

    //برسی اینکه ایا اب/ز خارج شده یا خیر
    public  boolean isApplicationSentToBackground(final Context context) {
        // getRunningTasks(1) returns at most the top task. The result is true only when that
        // task's top activity belongs to another package; an empty list gives false.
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
