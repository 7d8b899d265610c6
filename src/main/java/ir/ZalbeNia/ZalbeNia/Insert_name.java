/*
 * Sends ten words the user types to a server, then manages background music while this screen is
 * paused and resumed. Tapping the button starts the insertname task. That task opens
 * Login_progressbar with request code 1, posts the fields plus the stored username, and keeps the
 * parsed reply in the shared json field. It then closes the progress screen with finishActivity(1)
 * and may open Alert. The lifecycle methods share the stop and br fields to tell navigation inside
 * the app apart from the screen turning off or another app coming to the front. That choice
 * decides whether PlayAudio is stopped, restarted, or swapped for NotService.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Insert_name extends AppCompatActivity {
    /**
     * The fields are paired with request keys by field number, not by view id. For example,
     * editText1 is bound to R.id.edtxt2 but is sent as "name", and editText2 is bound to
     * R.id.etxt1 and sent as "family".
     */
    EditText editText1,editText2,editText3,editText4,editText5,editText6,editText7,editText8,editText9,editText10;
    TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9,textView10;
    RelativeLayout button;
    TextView textView11,textView12;
    public Typeface tf;
    public JSONParser jparser = new JSONParser();
    Intent progld;
    JSONObject json;
    /**
     * The endpoint that receives the ten words as a POST form.
     */
    private String url = "https://wordgame-server.example/addword.php";
    /**
     * Holds "" for an ordinary pause, "crrct" just before navigation inside the app (back, menu
     * key, alerts), and "power" after the screen goes off or another package's activity is on top.
     * onResume reads it and then clears it to "".
     */
    private String stop="";
    NetworkState isNetwork = new NetworkState();
    /**
     * Counts onResume calls since the last button tap. The audio-service swaps in onPause and
     * onResume only run once it is at least 1.
     */
    public int br=0;
    private String font;
    public SharedPreferences shp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_name);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        shp = getSharedPreferences("setting", MODE_PRIVATE);
        // The font asset name comes from preferences and defaults to Mj_Dimona.ttf. The same
        // typeface is applied to every text field and label below.
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);
        SharedPreferences.Editor editor=shp.edit();
        // Each time this screen is created it stores 1 under "nb", and commit() writes it
        // synchronously.
        editor.putInt("nb", 1);
        editor.commit();
        editText1=(EditText)findViewById(R.id.edtxt2);
        editText1.setTypeface(tf);
        editText2=(EditText)findViewById(R.id.etxt1);
        editText2.setTypeface(tf);
        editText3=(EditText)findViewById(R.id.edtxt4);
        editText3.setTypeface(tf);
        editText4=(EditText)findViewById(R.id.etxt3);
        editText4.setTypeface(tf);
        editText5=(EditText)findViewById(R.id.edtxt6);
        editText5.setTypeface(tf);
        editText6=(EditText)findViewById(R.id.etxt5);
        editText6.setTypeface(tf);
        editText7=(EditText)findViewById(R.id.edtxt8);
        editText7.setTypeface(tf);
        editText8=(EditText)findViewById(R.id.etxt7);
        editText8.setTypeface(tf);
        editText9=(EditText)findViewById(R.id.edtxt10);
        editText9.setTypeface(tf);
        editText10=(EditText)findViewById(R.id.etxt9);
        editText10.setTypeface(tf);
        textView1=(TextView)findViewById(R.id.txt2);
        textView1.setTypeface(tf);
        textView2=(TextView)findViewById(R.id.txt1);
        textView2.setTypeface(tf);
        textView3=(TextView)findViewById(R.id.txt4);
        textView3.setTypeface(tf);
        textView4=(TextView)findViewById(R.id.txt3);
        textView4.setTypeface(tf);
        textView5=(TextView)findViewById(R.id.txt6);
        textView5.setTypeface(tf);
        textView6=(TextView)findViewById(R.id.txt5);
        textView6.setTypeface(tf);
        textView7=(TextView)findViewById(R.id.txt8);
        textView7.setTypeface(tf);
        textView8=(TextView)findViewById(R.id.txt7);
        textView8.setTypeface(tf);
        textView9=(TextView)findViewById(R.id.txt9);
        textView9.setTypeface(tf);
        textView10=(TextView)findViewById(R.id.txt10);
        textView10.setTypeface(tf);
        textView11=(TextView)findViewById(R.id.textView12);
        textView11.setTypeface(tf);
        textView12=(TextView)findViewById(R.id.textView6);
        textView12.setTypeface(tf);
        button = (RelativeLayout)findViewById(R.id.relativeLayout4);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An "snd" value of 0 means sounds are enabled, and 0 is also the default when the
                // key is missing. Any other value skips the click.
                int snd=shp.getInt("snd",0);
                if(snd==0) {
                    MediaPlayer player = MediaPlayer.create(Insert_name.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    // Each tap creates its own player, and the completion listener releases it
                    // once the click finishes.
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                // Resetting br to 0 means the pause caused by the progress screen opening, and the
                // resume when it closes, leave the audio services alone. That resume raises br
                // back to 1.
                br=0;
                new insertname().execute();
            }
        });

    }
    @Override
    public void onBackPressed()
    {
        // Marking this as navigation inside the app stops onPause from swapping PlayAudio for
        // NotService while the Setting screen opens.
        stop="crrct";
        Intent i = new Intent(Insert_name.this, Setting.class );
        startActivity(i);
        finish();
    }
    @Override
    public void onPause(){
        // On API 20 and up, any display reporting STATE_OFF counts as the screen being off. Older
        // versions fall back to PowerManager.isScreenOn().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Insert_name.this, PlayAudio.class);
                    stopService(objIntent);
                    stop="power";
                }
            }
        }
        else
        {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if(!pm.isScreenOn()){
                Intent objIntent = new Intent(Insert_name.this, PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }
        // This check runs after the screen check and can also set "power". The else branch only
        // runs while this app is still on top: an ordinary pause with br at least 1 stops the
        // music and starts NotService.
        if(isApplicationSentToBackground(Insert_name.this)){
            Intent objIntent = new Intent(Insert_name.this, PlayAudio.class);
            stopService(objIntent);
            stop="power";
        }
        else
        if(stop.equals("")&&br>=1) {
            Intent objIntent = new Intent(Insert_name.this, PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(Insert_name.this, NotService.class);
            startService(i);
        }
        super.onPause();
    }
    @Override
    public void onResume(){
        int snd=shp.getInt("snd",0);
        // This undoes what onPause did. After an ordinary pause it restarts the music (if sound is
        // on) and stops NotService. After a "power" pause it only restarts the music.
        if(stop.equals("")&&br>=1){
            if(snd==0) {
                Intent objIntent = new Intent(Insert_name.this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(Insert_name.this, NotService.class);
            stopService(i);
        }
        else if(stop.equals("power")){
            if(snd==0) {
                Intent objIntent = new Intent(Insert_name.this, PlayAudio.class);
                startService(objIntent);
            }
        }
        // Example: the first resume after onCreate sees br 0, touches no service, and leaves br at
        // 1. A later ordinary pause then takes the NotService branch.
        br++;
        stop="";
        super.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key code 4 is KEYCODE_BACK and 82 is KEYCODE_MENU. Either one marks the coming pause as
        // in-app, and any other key clears the mark.
        stop = String.valueOf(event.getKeyCode());
        if(stop.equals("4") || stop.equals("82"))
            stop = "crrct";
        else
            stop = "";
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Returns true when the top activity of the most recent task belongs to a different package.
     * If the list is empty it returns false.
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
    /**
     * Posts the words in the background. The parsed reply is handed to onPostExecute through the
     * outer json field, not through the String result, which is always null.
     */
    class insertname extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Request code 1 matches every finishActivity(1) call, which is how the progress
            // screen gets closed.
            progld = new Intent(Insert_name.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())){
                String name = editText1.getText().toString();
                String family = editText2.getText().toString();
                String food = editText3.getText().toString();
                String fruit = editText4.getText().toString();
                String city = editText5.getText().toString();
                String country = editText6.getText().toString();
                String color = editText7.getText().toString();
                String animal = editText8.getText().toString();
                String car = editText9.getText().toString();
                String thing = editText10.getText().toString();
                //Send the entered words to the server
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // Uses the username saved by Login. If none was saved, an empty string is sent.
                param.add(new BasicNameValuePair("username", shp.getString("username","")));
                param.add(new BasicNameValuePair("name", name));
                param.add(new BasicNameValuePair("family", family));
                param.add(new BasicNameValuePair("food", food));
                param.add(new BasicNameValuePair("fruit", fruit));
                param.add(new BasicNameValuePair("city", city));
                param.add(new BasicNameValuePair("country", country));
                param.add(new BasicNameValuePair("color", color));
                param.add(new BasicNameValuePair("animal", animal));
                param.add(new BasicNameValuePair("car", car));
                param.add(new BasicNameValuePair("thing", thing));
                json=jparser.makeHttpRequest(url, "POST", param);

            }
            else
            {
                // Offline path: clearing json makes onPostExecute return early, so the alert
                // opened here is the only message shown.
                json = null;
                finishActivity(1);
                stop = "crrct";
                Intent intent = new Intent(Insert_name.this,Alert.class);
                intent.putExtra("alert","خطا در اتصال به شبکه");
                startActivity(intent);

            }

            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // No response: offline (the alert was already shown) or the request failed
            if (json == null) {
                finishActivity(1);
                return;
            }
            try {
                // A reply where "t" is 1 closes the progress screen and shows the success alert.
                // Any other integer only closes the progress screen. A missing or non-integer "t"
                // throws JSONException and shows the network-error alert.
                int t = json.getInt("t");
                if(t==1){finishActivity(1);
                    stop = "crrct";
                    Intent intent = new Intent(Insert_name.this,Alert.class);
                    intent.putExtra("alert","با موفقیت ثبت شد و پس از تایید 10 سکه به حساب شما اضافه خواهد شد");
                    startActivity(intent);

                }
            } catch (JSONException e) {
                finishActivity(1);
                stop = "crrct";
                Intent intent = new Intent(Insert_name.this,Alert.class);
                intent.putExtra("alert","خطا در اتصال به شبکه");
                startActivity(intent);

            }
            // Closes the progress screen on every path that gets past the null check, including
            // replies where t is not 1.
            finishActivity(1);
        }

    }
}
