/*
 * Lets the player pick one of four bundled fonts, storing the chosen asset name under "font" in
 * the "setting" preferences, where Exit_form also reads it. Each sample text is drawn in its own
 * font. txt11store shows the current choice and is redrawn whenever f1 to f4 save a new one. The
 * stop flag, the br counter and the onPause/onResume pair work as in Exit_form, stopping PlayAudio
 * or starting NotService depending on why the screen was left. Back leads to Setting.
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
import android.widget.Toast;

import java.util.List;

public class Font_select extends AppCompatActivity {
    TextView textView,textView2,textView3,textView4,textView5;
    public SharedPreferences shp;
    public Typeface tf1;
    public Typeface tf2;
    public Typeface tf3;
    public Typeface tf4;
    public Typeface def;
    /**
     * Pause reason: "crrct" for deliberate navigation, "power" for screen-off or another app on
     * top, and "" otherwise. onResume clears it.
     */
    public String stop = "";
    /**
     * Counts completed onResume calls; service switching only happens once it is at least 1.
     */
    public int br = 0 ;
    public String font;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_select);

        shp = getSharedPreferences("setting", MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");


        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        tf1 = Typeface.createFromAsset(getAssets(), "font1.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "font2.TTF");
        tf3 = Typeface.createFromAsset(getAssets(), "font3.ttf");
        tf4 = Typeface.createFromAsset(getAssets(), "font4.ttf");
        // The preview of the current font is built from the stored asset name, which falls back to
        // "Mj_Dimona.ttf".
        def = Typeface.createFromAsset(getAssets(), font);


        textView = (TextView) findViewById(R.id.txt1store);
        textView.setTypeface(tf1);
        textView2 = (TextView) findViewById(R.id.txt3store);
        textView2.setTypeface(tf2);
        textView3 = (TextView) findViewById(R.id.txt5store);
        textView3.setTypeface(tf3);
        textView4 = (TextView) findViewById(R.id.txt7store);
        textView4.setTypeface(tf4);
        textView5 = (TextView) findViewById(R.id.txt11store);
        textView5.setTypeface(def);





    }

    /**
     * Takes a View so it can serve as a click handler. It plays the click, stores "font1.ttf",
     * redraws the preview in that font and shows a long toast.
     */
    public void f1(View v)
    {
        clcsnd();
        SharedPreferences.Editor editor = shp.edit();
        editor.putString("font", "font1.ttf");
        def = Typeface.createFromAsset(getAssets(), "font1.ttf");
        textView5.setTypeface(def);
        // commit() writes synchronously, so the new font name is already saved by the time the
        // toast appears.
        editor.commit();
        Toast.makeText(getApplicationContext(),"فونت بازی با موففیت تغییر کرد",Toast.LENGTH_LONG).show();
    }
    /**
     * Same as f1, but the asset name is "font2.TTF" with an uppercase extension, matching the name
     * loaded in onCreate.
     */
    public void f2(View v)
    {
        clcsnd();
        SharedPreferences.Editor editor = shp.edit();
        editor.putString("font", "font2.TTF");
        def = Typeface.createFromAsset(getAssets(), "font2.TTF");
        textView5.setTypeface(def);
        editor.commit();
        Toast.makeText(getApplicationContext(),"فونت بازی با موففیت تغییر کرد",Toast.LENGTH_LONG).show();
    }
    /**
     * Same as f1, using "font3.ttf".
     */
    public void f3(View v)
    {
        clcsnd();
        SharedPreferences.Editor editor = shp.edit();
        editor.putString("font", "font3.ttf");
        def = Typeface.createFromAsset(getAssets(), "font3.ttf");
        textView5.setTypeface(def);
        editor.commit();
        Toast.makeText(getApplicationContext(),"فونت بازی با موففیت تغییر کرد",Toast.LENGTH_LONG).show();
    }
    /**
     * Same as f1, using "font4.ttf".
     */
    public void f4(View v)
    {
        clcsnd();
        SharedPreferences.Editor editor = shp.edit();
        editor.putString("font", "font4.ttf");
        def = Typeface.createFromAsset(getAssets(), "font4.ttf");
        textView5.setTypeface(def);
        editor.commit();
        Toast.makeText(getApplicationContext(),"فونت بازی با موففیت تغییر کرد",Toast.LENGTH_LONG).show();
    }



















    /**
     * Marks stop as "crrct" and plays the click only when "snd" is 0, its default. Each player
     * releases itself once it finishes.
     */
    public void clcsnd(){
        int snd = shp.getInt("snd", 0);
        stop = "crrct";
        if(snd==0) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.click);
            mp.setLooping(false);
            mp.setVolume(100, 100);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /**
     * Setting "crrct" before starting Setting and finishing means the pause caused by this switch
     * does not stop PlayAudio or start NotService.
     */
    @Override
    public void onBackPressed() {

                stop = "crrct";
                Intent intent = new Intent(this, Setting.class);
                startActivity(intent);
                finish();

    }

    @Override
    public void onPause()
    {
        // A display in STATE_OFF (API 20 and above), or isScreenOn returning false on older
        // versions, stops PlayAudio and sets stop to "power".
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH)
        {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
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

        // When another package is on top, the pause is treated like screen-off. Otherwise, only a
        // pause with no recorded reason after the first resume swaps PlayAudio for NotService.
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
     * After a plain pause, PlayAudio is restarted when snd is 0 and NotService is stopped. After
     * "power", only PlayAudio is restarted. The counter and flag are then reset for the next
     * pause.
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
        else if (stop.equals("power"))
            if (snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

        br++;
        stop = "";

        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back (4) and menu (82) set "crrct"; any other key resets the flag to "", replacing an
        // earlier "crrct".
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
     * Returns true only when the top running task's top activity comes from another package. An
     * empty task list gives false.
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
