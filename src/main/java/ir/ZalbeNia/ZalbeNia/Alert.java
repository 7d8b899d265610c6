/*
 * Shows a full-screen portrait message, taken from the "alert" intent extra, in the font named in
 * the "setting" preferences. The activity finishes only in bttalerfinish, which returns RESULT_OK
 * to the caller, and the back button is ignored. A pause reason in stop and a resume count in br
 * let onPause and onResume stop or restart the PlayAudio music, and swap it for NotService when a
 * pause has no recorded reason.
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

public class Alert extends AppCompatActivity {

    public SharedPreferences shp;
    public String font;
    public Typeface tf;
    TextView textView,textView2;
    public int br=0;
    public String stop="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp = getSharedPreferences("setting", MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf=Typeface.createFromAsset(getAssets(),font);

        final Intent i = getIntent();


        textView=(TextView)findViewById(R.id.bttokalert);
        textView.setTypeface(tf);

        textView2=(TextView)findViewById(R.id.txtalert);
        textView2.setTypeface(tf);
        // getStringExtra gives null when the extra is missing, and TextView shows null as empty
        // text.
        textView2.setText(i.getStringExtra("alert"));


    }


    /**
     * Takes a View so the layout can bind it as a click handler. Plays the click sound only when
     * snd is 0, then returns an empty RESULT_OK intent.
     */
    public void bttalerfinish(View v){

        int snd = shp.getInt("snd", 0);

        if (snd == 0) {
            MediaPlayer player = MediaPlayer.create(Alert.this, R.raw.click);
            player.setLooping(false); // Set looping
            player.setVolume(100, 100);
            // No reference to the player outlives this method, so it releases itself when playback
            // completes.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }

        // Set before finish so the resulting onPause is not taken for a pause with no reason, and
        // neither stops the music nor starts NotService.
        stop="crrct";
        Intent intentMessage = new Intent();
        setResult(RESULT_OK, intentMessage);
        finish();

    }

    /**
     * Left empty so the back key cannot dismiss the alert without a result, although onKeyDown
     * still marks that key as "crrct".
     */
    @Override
    public void onBackPressed() {

    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onPause() {


        // Any display in STATE_OFF on API 20 and above, or isScreenOn false below that, counts as
        // screen-off and sets "power".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Alert.this, PlayAudio.class);
                    stopService(objIntent);
                    stop="power";
                }
            }
        }else {

            PowerManager pm = (PowerManager)
                    getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(Alert.this, PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }

        if (isApplicationSentToBackground(Alert.this)){
            Intent objIntent = new Intent(Alert.this, PlayAudio.class);
            stopService(objIntent);
            stop="power";

        }else if(stop.equals("") && br >=1) {

            // Only for a pause with no recorded reason after the first resume.
            Intent objIntent = new Intent(Alert.this, PlayAudio.class);
            stopService(objIntent);

            Intent i = new Intent(Alert.this, NotService.class);
            startService(i);

        }

        super.onPause();

    }


    @Override
    public void onResume() {

        int snd = shp.getInt("snd", 0);

        // When the pause had no reason, music returns if snd is 0 and NotService stops; "power"
        // only restarts the music.
        if(stop.equals("") && br >=1){

            if (snd == 0) {
                Intent objIntent = new Intent(Alert.this, PlayAudio.class);
                startService(objIntent);
            }

            Intent i = new Intent(Alert.this, NotService.class);
            stopService(i);
        }
        else if (stop.equals("power")){
            if (snd == 0) {
                Intent objIntent = new Intent(Alert.this, PlayAudio.class);
                startService(objIntent);
            }
        }

        // After this, the next pause starts with no reason recorded and is past the first-resume
        // guard.
        br++;
        stop="";

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back (4) and menu (82) key codes mark "crrct"; any other key clears the mark.
        stop=String.valueOf(event.getKeyCode());

        if (stop.equals("4") | stop.equals("82")){
            stop="crrct";
        }
        else
            stop="";

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns true only when the single top task's top activity is from another package; an empty
     * task list gives false.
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
