/*
 * Shows two answer sets, the o set and the t set, in two columns of eight rows, taken entirely
 * from the starting Intent's string extras. onCreate reads the extras into fields, applies the
 * stored font to every TextView and writes nameyou and me into two header views. It then uses n to
 * decide which column each set fills. The lifecycle methods share stop and br with the same rules
 * as Show_freeplay. They stop PlayAudio when the screen turns off or the app goes to the
 * background, and swap the music for NotService when the screen is left any other way.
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
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import java.util.List;

public class Showresult_players extends AppCompatActivity {
    TextView textView,textView1,textView10,textView11,textView12,textView13,textView14,textView15,textView16,textView17,textView18,textView19,textView2,textView20,textView21,textView22,textView23,textView24,textView25,textView3,textView4,textView5,textView6,textView7,textView8,textView9;
    /**
     * Fields ending in o and in t hold the two answer sets; nameyou and me are header texts, and n
     * only chooses the column layout.
     */
    public String nameo,familyo,foodo,fruito,coloro,animalo,townt,namet,familyt,foodt,fruitt,towno,countryo,countryt,colort,animalt,nameyou,me,n;

    public SharedPreferences shp;
    public Typeface tf;
    public String font;
    /**
     * stop is "crrct" when the screen is left by back or key codes 4 and 82, "power" after
     * screen-off or backgrounding, and "" otherwise; onResume resets it.
     */
    public String stop = "";
    /**
     * br counts resumes, so the first onResume skips the music restart and NotService stop because
     * br is still 0.
     */
    public int br=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showresult_players);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Intent i = getIntent();
        // Extra keys must match exactly what is read: fruito comes from "friuto", and the country
        // values come from "cntryo" and "cntryt", not from keys spelled like the fields.
        n=i.getStringExtra("n");
        me=i.getStringExtra("me");
        nameyou=i.getStringExtra("nameyou");
        nameo=i.getStringExtra("nameo");
        familyo=i.getStringExtra("familyo");
        foodo=i.getStringExtra("foodo");
        fruito=i.getStringExtra("friuto");
        towno=i.getStringExtra("towno");
        countryo=i.getStringExtra("cntryo");
        coloro=i.getStringExtra("coloro");
        animalo=i.getStringExtra("animalo");
        namet=i.getStringExtra("namet");
        familyt=i.getStringExtra("familyt");
        foodt=i.getStringExtra("foodt");
        fruitt=i.getStringExtra("fruitt");
        townt=i.getStringExtra("townt");
        countryt=i.getStringExtra("cntryt");
        colort=i.getStringExtra("colort");
        animalt=i.getStringExtra("animalt");

         shp = getSharedPreferences("setting", MODE_PRIVATE);
        // The font name comes from the "setting" preferences, with an asset default when "font" is
        // unset; the same Typeface object is shared by all views below.
        font=shp.getString("font","Mj_Dimona.ttf");
        tf=Typeface.createFromAsset(getAssets(),font);

        // Views with ids ending in vl and sc form the two columns, paired as textView/textView1,
        // textView2/textView3 and so on up to textView14/textView15.
        textView=(TextView)findViewById(R.id.txtshrenamevl);
        textView.setTypeface(tf);
        textView1=(TextView)findViewById(R.id.txtshrenamesc);
        textView1.setTypeface(tf);
        textView2=(TextView)findViewById(R.id.txtshrefamilyvl);
        textView2.setTypeface(tf);
        textView3=(TextView)findViewById(R.id.txtshrefamilysc);
        textView3.setTypeface(tf);
        textView4=(TextView)findViewById(R.id.txtshrefoodvl);
        textView4.setTypeface(tf);
        textView5=(TextView)findViewById(R.id.txtshrefoodsc);
        textView5.setTypeface(tf);
        textView6=(TextView)findViewById(R.id.txtshrefruitvl);
        textView6.setTypeface(tf);
        textView7=(TextView)findViewById(R.id.txtshrefruitsc);
        textView7.setTypeface(tf);
        textView8=(TextView)findViewById(R.id.txtshretownvl);
        textView8.setTypeface(tf);
        textView9=(TextView)findViewById(R.id.txtshretownsc);
        textView9.setTypeface(tf);
        textView10=(TextView)findViewById(R.id.txtshrecntryvl);
        textView10.setTypeface(tf);
        textView11=(TextView)findViewById(R.id.txtshrecntrysc);
        textView11.setTypeface(tf);
        textView12=(TextView)findViewById(R.id.txtshrecolorvl);
        textView12.setTypeface(tf);
        textView13=(TextView)findViewById(R.id.txtshrecolorsc);
        textView13.setTypeface(tf);
        textView14=(TextView)findViewById(R.id.txtshreanimalvl);
        textView14.setTypeface(tf);
        textView15=(TextView)findViewById(R.id.txtshreanimalvsc);
        textView15.setTypeface(tf);

        // textView17 to textView24 only receive the font and keep the text from the layout.
        textView24=(TextView)findViewById(R.id.txtshrename);
        textView24.setTypeface(tf);
        textView17=(TextView)findViewById(R.id.txtshrefamily);
        textView17.setTypeface(tf);
        textView18=(TextView)findViewById(R.id.txtshrefood);
        textView18.setTypeface(tf);
        textView19=(TextView)findViewById(R.id.txtshrefruit);
        textView19.setTypeface(tf);
        textView20=(TextView)findViewById(R.id.txtshretown);
        textView20.setTypeface(tf);
        textView21=(TextView)findViewById(R.id.txtshrecntry);
        textView21.setTypeface(tf);
        textView22=(TextView)findViewById(R.id.txtshrecolor);
        textView22.setTypeface(tf);
        textView23=(TextView)findViewById(R.id.txtshreanimal);
        textView23.setTypeface(tf);
        textView16=(TextView)findViewById(R.id.textView26);
        textView16.setTypeface(tf);
        // nameyou goes to the view with id textView26 and me to textView27, whichever layout n
        // selects below.
        textView16.setText(nameyou);
        textView25=(TextView)findViewById(R.id.textView27);
        textView25.setTypeface(tf);
        textView25.setText(me);


        // n must be present, since equals is called on it. When n is "1", the o answers fill the
        // odd-numbered sc views and the t answers the even-numbered vl views; any other value
        // swaps the columns, so the same two sets always appear, only in opposite places.
        if(n.equals("1")){
            textView1.setText(nameo);
            textView3.setText(familyo);
            textView5.setText(foodo);
            textView7.setText(fruito);
            textView9.setText(towno);
            textView11.setText(countryo);
            textView13.setText(coloro);
            textView15.setText(animalo);
            textView.setText(namet);
            textView2.setText(familyt);
            textView4.setText(foodt);
            textView6.setText(fruitt);
            textView8.setText(townt);
            textView10.setText(countryt);
            textView12.setText(colort);
            textView14.setText(animalt);
        }else {
            textView.setText(nameo);
            textView2.setText(familyo);
            textView4.setText(foodo);
            textView6.setText(fruito);
            textView8.setText(towno);
            textView10.setText(countryo);
            textView12.setText(coloro);
            textView14.setText(animalo);
            textView1.setText(namet);
            textView3.setText(familyt);
            textView5.setText(foodt);
            textView7.setText(fruitt);
            textView9.setText(townt);
            textView11.setText(countryt);
            textView13.setText(colort);
            textView15.setText(animalt);
        }
    }

    @Override
    public void onBackPressed() {
        // Marked "crrct" before finish so onPause does not start NotService for a normal exit.
        stop = "crrct";
        finish();
    }
    @Override
    public void onPause() {

        //-------------- اگه گوشی خاموش شد صدای بازی هم قطع شه-------------------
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
        }else{PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn())
            {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
                stop = "power";
            }}

        //-------------- اگه از بازی خارج شد صدا قطع و نوتست بده شه------------------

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
        // Example: after a plain pause (stop "", br 1), this restarts PlayAudio when snd is 0 and
        // stops NotService; after a "power" pause it only restarts PlayAudio, because NotService
        // was never started.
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
        // br is incremented and stop cleared on every resume, so each pause is judged only on what
        // happened since the last resume.
        br = br + 1;
        stop = "";
        super.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press overwrites stop: codes 4 and 82 become "crrct" and every other key clears
        // it to "", which can undo an earlier "crrct".
        stop= String.valueOf(event.getKeyCode());
        if(stop.equals("4")||stop.equals("82")) {
            stop = "crrct";
        }else stop="";
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Only the single top task is checked; if its package differs from this app's package the
     * method returns true, and an empty task list returns false.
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
