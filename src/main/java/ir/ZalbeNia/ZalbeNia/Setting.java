/*
 * Settings menu: each button handler plays a click when "snd" is 0, then opens another screen or
 * toggles game sound, usually finishing this one. onCreate applies the saved font to six labels,
 * stores "settingshow" as 1, and shows a tap-target prompt on the namebank view while "nb" is 0.
 * Handlers set stop to "crrct" before leaving so that onPause skips the music-to-NotService swap
 * it does on a plain leave. onResume reverses that swap, or restarts music after a screen-off or
 * backgrounding pause.
 */
package ir.ZalbeNia.ZalbeNia;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class Setting extends AppCompatActivity {
    Intent objIntent;
    /**
     * nb is read from the "nb" preference; only the value 0 shows the prompt in onCreate.
     */
    public int nb;SharedPreferences shp;
    public  Typeface tf;  public String font;
    TextView textView1,textView2,textView3,textView4,textView5,textView6;
    /**
     * br counts onResume calls, and stop marks why the screen is pausing: "", "crrct" or "power".
     */
    public int br=0; public String stop="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Full Screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep Awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp=getSharedPreferences("setting",MODE_PRIVATE);
        font=shp.getString("font","Mj_Dimona.ttf");
        tf=Typeface.createFromAsset(getAssets(),font);
        textView1=(TextView) findViewById(R.id.btterr);
        textView1.setTypeface(tf);
        textView2=(TextView) findViewById(R.id.bttaddname);
        textView2.setTypeface(tf);
        textView3=(TextView) findViewById(R.id.bttabs);
        textView3.setTypeface(tf);
        textView4=(TextView) findViewById(R.id.sounds);
        textView4.setTypeface(tf);
        textView5=(TextView) findViewById(R.id.fonts);
        textView5.setTypeface(tf);
        textView6=(TextView) findViewById(R.id.qusti);
        textView6.setTypeface(tf);

        shp=getSharedPreferences("setting",MODE_PRIVATE);
        nb=shp.getInt("nb",0);
        SharedPreferences.Editor editor=shp.edit();
        // commit writes synchronously, so the flag is stored before the prompt is shown.
        editor.putInt("settingshow",1);
        editor.commit();
        // Both hide callbacks are empty, so dismissing the prompt changes no state.
        if(nb==0){
            new MaterialTapTargetPrompt.Builder(this)
                    .setBackgroundColourFromRes(R.color.narenji)
                    .setTarget(findViewById(R.id.namebank))
                    .setPrimaryText("بانک اسم")
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryText("در این قسمت میتونی اسم و فامیل و هر چیز دیگه ای که میدونی رو برای ما بفرستی و سکه رایگان بگیری")
                    .setSecondaryTextTypeface(tf)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {
                        }
                    })
                    .show();
        }
    }
    /**
     * Setting stop first makes the pause caused by finish a deliberate leave, so music keeps
     * playing while the font screen opens.
     */
    public void bttchngfont(View v){
        stop="crrct";
        int snd=shp.getInt("snd",0);
        if(snd==0) {
            MediaPlayer mpc = MediaPlayer.create(Setting.this, R.raw.click);
            mpc.setLooping(false);
            mpc.setVolume(100, 100);
            mpc.setOnCompletionListener(MediaPlayer::release);
            mpc.start();
        }
        Intent intent=new Intent(Setting.this, Font_select.class);
        startActivity(intent);
        finish();
    }
    /**
     * Toggles the "snd" preference. The click plays only when sound was on, i.e. just before it is
     * turned off.
     */
    public void bttsound(View v){
        stop="crrct";
        int snd=shp.getInt("snd",0);
        if(snd==0) {
            MediaPlayer mpc = MediaPlayer.create(Setting.this, R.raw.click);
            mpc.setLooping(false);
            mpc.setVolume(100, 100);
            mpc.setOnCompletionListener(MediaPlayer::release);
            mpc.start();
        }
        SharedPreferences.Editor editor=shp.edit();
        // 0 becomes 1: music stops and an alert confirms it. Otherwise music starts, 0 is saved
        // and a matching alert is shown.
        if(snd==0){
            objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            editor.putInt("snd",1);
            editor.commit();
            stop="crrct";
        Intent intent=new Intent(Setting.this, Alert.class);
        intent.putExtra("alert","صدای بازی غیرفعال شد");
        startActivity(intent);
        }else{
            objIntent = new Intent(this, PlayAudio.class);
            startService(objIntent);
            editor.putInt("snd",0);editor.commit();
            stop="crrct";

            Intent intent=new Intent(Setting.this, Alert.class);
            intent.putExtra("alert","صدای بازی فعال شد");
            startActivity(intent);
        }

    }


    /**
     * Unlike the other handlers, stop is not set here, so the pause when a mail app opens goes
     * through onPause's plain-leave or backgrounded checks.
     */
    public void btterrcl(View v){
        int snd=shp.getInt("snd",0);
        if(snd==0) {
            MediaPlayer mpc = MediaPlayer.create(Setting.this, R.raw.click);
            mpc.setLooping(false);
            mpc.setVolume(100, 100);
            mpc.setOnCompletionListener(MediaPlayer::release);
            mpc.start();
        }
        Log.i("Send email","");
        String[] TO = {"feedback@support.example"};
        String[] CC = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "موضوع خود را بنویسید");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "متن پیام خود را بنویسید");

        // startActivity throws ActivityNotFoundException when no installed app accepts the send
        // intent; an alert is shown instead.
        try {
            startActivity(emailIntent);
            Log.i("Finished sending email...","");
        } catch (ActivityNotFoundException ex) {
            Intent intent=new Intent(Setting.this, Alert.class);
            intent.putExtra("alert","هیچ رایانامه ای رو گوشی شما نصب نیست");
            startActivity(intent);
        }
    }

    public void bttaddname(View v){
        stop="crrct";
        int snd=shp.getInt("snd",0);
        if(snd==0) {
            MediaPlayer mpc = MediaPlayer.create(Setting.this, R.raw.click);
            mpc.setLooping(false);
            mpc.setVolume(100, 100);
            mpc.setOnCompletionListener(MediaPlayer::release);
            mpc.start();
        }
        Intent intent=new Intent(Setting.this,Insert_name.class);
        startActivity(intent);
        finish();
    }
    public void bttabs(View v){
        stop="crrct";
        int snd=shp.getInt("snd",0);
        if(snd==0) {
            MediaPlayer mpc = MediaPlayer.create(Setting.this, R.raw.click);
            mpc.setLooping(false);
            mpc.setVolume(100, 100);
            mpc.setOnCompletionListener(MediaPlayer::release);
            mpc.start();
        }
        Intent intent=new Intent(Setting.this,Aboutus.class);
        startActivity(intent);
        finish();
    }
    public void bttqus(View v){
        stop="crrct";
        int snd=shp.getInt("snd",0);
        if(snd==0) {
            MediaPlayer mpc = MediaPlayer.create(Setting.this, R.raw.click);
            mpc.setLooping(false);
            mpc.setVolume(100, 100);
            mpc.setOnCompletionListener(MediaPlayer::release);
            mpc.start();
        }
        Intent intent=new Intent(Setting.this,Loopques.class);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity and finishes this screen, marking the pause as
        // deliberate.
        stop="crrct";
        Intent i=new Intent(this,MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onPause()
    {
        // Screen-off is detected through DisplayManager on API 20 and above and through
        // PowerManager before that; either way music stops and stop becomes "power".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {  /* for android new version */
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService
                    (Context.DISPLAY_SERVICE);

            for (Display display : dm.getDisplays()) {

                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this,PlayAudio.class);
                    stopService(objIntent);
                    stop="power";
                }
            }
        } else { /* for old version */
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService
                    (Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            if (!isScreenOn) {
                Intent objIntent = new Intent(this,PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }
        if(isApplicationSentToBackground(this)) {
            // code to do when your app in background
            Intent objIntent = new Intent(this,PlayAudio.class);
            stopService(objIntent);
            stop="power";
        }else if(stop.equals("") && br >= 1){
            Intent objIntent = new Intent(this,PlayAudio.class);
            stopService(objIntent);
            Intent i=new Intent(this,NotService.class);
            startService(i);
        }

        super.onPause();

    }
    @Override
    public void onResume() {
        int snd=shp.getInt("snd",0);
        // A return from a plain leave restarts music if enabled and stops NotService; a return
        // after "power" only restarts music.
        if (stop.equals("") && br >= 1) {
            if(snd==0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i=new Intent(this,NotService.class);
            stopService(i);
        }else if(stop.equals("power") && snd==0){
            Intent objIntent = new Intent(this,PlayAudio.class);
            startService(objIntent);
        }
        // Cleared after the checks so that each pause is judged afresh.
        br++;stop="";
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 82 are KEYCODE_BACK and KEYCODE_MENU and mark the coming pause as
        // deliberate; any other key clears the marker.
        stop=String.valueOf(event.getKeyCode());
        if(stop.equals("4") || stop.equals("82")){
            stop="crrct";
        }else {
            stop="";
        }
        return super.onKeyDown(keyCode, event);
    }
    public boolean isApplicationSentToBackground(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is inspected; a top activity from another package counts as
        // backgrounded.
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
