/*
 * Signs the user in. It checks that the username and password are each at least 4 characters, then
 * runs the chkexist task, which posts them together with the Wi-Fi MAC address to a server while
 * Login_progressbar is shown. When the reply's "t" is 1, the first user record in the reply is
 * copied into the "setting" preferences, music starts if sound is enabled, Splash opens, and this
 * screen finishes. Other results close the progress screen and open Alert with a message that
 * depends on the case. The second button switches to Register, and the back key is ignored.
 */
package ir.ZalbeNia.ZalbeNia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    public EditText editText1,editText2;
    public TextView button,button2;
    public ImageView imageView;
    public Typeface tf;
    public Intent progld;
    NetworkState isNetwork = new NetworkState();
    SharedPreferences shp;
    /**
     * Set by the click handler's checks; the task is only started while it is 1.
     */
    int valid=1;
    JSONObject json;
    JSONParser jparser = new JSONParser();
    /**
     * The endpoint that looks up the account from the posted credentials.
     */
    private String url = "https://wordgame-server.example/chekexists.php";
    private String font;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        shp = getSharedPreferences("setting", MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);
        button=(TextView)findViewById(R.id.btn_login);
        button.setTypeface(tf);
        button2=(TextView)findViewById(R.id.btnreg);
        button2.setTypeface(tf);
        editText1 = (EditText)findViewById(R.id.input_email);
        editText1.setTypeface(tf);
        editText2 = (EditText)findViewById(R.id.input_password);
        editText2.setTypeface(tf);
        // Focus starts on the password field, not the username field.
        editText2.requestFocus();
        imageView=(ImageView)findViewById(R.id.imglogin);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int snd=shp.getInt("snd",0);
                if(snd==0) {
                    MediaPlayer player = MediaPlayer.create(Login.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                 String username = editText1.getText().toString();
                 String password = editText2.getText().toString();

                // A length under 4 is rejected, so "abc" fails and "abcd" passes. The isEmpty()
                // test is already covered by the length test.
                if (username.isEmpty() || username.length() < 4) {
                    editText1.setError("نام کاربری باید بیشتر از 4 کاراکتر باشد");
                    valid=0;
                } else {
                    valid=1;
                    editText1.setError(null);

                    // The password is only checked once the username passes, so at most one of the
                    // two error messages shows at a time.
                    if (password.isEmpty() || password.length() < 4) {
                        editText2.setError("رمز عبور باید بیشتر از 4 کاراکتر باشد");
                        valid=0;
                    } else {
                        valid=1;
                        editText2.setError(null);
                        if(valid==1)
                        {
                            new chkexist().execute();
                        }
                    }
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int snd=shp.getInt("snd",0);
                if(snd==0) {
                    MediaPlayer player = MediaPlayer.create(Login.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                // Opens registration and finishes this screen, so back from Register does not
                // return here.
                Intent i = new Intent(Login.this, Register.class);
                startActivity(i);
                finish();

            }

        });
    }
    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed()
    {
    }
    /**
     * Follows the same pattern as the other screen's upload task: progress screen under request
     * code 1, reply stored in the json field, and a result that is always null.
     */
    class chkexist extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Login.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())){
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                // The MAC address of the current Wi-Fi connection is read through WifiManager and
                // sent along with the username and password.
                String macAddress = wInfo.getMacAddress();
                final String username = editText1.getText().toString();
                final String password = editText2.getText().toString();
                //Ask the server whether the user exists
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("username", username));
                param.add(new BasicNameValuePair("pass", password));
                param.add(new BasicNameValuePair("macAddress", macAddress));
                json=jparser.makeHttpRequest(url, "POST", param);

            }
            else
            {
                // Offline path: json stays null, so onPostExecute only closes the progress screen,
                // and the alert opened here stands.
                json = null;
                finishActivity(1);
                Intent intent = new Intent(Login.this,Alert.class);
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
                // A "t" of 1 means the account was found. A value of 2 and any other value open
                // different alerts. A missing key or a malformed record lands in the JSONException
                // branch.
                int t = json.getInt("t");
                if(t==1){
                    JSONArray ss = json.getJSONArray("usertemp");
                    // Only the first element of the "usertemp" array is read. An empty array
                    // throws JSONException and shows the network-error alert.
                    JSONObject c = ss.getJSONObject(0);
                    int ID=c.getInt("ID");
                    String gmail=c.getString("gmail");
                    String username=c.getString("username");
                    String pass=c.getString("pass");
                    int firstlvl=c.getInt("firstlvl");
                    String lvl=c.getString("level");
                    String score=c.getString("score");
                    String pic=c.getString("pic");
                    String picmob=c.getString("picmob");
                    String win=c.getString("win");
                    String draw=c.getString("draw");
                    String lose=c.getString("lose");
                    String coin=c.getString("coin");
                    String giftcode=c.getString("code");
                    SharedPreferences.Editor editor=shp.edit();
                    // Copies the server's record into the "setting" preferences that other screens
                    // read. For example, "username" saved here is what the word-upload screen
                    // sends later.
                    editor.putInt("ID", ID);
                    editor.putString("username", username);
                    editor.putString("pass", pass);
                    editor.putString("gmail", gmail);
                    editor.putString("lvl", lvl);
                    editor.putString("score", score);
                    editor.putString("win", win);
                    editor.putString("draw", draw);
                    editor.putString("lose", lose);
                    editor.putString("coin", coin);
                    editor.putString("giftcode", giftcode);
                    editor.putInt("firstlvl", firstlvl);
                    editor.putString("picnet", pic);
                    // These visibility flags are all reset to 1 on every successful login.
                    editor.putInt("profileshow", 1);
                    editor.putInt("exegameeshow", 1);
                    editor.putInt("gameeshow", 1);
                    editor.putInt("Coinuserform",1);
                    editor.putInt("infoshow",1);
                    editor.putInt("settingshow",1);
                    editor.putInt("showword",1);
                    editor.putInt("storeshow",1);
                    editor.putInt("giftshow",1);
                    editor.putInt("messhow",1);
                    editor.putInt("nb", 1);
                    editor.commit();
                    // "picself" is only written when "pic" is not "0". Otherwise any earlier
                    // "picself" value is left unchanged, while "picnet" above is always
                    // overwritten.
                    if(!pic.equals("0")) {
                        editor.putString("picself", picmob);
                        editor.commit();
                    }
                    Intent i = new Intent(Login.this,Splash.class );
                    // The music service is started before Splash opens, as long as sound is
                    // enabled ("snd" is 0).
                    int snd=shp.getInt("snd",0);
                    if(snd==0) {
                        Intent objIntent = new Intent(Login.this, PlayAudio.class);
                        startService(objIntent);
                    }
                    startActivity(i);
                    finish();
                }
                else if(t==2)
                {
                    // A "t" of 2 shows its own alert instead of logging in.
                    finishActivity(1);
                    Intent intent = new Intent(Login.this,Alert.class);
                    intent.putExtra("alert","شخص دیگری از حساب کاربری شما استفاده میکند");
                    startActivity(intent);

                }
                else
                {
                    // Reached for any "t" other than 1 or 2.
                    finishActivity(1);

                    Intent intent = new Intent(Login.this,Alert.class);
                    intent.putExtra("alert","پیدا نشد");
                    startActivity(intent);
                }
            } catch (JSONException e) {
                finishActivity(1);

                Intent intent = new Intent(Login.this,Alert.class);
                intent.putExtra("alert","خطا در اتصال  به  شبکه");
                startActivity(intent);
            }
            // Closes the progress screen on every path that gets past the null check. On the
            // success path it runs after finish() has already been called.
            finishActivity(1);
        }

    }
}
