/*
 * Launch screen that decides where the app goes first, based on network state and the saved login.
 * With no network it only shows an Alert. With no saved username it waits SPLASH_TIME_OUT, sets
 * the music preference and opens Login. Otherwise it posts the saved credentials through
 * JSONParser inside an AsyncTask, and onPostExecute reads the reply on the main thread. A accepted
 * reply is copied into the "setting" preferences before MainActivity opens, while a refused,
 * missing or malformed reply leads back to Login.
 */
package ir.ZalbeNia.ZalbeNia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager.LayoutParams;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    /**
     * Delay in milliseconds before leaving the splash, used by both the first-run path and the
     * accepted-login path.
     */
    private static int SPLASH_TIME_OUT = 3500;
    JSONParser jparser = new JSONParser();
    String  pass,username;
    SharedPreferences shp;
    private String url = "https://game-server.example/chekexists.php";
    NetworkState isNetwork = new NetworkState();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // NotService is stopped first; it is the service the game screens start when they are
        // left.
        Intent i = new Intent(Splash.this, NotService.class);
        stopService(i);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DeveloperInterface.getInstance(Splash.this).init("YOUR_TAPSELL_APP_KEY", Splash.this);


        shp = getSharedPreferences("setting", MODE_PRIVATE);
        // Both values default to empty strings, but only username is checked, so a saved username
        // with no pass still goes to the server.
        username=shp.getString("username","");
        pass=shp.getString("pass","");

        if (isNetwork.isNetworkConnected(getApplicationContext())) {
            if (username.isEmpty()) {
                //اگه username خالی بود یعنی گوشی باره اولشه یا کش رو پاک کرده
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // commit writes synchronously, so "music" is "0" before Login starts.
                        SharedPreferences.Editor editor = shp.edit();
                        editor.putString("music", "0");
                        editor.commit();
                        // This method will be executed once the timer is over
                        // Start the login activity
                        Intent i = new Intent(Splash.this, Login.class);
                        startActivity(i);
                        // close this activity
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            } else {
                // The POST body carries the saved username and pass, the Wi-Fi MAC address from
                // WifiManager and a fixed version string.
                final List<NameValuePair> param = new ArrayList<>();
                WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                String macAddress = wifiInf.getMacAddress();
                param.add(new BasicNameValuePair("username", username));
                param.add(new BasicNameValuePair("pass", pass));
                param.add(new BasicNameValuePair("macAddress", macAddress));
                param.add(new BasicNameValuePair("version", "1.1.6"));

                //درخواست در پس زمینه میره و جوابش روی رشته اصلی خونده میشه
                new AsyncTask<String, String, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(String... argman) {
                        // Runs off the main thread; the result may be null, which onPostExecute
                        // handles.
                        return jparser.makeHttpRequest(url, "POST", param);
                    }

                    @Override
                    protected void onPostExecute(JSONObject json) {
                try {
                    //بدون جواب مثل جواب خراب: ورود دوباره با پیام خطا
                    if (json == null) throw new JSONException("no answer");
                    int t = json.getInt("t");

                    // The reply must hold an integer t and a usertemp array whose first object
                    // carries serverpair, newversion and the user record; an empty array or a
                    // missing key throws JSONException and leads to Login.
                    JSONArray s = json.getJSONArray("usertemp");
                    JSONObject c = s.getJSONObject(0);
                    // When serverpair is "1", an Alert with fixed text opens, and the splash
                    // neither finishes nor moves on, so it stays under the alert.
                    if (c.getString("serverpair").equals("1")) {
                        Intent intent = new Intent(Splash.this, Alert.class);
                        intent.putExtra("alert", "با عرض پوزش خدمت همراهان و حامیان همیشگی,سرور در حال تعمیره,همه سعیمون رو میکنیم زود برگردیم");
                        startActivity(intent);
                    } else {
                        // Only t equal to 1 accepts the login; any other value opens Login and
                        // finishes.
                        if (t == 1) {
                            // A newversion of "1" opens the alert with request code 10 without
                            // stopping the flow; the delayed runnable later calls
                            // finishActivity(10) to close it when MainActivity starts.
                            if (c.getString("newversion").equals("1")) {
                                Intent intent = new Intent(Splash.this, Alert.class);
                                intent.putExtra("alert", "ورژن جدیده بازی اومده با خبرای خوب,تا دیر نشده از کافه بازار دانلودش کن,نظر یادت نره");
                                startActivityForResult(intent, 10);

                            }

                            int ID =c.getInt("ID");
                                // These locals shadow the username and pass fields, so the fields
                                // keep the values that were sent.
                                String username = c.getString("username");
                                String gmail = c.getString("gmail");
                                String lvl = c.getString("level");
                                String score = c.getString("score");
                                String pic = c.getString("pic");
                                String win = c.getString("win");
                                String draw = c.getString("draw");
                                String lose = c.getString("lose");
                                String coin = c.getString("coin");
                                String pass = c.getString("pass");

                                int firstlvl=c.getInt("firstlvl");



                            //اطلاعات خودمونو بعد ورود درست در فایل پریفرس جا میدیم که بعدا بلافاصله اطلاعات کاربر از اونجا در دسترس باشه :)
                            shp = getSharedPreferences("setting", MODE_PRIVATE);
                            // Every record field is stored, with pic under "picnet" and onsetnot
                            // reset to 0; commit is synchronous, so the values are in place before
                            // MainActivity reads them.
                            SharedPreferences.Editor editor = shp.edit();
                            editor.putInt("ID", ID);

                            editor.putString("username", username);
                            editor.putString("gmail", gmail);
                            editor.putString("lvl", lvl);
                            editor.putString("score", score);
                            editor.putString("picnet", pic);
                            editor.putString("win", win);
                            editor.putString("draw", draw);
                            editor.putString("lose", lose);
                            editor.putString("coin", coin);
                            editor.putString("pass", pass);

                            editor.putInt("firstlvl", firstlvl);

                            editor.putInt("onsetnot", 0);

                            editor.commit();


                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This method will be executed once the timer is over
                                    // Start your app main activity
                                    Intent i = new Intent(Splash.this, MainActivity.class);
                                    // An snd of 0 starts PlayAudio here, and the game screens
                                    // later stop and restart it around their pauses.
                                    int snd = shp.getInt("snd", 0);
                                    if (snd == 0) {
                                        //-------------------------کلید اجرای موزیک----------------------
                                        Intent objIntent = new Intent(Splash.this, PlayAudio.class);
                                        startService(objIntent);
                                    }


                                    startActivity(i);
                                    Splash.this.finishActivity(10);
                                    // close this activity
                                    finish();
                                }
                            }, SPLASH_TIME_OUT);
                        } else {
                            //کاربر ذخیره شده رد شد: ورود دوباره
                            startActivity(new Intent(Splash.this, Login.class));
                            finish();
                        }

                    }

                } catch (JSONException e) {
                    // Login is started before Alert so the alert appears on top of it; the splash
                    // then finishes.
                    startActivity(new Intent(Splash.this, Login.class));
                    Intent intent = new Intent(Splash.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(intent);
                    finish();
                }
                    }
                }.execute();
            }
        }else {
        // With no network only the alert opens, and the splash stays beneath it because finish is
        // not called.
        Intent intent=new Intent(this,Alert.class);
        intent.putExtra("alert","دستگاه خود را به اینترنت متصل کنید");
        startActivity(intent);
    }

    }

    /**
     * The empty body makes back do nothing, so the splash can only be left by the routing above.
     */
    @Override
    public void onBackPressed() {

    }

}
