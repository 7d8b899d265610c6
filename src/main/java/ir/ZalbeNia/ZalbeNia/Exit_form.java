/*
 * A full-screen portrait exit confirmation that hands its answer back to the activity that started
 * it for a result: the button bttcoinplay returns RESULT_OK with extra "exit" = "yes", and
 * bttfilmplay returns RESULT_CANCELED with "exit" = "no". Both buttons use the font saved under
 * "font" in the "setting" preferences. The stop flag and the br counter are shared by onKeyDown,
 * the click handlers, onPause and onResume. Together they decide whether leaving the screen pauses
 * the PlayAudio service, swaps it for NotService, or leaves both alone.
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

public class Exit_form extends AppCompatActivity {
    TextView textView,textView1,textView2;
    /**
     * Records why the activity is pausing: "crrct" marks navigation the code itself started (a
     * button, or the back or menu key), "power" marks screen-off or another app on top, and ""
     * means none of these. onResume resets it to "".
     */
    public String stop = "";
    /**
     * Number of completed onResume calls; while it is 0, neither onPause nor onResume starts or
     * stops any service.
     */
    public int br = 0 ;
    public SharedPreferences shp;
    public Typeface tf;
    public String font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_form);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp = getSharedPreferences("setting", MODE_PRIVATE);
        // The stored value is used directly as an asset file name, so it must name a font under
        // assets; "Mj_Dimona.ttf" is used when nothing has been saved.
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf=Typeface.createFromAsset(getAssets(),font);
        textView = (TextView) findViewById(R.id.bttcoinplay);
        textView.setTypeface(tf);
        textView1 = (TextView) findViewById(R.id.txtalert);
        textView1.setTypeface(tf);
        textView2 = (TextView) findViewById(R.id.bttfilmplay);
        textView2.setTypeface(tf);


        textView2.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Setting "crrct" before finish() makes the following
                                             // onPause skip the PlayAudio-to-NotService swap.
                                             stop = "crrct";
                                             int snd = shp.getInt("snd", 0);
                                             // The click plays only when the stored "snd" value is
                                             // 0, which is also its default.
                                             if (snd == 0) {
                                                 MediaPlayer mp = MediaPlayer.create(Exit_form.this, R.raw.click);
                                                 mp.setLooping(false);
                                                 mp.setVolume(100, 100);
                                                 // Each click creates its own player, and the player
                                                 // releases itself when playback ends.
                                                 mp.setOnCompletionListener(MediaPlayer::release);
                                                 mp.start();
                                             }
                                             Intent intentMessage = new Intent();
                                             intentMessage.putExtra("exit", "no");
                                             // Sets the result before finish(), so the caller
                                             // receives "no" together with RESULT_CANCELED.
                                             setResult(RESULT_CANCELED, intentMessage);
                                             finish();
                                         }
                                         });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stop = "crrct";
                int snd = shp.getInt("snd", 0);
                if(snd==0) {
                    MediaPlayer mp = MediaPlayer.create(Exit_form.this, R.raw.click);
                    mp.setLooping(false);
                    mp.setVolume(100, 100);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                Intent intentMessage = new Intent();
                // Same sequence as the other button, but it reports "yes" with RESULT_OK.
                intentMessage.putExtra("exit", "yes");
                setResult(RESULT_OK, intentMessage);
                finish();
            }
        });







    }

    @Override
    public void onPause()
    {
        // Screen-off is detected through DisplayManager on API 20 and above, and through
        // PowerManager.isScreenOn below that.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH)
        {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            // If any display reports STATE_OFF, PlayAudio is stopped and stop is set to "power".
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {

                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);

                    stop = "power";

                }

            }
        }
        else
        {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            if (!isScreenOn){

                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);

                stop = "power";
            }
        }

        // Another package's activity on top also counts as "power". Otherwise, an unexplained
        // pause after the first resume stops PlayAudio and starts NotService. The "" check means
        // an earlier screen-off result suppresses this.
        boolean is_next = this. isApplicationSentToBackground(this);
        if (is_next)
        {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);

            stop = "power";
        }
        else
        {
            if( stop.equals("") && br >= 1 )
            {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
                Intent i= new Intent(this,NotService.class);
                startService(i);
            }
        }

        super.onPause();
    }

    /**
     * Undoes what onPause did. After a plain pause (""), it restarts PlayAudio if snd is 0 and
     * stops NotService. After "power", it only restarts PlayAudio.
     */
    @Override
    public void onResume()
    {
        int snd = shp.getInt("snd", 0);

        if( stop.equals("") && br >=1)
        {
            if (snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

            Intent i= new Intent(this,NotService.class);
            stopService(i);
        }
        else if (stop.equals("power")){
            if (snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

        }
        // Increments the counter and clears the flag on every resume, so each pause is classified
        // from fresh state.
        br++;
        stop = "";

        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key code 4 is BACK and 82 is MENU; these mark the pause that follows as deliberate. Any
        // other key clears the flag back to "".
        stop = String.valueOf(event.getKeyCode());
        if (stop.equals("4") || stop.equals("82"))
        {
            stop = "crrct";

        }
        else
        {
            stop = "";
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks only at the top running task. It returns true when that task's top activity belongs to
     * a different package, and false when it belongs to this app or the list is empty.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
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
