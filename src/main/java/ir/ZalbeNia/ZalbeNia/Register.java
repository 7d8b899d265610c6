/*
 * Sign-up screen: on a tap of the sign-up button it plays a click when sound is on, checks five
 * fields in a fixed order, stores username, password and email in the "setting" preferences and
 * then runs AddUserTask. The task shows Login_progressbar under request code 1, posts the fields
 * together with the Wi-Fi MAC address through JSONParser, and on the UI thread reads field "t" of
 * the reply. A status of 1 opens Splash and closes this screen; any other status, a bad reply or
 * no network shows Alert with a message, and each of these paths closes the progress screen
 * through finishActivity(1). Back always returns to Login.
 */
package ir.ZalbeNia.ZalbeNia;

import android.content.Context;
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
import android.util.Patterns;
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

public class Register extends AppCompatActivity {

    TextView signupButton;
    EditText emailInput, passwordInput, usernameInput, nameuserInput, familyInput;
    public String username, email, password, nameuser, familyuser;
    SharedPreferences prefs;
    public Typeface typeface;
    private String fontName;
    NetworkState isNetwork = new NetworkState();
    public Intent progressIntent;
    /**
     * Set to 1 by each check that passes and never reset, so it stays 1 after the first valid
     * name.
     */
    int valid = 0;
    JSONParser jparser = new JSONParser();
    private String url = "https://server.example/add.php";
    /**
     * Written in doInBackground and read in onPostExecute; null means there is no reply to read.
     */
    JSONObject json;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        fontName = prefs.getString("font", "Mj_Dimona.ttf");
        typeface = Typeface.createFromAsset(getAssets(), fontName);
        usernameInput = (EditText) findViewById(R.id.input_name);
        usernameInput.setTypeface(typeface);
        emailInput = (EditText) findViewById(R.id.input_email);
        emailInput.setTypeface(typeface);
        passwordInput = (EditText) findViewById(R.id.input_password);
        passwordInput.setTypeface(typeface);
        passwordInput.requestFocus();
        nameuserInput = (EditText) findViewById(R.id.name);
        nameuserInput.setTypeface(typeface);
        familyInput = (EditText) findViewById(R.id.family);
        familyInput.setTypeface(typeface);
        signupButton = (TextView) findViewById(R.id.btn_signup);
        signupButton.setTypeface(typeface);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays only when "snd" is 0, and each player releases itself when
                // playback ends.
                int snd=prefs.getInt("snd",0);
                if(snd==0) {
                    MediaPlayer player = MediaPlayer.create(Register.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                username = usernameInput.getText().toString();
                email = emailInput.getText().toString();
                password = passwordInput.getText().toString();
                nameuser = nameuserInput.getText().toString();
                familyuser = familyInput.getText().toString();

                // The checks are nested, so they stop at the first failing field and only one
                // error shows at a time, in the order name, family name, username, email,
                // password. Example: an empty email with a three-letter username reports only the
                // username error.
                if (nameuser.isEmpty()) {
                    nameuserInput.setError("نام نباید خالی باشد");
                } else {
                    valid = 1;
                    nameuserInput.setError(null);
                    if (familyuser.isEmpty()) {
                        familyInput.setError("فامیلی نام نباید خالی باشد");
                    } else {
                        valid = 1;
                        familyInput.setError(null);
                        // Username and password need at least 4 characters, since length below 4
                        // is rejected.
                        if (username.isEmpty() || username.length() < 4) {
                            usernameInput.setError("نام کاربری باید بیشتر از 4 کاراکتر باشد");
                        } else {
                            valid = 1;
                            usernameInput.setError(null);
                            // The email must match Patterns.EMAIL_ADDRESS as a whole.
                            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                emailInput.setError("جیمیل معتبر نیست");
                            } else {
                                valid = 1;
                                emailInput.setError(null);
                                if (password.isEmpty() || password.length() < 4) {
                                    passwordInput.setError("رمز عبور باید بیشتر از 4 کاراکتر باشد");
                                } else {
                                    valid = 1;
                                    passwordInput.setError(null);
                                    if (valid == 1) {
                                        // The credentials are saved before the request is sent, so
                                        // they stay stored whatever the server answers.
                                        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("username", username);
                                        editor.putString("pass", password);
                                        editor.putString("gmail", email);
                                        editor.commit();
                                        new Register.AddUserTask().execute();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens Login and finishes this screen rather than returning to whatever was below
        // it.
        Intent i = new Intent(Register.this, Login.class);
        startActivity(i);
        finish();
    }

    class AddUserTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Request code 1 is the code every finishActivity(1) call in this task targets to
            // close the progress screen.
            progressIntent = new Intent(Register.this, Login_progressbar.class);
            startActivityForResult(progressIntent, 1);
        }

        @Override
        protected String doInBackground(String... params) {
            // The values are read again from the views rather than from the fields filled in the
            // click handler.
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                String usernameValue = usernameInput.getText().toString();
                String emailValue = emailInput.getText().toString();
                String passwordValue = passwordInput.getText().toString();
                String nameuserValue = nameuserInput.getText().toString();
                String familyValue = familyInput.getText().toString();
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                // The Wi-Fi MAC address from WifiManager is sent with the form as "macAddress".
                String macAddress = wInfo.getMacAddress();
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("username", usernameValue));
                param.add(new BasicNameValuePair("gmail", emailValue));
                param.add(new BasicNameValuePair("pass", passwordValue));
                param.add(new BasicNameValuePair("nameuser", nameuserValue));
                param.add(new BasicNameValuePair("familyuser", familyValue));
                param.add(new BasicNameValuePair("macAddress", macAddress));
                // The POST parameters are username, gmail, pass, nameuser, familyuser and
                // macAddress, and the parsed reply is kept in json.
                json = jparser.makeHttpRequest(url, "POST", param);
            } else {
                // With no network, json is cleared so onPostExecute only closes the progress
                // screen; the alert is started here instead.
                json = null;
                finishActivity(1);
                Intent intent = new Intent(Register.this, Alert.class).putExtra
                        ("alert","خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // no response: offline (the alert was already shown) or the request failed
            if (json == null) {
                finishActivity(1);
                return;
            }
            try {
                // "t" is the status field of the reply; 1 means the account was created, any other
                // number gets the "username already taken" alert.
                int status = json.getInt("t");
                if (status == 1) {
                    Intent i = new Intent(Register.this, Splash.class);
                    startActivity(i);
                    finish();
                } else {
                    finishActivity(1);
                    Intent intent = new Intent(Register.this, Alert.class).putExtra
                            ("alert", "نام کاربری قبلا ثبت شده است,نام کاربری دیگری را انتخاب کنید");
                    startActivity(intent);
                }
            } catch (JSONException e) {
                finishActivity(1);
                Intent intent = new Intent(Register.this, Alert.class).putExtra
                        ("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            // Runs after both the success and failure paths, so the progress screen is closed even
            // when Splash was opened.
            finishActivity(1);
        }
    }
}
