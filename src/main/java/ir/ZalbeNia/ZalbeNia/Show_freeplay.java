/*
 * Shows a three-choice prompt, and each button closes the screen with a result for the calling
 * activity: a coin choice, a video choice, or cancel. Every button first plays a click sound when
 * the stored snd setting is 0. It then sets stop to "crrct", so the pause that follows finish is
 * not treated as leaving the app. onPause, onResume and onKeyDown share stop and the resume
 * counter br. Together they decide when PlayAudio is stopped or restarted and when NotService is
 * started or stopped.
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
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import java.util.List;

public class Show_freeplay extends AppCompatActivity {
TextView textView,textView1,textView2,textView3;
    public SharedPreferences shp;
    public Typeface tf;
    public String font;
    /**
     * br counts onResume calls and is 0 only before the first resume, so the first onResume never
     * restarts PlayAudio or stops NotService.
     */
    public int br=0;
    /**
     * stop records how the screen is being left: "crrct" for its own buttons, the back handler and
     * key codes 4 and 82; "power" after the screen goes off or the app goes to the background; ""
     * otherwise.
     */
    public String stop ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_freeplay);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         shp = getSharedPreferences("setting", MODE_PRIVATE);
        // The font file name is read from the "setting" preferences under "font" and loaded from
        // assets, with the default used when the key is missing.
        font=shp.getString("font","Mj_Dimona.ttf");
        tf=Typeface.createFromAsset(getAssets(),font);

        textView=(TextView)findViewById(R.id.bttcoinplay);
        textView.setTypeface(tf);
        textView1=(TextView)findViewById(R.id.txtalert);
        textView1.setTypeface(tf);
        textView2=(TextView)findViewById(R.id.bttfilmplay);
        textView2.setTypeface(tf);
        textView3=(TextView)findViewById(R.id.bttcancel);
        textView3.setTypeface(tf);

      textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before finish so the coming onPause skips the branch that stops PlayAudio
                // and starts NotService.
                stop="crrct";
                //-------------------------play audio------------------------
                int snd=shp.getInt("snd",0);
                // An snd of 0, which is also the default when the key is unset, means sounds play;
                // the completion listener releases each player, so every tap creates one
                // short-lived player.
                if (snd==0) {
                    MediaPlayer player = MediaPlayer.create(Show_freeplay.this, R.raw.click);
                    player.setLooping(false); // Set looping
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                shp = getSharedPreferences("setting", MODE_PRIVATE);
                // Coins are stored as a string under "coin" and parsed here, and only a value
                // above 75 asks for a coin play: "80" gives reqcoin "yes", while exactly "75"
                // returns both extras as "no"; both branches return RESULT_OK.
                if (Integer.parseInt(shp.getString("coin","0"))>75){
                    Intent intentMessage = new Intent();
                    intentMessage.putExtra("reqvideo", "no");
                    intentMessage.putExtra("reqcoin", "yes");
                    setResult(RESULT_OK, intentMessage);
                    finish();
                }else {
                    Intent intentMessage = new Intent();
                    intentMessage.putExtra("reqcoin", "no");
                    intentMessage.putExtra("reqvideo", "no");
                    setResult(RESULT_OK, intentMessage);
                    finish();
                }
            }
        });

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop="crrct";
                //-------------------------play audio------------------------
                int snd=shp.getInt("snd",0);
                if (snd==0) {
                    MediaPlayer player = MediaPlayer.create(Show_freeplay.this, R.raw.click);
                    player.setLooping(false); // Set looping
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                // The video choice returns RESULT_OK with reqvideo "yes" without looking at the
                // coin balance.
                Intent intentMessage = new Intent();
                intentMessage.putExtra("reqvideo", "yes");
                intentMessage.putExtra("reqcoin", "no");
                setResult(RESULT_OK, intentMessage);
                finish();

            }
        });
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop="crrct";
                //-------------------------play audio------------------------
                int snd=shp.getInt("snd",0);
                if (snd==0) {
                    MediaPlayer player = MediaPlayer.create(Show_freeplay.this, R.raw.click);
                    player.setLooping(false); // Set looping
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                // Cancel returns RESULT_CANCELED with an Intent that carries no extras.
                Intent intentMessage = new Intent();
                setResult(RESULT_CANCELED, intentMessage);
                finish();

            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back finishes without setResult, so the caller receives the activity's default cancelled
        // result with no data.
        stop = "crrct";
        finish();
    }
    @Override
    public void onPause() {

        // From API level 20 (KITKAT_WATCH) the state of each display is checked; any display that
        // is off stops PlayAudio and marks stop as "power" so onResume restarts the music; older
        // versions ask PowerManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display :
                    dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);
                    stop = "power";
                }


            }
        }else{
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn())
            {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
                stop = "power";
            }}


        // If the top running task belongs to another package, the music stops. Otherwise, when
        // stop is still "" after at least one resume, music is swapped for NotService; a "power"
        // set just above skips that branch.
        if (isApplicationSentToBackground(this)) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            stop = "power";
        } else if (stop.equals("") && br >= 1) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(this, NotService.class);
            startService(i);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Trace: the first resume sees br 0, does nothing and sets br to 1. A later pause with
        // stop "" starts NotService, and the next resume (stop "", br 1) restarts PlayAudio when
        // snd is 0 and stops NotService. A "power" pause only restarts the music.
        int snd = shp.getInt("snd", 0);
        if (stop.equals("") && br >= 1) {
            if (snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(this, NotService.class);
            stopService(i);


        } else if (stop.equals("power")) {
            if (snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

        }
        // stop is reset after each decision, so a later pause starts from "" unless a button, a
        // key or the screen check sets it again.
        br = br + 1;
        stop = "";
        super.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press overwrites stop: key codes 4 and 82 mark it "crrct", any other key
        // clears it to "", and then normal key handling continues.
        stop= String.valueOf(event.getKeyCode());
        if(stop.equals("4")||stop.equals("82")) {
            stop = "crrct";
        }else stop="";
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Only the top entry from getRunningTasks(1) is checked; an empty list returns false, so the
     * app counts as still in front.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
