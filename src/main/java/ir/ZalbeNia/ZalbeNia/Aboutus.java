/*
 * Shows a full-screen portrait page whose text views all use the font file named in the "setting"
 * preferences, and keeps the PlayAudio music service in step with the activity's lifecycle. The
 * stop field carries a pause reason into onPause and the next onResume. "crrct" marks an in-app
 * exit, "power" marks a screen-off or a move to another app, and "" means neither. For a pause
 * with no reason after the first resume, the music is swapped for NotService, and onResume swaps
 * it back.
 */
package ir.ZalbeNia.ZalbeNia;

import android.annotation.TargetApi;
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

public class Aboutus extends AppCompatActivity {

    public SharedPreferences shp;
    public String font;
    public Typeface tf;
    TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9,textView10,textView11,textView12,textView13,textView14,textView15,textView16;
    /**
     * Pause reason, reset to "" at the end of every onResume, so any reason has to be set again
     * before the next pause.
     */
    public String stop="";
    /**
     * Counts onResume calls; while it is 0, the service swapping in onPause and onResume is
     * skipped.
     */
    public int br=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp = getSharedPreferences("setting", MODE_PRIVATE);
        // The stored value names an asset file, and createFromAsset throws if that asset is
        // absent, so the default has to exist in assets.
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf=Typeface.createFromAsset(getAssets(),font);

        textView1=(TextView)findViewById(R.id.textView9);
        textView1.setTypeface(tf);
        textView2=(TextView)findViewById(R.id.textView17);
        textView2.setTypeface(tf);
        textView3=(TextView)findViewById(R.id.textView19);
        textView3.setTypeface(tf);
        textView4=(TextView)findViewById(R.id.textView10);
        textView4.setTypeface(tf);
        textView5=(TextView)findViewById(R.id.textView11);
        textView5.setTypeface(tf);
        textView6=(TextView)findViewById(R.id.textView13);
        textView6.setTypeface(tf);
        textView7=(TextView)findViewById(R.id.textView14);
        textView7.setTypeface(tf);
        textView8=(TextView)findViewById(R.id.textView15);
        textView8.setTypeface(tf);
        textView9=(TextView)findViewById(R.id.textView16);
        textView9.setTypeface(tf);
        textView10=(TextView)findViewById(R.id.textView20);
        textView10.setTypeface(tf);
        textView11=(TextView)findViewById(R.id.textView21);
        textView11.setTypeface(tf);
        textView12=(TextView)findViewById(R.id.textView22);
        textView12.setTypeface(tf);
        textView13=(TextView)findViewById(R.id.textView23);
        textView13.setTypeface(tf);
        textView14=(TextView)findViewById(R.id.textView24);
        textView14.setTypeface(tf);
        textView15=(TextView)findViewById(R.id.textView25);
        textView15.setTypeface(tf);
        textView16=(TextView)findViewById(R.id.textView30);
        textView16.setTypeface(tf);

    }


    @Override
    public void onBackPressed() {
        // Marks the exit as in-app, so the following onPause leaves the music running and does not
        // start NotService while Setting opens.
        stop="crrct";
        Intent i=new Intent(Aboutus.this,Setting.class);
        startActivity(i);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onPause() {


        // On API 20 and above, any display in STATE_OFF counts as the screen being off; older
        // versions ask PowerManager.isScreenOn instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Aboutus.this, PlayAudio.class);
                    stopService(objIntent);
                    stop="power";
                }
            }
        }else {

            PowerManager pm = (PowerManager)
                    getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(Aboutus.this, PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }

        // A move to another app's task is handled like a screen-off: the music stops, and "power"
        // makes the next onResume restart it.
        if (isApplicationSentToBackground(Aboutus.this)){
            Intent objIntent = new Intent(Aboutus.this, PlayAudio.class);
            stopService(objIntent);
            stop="power";


        }else if(stop.equals("") && br >=1) {

            // Reached only when stop is still "" and br is at least 1; the matching branch of
            // onResume reverses both service calls.
            Intent objIntent = new Intent(Aboutus.this, PlayAudio.class);
            stopService(objIntent);


            Intent i = new Intent(Aboutus.this, NotService.class);
            startService(i);


        }

        super.onPause();

    }


    @Override
    public void onResume() {

        // snd 0, the default, means sound is on; any other value keeps PlayAudio from being
        // started here.
        int snd = shp.getInt("snd", 0);

        if(stop.equals("") && br >=1){

            if (snd == 0) {
                Intent objIntent = new Intent(Aboutus.this, PlayAudio.class);
                startService(objIntent);
            }

            Intent i = new Intent(Aboutus.this, NotService.class);
            stopService(i);
        }
        else if (stop.equals("power")){
            if (snd == 0) {
                Intent objIntent = new Intent(Aboutus.this, PlayAudio.class);
                startService(objIntent);
            }
        }

        br++;
        stop="";

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key event replaces the reason: KEYCODE_BACK (4) and KEYCODE_MENU (82) give
        // "crrct", and any other key clears it, so a later key press undoes an earlier mark.
        stop=String.valueOf(event.getKeyCode());

        if (stop.equals("4") | stop.equals("82")){
            stop="crrct";
        }
        else
            stop="";

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for at most one task, the top one, and returns true only when its top activity belongs
     * to another package; an empty list gives false.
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
