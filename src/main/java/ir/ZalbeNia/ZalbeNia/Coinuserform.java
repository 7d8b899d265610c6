/*
 * Screen where the user types another player's username and submits it to the server. On OK the
 * name is lowercased and rejected if empty or equal to the stored own username; otherwise coinuser
 * opens a progress screen and POSTs it as "frr". When a reply arrives, check reads "t" and opens
 * an Alert with the outcome. On a successful read of t, and likewise on Cancel, the "Coinuserform"
 * preference is set to 1 and the activity finishes. Separately, the stop marker and br counter
 * coordinate the PlayAudio and NotService services across onPause and onResume.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Coinuserform extends AppCompatActivity {
    TextView button,button2;
   EditText editText;
    TextView textView;
    public  int t;
    private String font;
    private String me;
    public Typeface tf;
    public SharedPreferences shp;
    public JSONParser jparser = new JSONParser();
    Intent progld;
    JSONObject json;
    /**
     * Endpoint that coinuser POSTs the entered username to.
     */
    private String url = "https://game-server.example/checkusercoin.php";
    private String frrname;
    /**
     * Values in use: "" is the unmarked state that onResume restores; "crrct" is set before in-app
     * screen changes and for back or menu keys; "power" is set when the screen is off or another
     * app is on top.
     */
    private String stop="";
    /**
     * onResume increments this after its checks, and OK resets it to 0. The PlayAudio and
     * NotService swap in onPause needs br >= 2, so after a reset it takes effect only once two
     * onResume calls have passed.
     */
    public int br=0;
    NetworkState isNetwork = new NetworkState();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coinuserform);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        shp = getSharedPreferences("setting", MODE_PRIVATE);
        me = shp.getString("username", "").toLowerCase();
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);
        editText=(EditText)findViewById(R.id.inputusername);
        editText.setTypeface(tf);
        textView=(TextView)findViewById(R.id.txtalert);
        textView.setTypeface(tf);
        button=(TextView)findViewById(R.id.bttok);
        button.setTypeface(tf);
        button2=(TextView)findViewById(R.id.bttfrrcancel);
        button2.setTypeface(tf);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking "crrct" makes the pause caused by the progress screen or Alert skip the
                // service swap in onPause.
                stop="crrct";
                // An snd value of 0, which is also the default, means the click sound plays; the
                // player releases itself when playback ends.
                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    final MediaPlayer mp = MediaPlayer.create(Coinuserform.this, R.raw.click);
                    mp.setLooping(false);
                    mp.setVolume(100, 100);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                // Both names are lowercased, so the self-check ignores case; for example "Ali" and
                // a stored "ali" are rejected as the same user.
                frrname=editText.getText().toString().toLowerCase();
                if(frrname.isEmpty())
                {
                  editText.setError("خالی است");
                }else if(me.equals(frrname)){
                    editText.setError("نام کاربری خودتان را نوشتید");
                }else {
                    br = 0;
                    new coinuser().execute();
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop="crrct";
                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    final MediaPlayer mp = MediaPlayer.create(Coinuserform.this, R.raw.click);
                    mp.setLooping(false);
                    mp.setVolume(100, 100);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                // The flag is written with commit, which stores it synchronously before finish
                // runs.
                shp=getSharedPreferences("setting", MODE_PRIVATE);
                SharedPreferences.Editor edt=shp.edit();
                edt.putInt("Coinuserform",1);
                edt.commit();
                Coinuserform.this.finish();
            }
        });
    }
    /**
     * Runs on the UI thread only after coinuser has stored a non-null json. A "t" of 1 shows the
     * success alert and any other int shows the not-found alert; both write the flag and finish. A
     * missing or non-int "t" raises JSONException, which shows the network alert and leaves the
     * activity open without writing the flag.
     */
    public void check(){
        try {
          stop = "crrct";
            t=json.getInt("t");
            if(t==1){
                SharedPreferences.Editor edt=shp.edit();
                edt.putInt("Coinuserform",1);
                edt.commit();
                Intent intent = new Intent(Coinuserform.this,Alert.class);
                intent.putExtra("alert", "با موفقیت سکشو گرفت");
                startActivity(intent);
                Coinuserform.this.finish();
            }else {
                SharedPreferences.Editor edt=shp.edit();
                edt.putInt("Coinuserform",1);
                edt.commit();
                Intent intent = new Intent(Coinuserform.this,Alert.class);
                intent.putExtra("alert", "کاربری  پیدا نشد");
                startActivity(intent);
                Coinuserform.this.finish();
            }
        }catch (JSONException e){
            Intent intent = new Intent(Coinuserform.this,Alert.class);
            intent.putExtra("alert", "خطا در اتصال به شبکه");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

    }
    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);
                    stop = "power";
                }
            }
        } else {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            if (isScreenOn == false) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
                stop = "power";
            }
        }
        if (isApplicationSentToBackground(this)) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            stop = "power";
        }
       else if (stop.equals("")&& br >= 2) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            Intent i=new Intent(Coinuserform.this,NotService.class);
            startService(i);
        }

        super.onPause();
    }
    @Override
    public void onResume() {

        int snd = shp.getInt("snd", 0);
        // This reverses onPause: an unmarked return with br >= 2 restarts the music when sound is
        // on and stops NotService, and a "power" return restarts the music only.
        if (stop.equals("") && br >= 2) {
            if (snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(Coinuserform.this, NotService.class);
            stopService(i);
        }else if (stop.equals("power") && snd == 0) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            startService(objIntent);
        }

               br++;
        stop= "";
        super.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK and 82 is KEYCODE_MENU; these mark "crrct", and every other
        // key clears the marker.
        stop= String.valueOf(event.getKeyCode());
        if(stop.equals("4")  || stop.equals("82"))
        {
            stop="crrct";
        }
        else {
            stop = "";
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Compares the package of the top activity of the newest running task with this app's package.
     * An empty task list returns false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    class coinuser extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Request code 1 lets both doInBackground and onPostExecute close this progress screen
            // with finishActivity(1).
            progld = new Intent(Coinuserform.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        protected String doInBackground (String ...argman){
            // When offline, the request is skipped and json keeps whatever value it already had.
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("frr", frrname));
                // The reply is stored in the shared json field, which onPostExecute and check read
                // on the UI thread.
                json = jparser.makeHttpRequest(url, "POST", param);
            } else {
                Coinuserform.this.finishActivity(1);
                stop="crrct";
                Intent i = new Intent(Coinuserform.this, Alert.class);
                i.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(i);
            }
            return null;
        }
        @Override
        protected void onPostExecute(final String fileUrl) {
            super.onPostExecute(fileUrl);
            // The progress screen is closed before the reply is inspected, whether or not a
            // request was made.
            Coinuserform.this.finishActivity(1);
            // No response: offline (the error was already shown) or the request failed
            if (json != null) {
                check();
            }
        }
    }
}
