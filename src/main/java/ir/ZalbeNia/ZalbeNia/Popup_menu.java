/*
 * A small menu activity that shows the username passed in the "username" extra and offers four
 * choices. Each choice plays a click sound if sound is on. It then returns RESULT_OK with "msgpop"
 * set to "prof", "msg", "frr" or "gme", and finishes. Back finishes without a result. Like the
 * other screens, it stops or restarts the PlayAudio and NotService services on pause and resume,
 * based on the stop reason and the br resume counter.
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

import java.util.List;

public class Popup_menu extends AppCompatActivity {
    SharedPreferences shp;
    public String font;
    public Typeface tf;
    TextView textView,textView1,textView3;
    /**
     * "crrct" marks an in-app exit, "power" means a display is off or the app is in the
     * background, and "" means no reason is known.
     */
    public String stop="";
    /**
     * Pause and resume touch services only once this reaches 1, so the first resume after creation
     * does nothing with them.
     */
    public int br = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_menu);
        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp = getSharedPreferences("setting", MODE_PRIVATE);

        // Defaults to Mj_Dimona.ttf; the stored name must be a font file in the app's assets.
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);

        textView = (TextView) findViewById(R.id.txt2mes);
        textView.setTypeface(tf);

        textView1 = (TextView) findViewById(R.id.txtalert);
        textView1.setTypeface(tf);

        textView3 = (TextView) findViewById(R.id.bttmespro);
        textView3.setTypeface(tf);

        Intent i=getIntent();
        // The shown name comes only from the caller's "username" extra.
        textView.setText(i.getStringExtra("username"));

    }

    public void onBackPressed(){
        // No setResult call is made, so the caller gets RESULT_CANCELED with no data.
        this.stop="crrct";
        finish();
    }
    public void bttpromenuclick(View v){
        // clcsnd sets stop to "crrct" first, so the pause from finishing neither stops the music
        // nor starts NotService.
        clcsnd();
        Intent intentMessage = new Intent();
        intentMessage.putExtra("msgpop","prof");
        // The caller reads the "msgpop" value from the result intent.
        setResult(RESULT_OK, intentMessage);
        finish();

    }
    public void bttpromsgclick(View v){
        clcsnd();
        Intent intentMessage = new Intent();
        intentMessage.putExtra("msgpop","msg");
        setResult(RESULT_OK, intentMessage);
        finish();
    }
    public void bttprofrrclick(View v){
        clcsnd();
        Intent intentMessage = new Intent();
        intentMessage.putExtra("msgpop","frr");
        setResult(RESULT_OK, intentMessage);
        finish();
    }
    public void bttprogmeclick(View v){
        clcsnd();
        Intent intentMessage = new Intent();
        intentMessage.putExtra("msgpop","gme");
        setResult(RESULT_OK, intentMessage);
        finish();
    }
    /**
     * Marks the exit as in-app and, when snd is 0, plays the click sound; each player releases
     * itself once it finishes.
     */
    public void clcsnd(){
        this.stop="crrct";
        int snd = shp.getInt("snd", 0);
        if (snd == 0) {

            MediaPlayer player = MediaPlayer.create(this,R.raw.click);
            player.setLooping(false);
            player.setVolume(100,100);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();

        }
    }
    // Stops the music when the screen goes off or the app leaves the foreground
    @Override
    public void onPause(){

        // From API 20 on, display states are checked; on older versions, PowerManager.isScreenOn
        // is used. Any display that is off sets stop to "power".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager displayManager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : displayManager.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);

                    this.stop="power";

                }
            }
        } else {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);

                this.stop="power";
            }

        }


        // Backgrounding overrides any earlier reason with "power" so that the next resume restarts
        // the music.
        if(isApplicationSentToBackground(this)){
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            this.stop="power";
        }
        else {

            // Example: after one resume, a foreground pause with no reason set stops the music and
            // starts NotService.
            if(this.stop.equals("") && br >= 1){

                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);

                Intent i=new Intent(Popup_menu.this,NotService.class);
                startService(i);

            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        int snd=this.shp.getInt("snd", 0);

        // After an unexplained pause, the music restarts if snd is 0 and the NotService started by
        // that pause is stopped.
        if(this.stop.equals("") && br >= 1){

            if (snd == 0) {

                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

            Intent i=new Intent(Popup_menu.this,NotService.class);
            stopService(i);

        }else if(this.stop.equals("power")){
            // After a screen-off or backgrounded pause, only the music restarts.
            if (snd == 0) {

                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

        }

        // increment the number of resumes
        br++;
        // Cleared so that the next pause starts with no reason set.
        this.stop="";

        super.onResume();
    }

    ///میفهمد در حال بک هست یه مقدار رو می فرسته///
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (4) and menu (82) mark the exit as in-app; any other key resets stop to "".
        this.stop=String.valueOf(event.getKeyCode());

        if(this.stop.equals("4") || this.stop.equals("82")){

            this.stop="crrct";

        }else{
            this.stop="";
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compares the package of the top task's top activity with this app's package; an empty task
     * list returns false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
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
