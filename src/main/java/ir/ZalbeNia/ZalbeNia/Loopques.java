/*
 * An activity that shows seven text views in the font named by the "font" preference, and starts
 * or stops the PlayAudio and NotService services as it pauses and resumes. The stop field records
 * why the next pause happens: "crrct" for in-app navigation (back or menu key, back pressed),
 * "power" when a display is off or another app's activity is on top, or "" for anything else.
 * onPause stops the music and, for an unexplained pause after at least one resume, starts
 * NotService. onResume undoes that based on stop and the resume counter br, then clears stop.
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
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

public class Loopques extends AppCompatActivity {

    TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7;

    public String font;
    public Typeface tf;
    /**
     * Counts completed onResume calls; the first resume sees 0, so a fresh activity never starts
     * or stops services on its first resume.
     */
    public int br = 0;
    /**
     * Reason for the coming pause; set by key presses, back press or onPause, and read by both
     * onPause and onResume.
     */
    public String stop="";
    public SharedPreferences shp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loopques);

        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The "setting" preferences hold the font name here and the "snd" flag read in onResume.
        shp = getSharedPreferences("setting", MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        // The font file name comes from preferences and defaults to Mj_Dimona.ttf, so that name
        // must exist in the app's assets.
        tf = Typeface.createFromAsset(getAssets(), font);

        textView1 = (TextView) findViewById(R.id.textView9);
        textView1.setTypeface(tf);

        textView2 = (TextView) findViewById(R.id.textView17);
        textView2.setTypeface(tf);

        textView3 = (TextView) findViewById(R.id.textView19);
        textView3.setTypeface(tf);

        textView4 = (TextView) findViewById(R.id.textView10);
        textView4.setTypeface(tf);

        textView5 = (TextView) findViewById(R.id.textView11);
        textView5.setTypeface(tf);

        textView6 = (TextView) findViewById(R.id.textView13);
        textView6.setTypeface(tf);

        textView7 = (TextView) findViewById(R.id.textView12);
        textView7.setTypeface(tf);


    }
    ///back action/////
    public void onBackPressed(){
        // Marking the exit as in-app keeps onPause from stopping the music and starting NotService
        // while Setting opens.
        this.stop="crrct";
        Intent i=new Intent(Loopques.this,Setting.class);
        startActivity(i);
        finish();
    }
    // Stops the music when the screen goes off or the app leaves the foreground
    @Override
    public void onPause(){

        // Display.getState needs API 20 (KITKAT_WATCH); older devices fall back to
        // PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager displayManager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            // A pause counts as screen-off if any attached display reports STATE_OFF.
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


        // Runs after the screen check, so a backgrounded app always ends with stop "power", which
        // onResume uses to restart the music.
        if(isApplicationSentToBackground(this)){
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            this.stop="power";
        }
        else {

            // Example: after one resume (br 1), a pause with no key press and the app still on top
            // stops the music and starts NotService.
            if(this.stop.equals("") && br >= 1){

                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);

                Intent i=new Intent(Loopques.this,NotService.class);
                startService(i);

            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // snd 0 (the default) means sound is on; any other value keeps PlayAudio from starting.
        int snd=this.shp.getInt("snd", 0);

        // Returning from an unexplained pause: the music restarts if sound is on, and NotService,
        // started by that pause, is stopped.
        if(this.stop.equals("") && br >= 1){

            if (snd == 0) {

                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

            Intent i=new Intent(Loopques.this,NotService.class);
            stopService(i);

        }else if(this.stop.equals("power")){
            // After a screen-off or backgrounded pause, only the music restarts; NotService is
            // left as it is.
            if (snd == 0) {

                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

        }

        // increment the number of resumes
        br++;
        // Cleared so that an old reason cannot carry into the next pause.
        this.stop="";

        super.onResume();
    }

    ///میفهمد در حال بک هست یه مقدار رو می فرسته///
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 82 are KEYCODE_BACK and KEYCODE_MENU; they mark the exit as in-app, and
        // any other key resets the reason to "".
        this.stop=String.valueOf(event.getKeyCode());

        if(this.stop.equals("4") || this.stop.equals("82")){

            this.stop="crrct";

        }else{
            this.stop="";
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the top task from getRunningTasks(1) and returns true when its top activity belongs to
     * another package; an empty list returns false.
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
