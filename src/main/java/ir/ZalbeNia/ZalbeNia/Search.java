/*
 * Runs a player search screen. The user types a name, the serch task posts it to the server, and a
 * match fills a card and the opponent fields (usernameyou, picyou, levelyou, win, draw, lose).
 * Tapping the card opens Popup_menu, and onActivityResult turns its choice into a profile view or
 * one of the msg, game or frr tasks, which all read those opponent fields. Each task opens
 * Login_progressbar under request code 1 and closes it with finishActivity(1). The stop marker and
 * the br counter pass between handlers, tasks and onPause/onResume to decide whether the PlayAudio
 * music stops and NotService starts when the screen is left.
 */
package ir.ZalbeNia.ZalbeNia;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AppCompatActivity {

    EditText editText;
    TextView textView, textView2;
    Button button;
    CircleImageView circleImageView;
    RelativeLayout relativeLayout, relativeLayout2;
    SharedPreferences prefs;
    public Typeface tf;


    /**
     * json holds the newest server reply; each task writes it in doInBackground and reads it in
     * its own onPostExecute. ss and c are the reply's array and that array's first object.
     */
    public JSONObject json, c;
    public JSONParser jparser = new JSONParser();
    public JSONArray ss;
    Intent progld;
    /**
     * The opponent fields (picyou, levelyou, win, draw, lose, and usernameyou on the next line)
     * stay null until a search succeeds. The popup, profile and request tasks read them.
     */
    private String name, usme, url = "https://game-server.example/serch.php", picme, picyou, levelme, levelyou, reqcoin, reqvideo, win, draw, lose;
    private String url1 = "https://game-server.example/MessageShowListAddItem.php", url2 = "https://game-server.example/addalert.php", url3 = "https://game-server.example/addgamealert.php", usernameyou, font;
    public int video;
    /**
     * stop is a reason marker that onPause and onResume read. An empty string means the screen was
     * left without in-app navigation. "crrct" or "crct" marks in-app navigation. "power" means the
     * screen went off or another app came to the front. "video" means an ad has just ended.
     * onResume resets it to "".
     */
    private String stop = "";
    NetworkState isNetwork = new NetworkState();
    /**
     * br counts onResume calls since the last reset to 0, and the music and NotService logic needs
     * br >= 2. For example, after creation the first resume sets br to 1, so a pause then changes
     * nothing. The next resume sets br to 2, and only a later pause with an empty stop stops
     * PlayAudio and starts NotService.
     */
    public int br = 0;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Fullscreen, keep-screen-on and portrait are fixed before any view is used.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // The "setting" preferences give this player's username, picture and level for the
        // requests, plus the font asset name, which defaults to Mj_Dimona.ttf.
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        usme = prefs.getString("username", "");
        picme = prefs.getString("picnet", "");
        levelme = prefs.getString("lvl", "");
        font = prefs.getString("font","Mj_Dimona.ttf");

        tf = Typeface.createFromAsset(getAssets(),font);



        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout29);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.cw1chrmin);
        // The result card stays hidden until a search finds a user.
        relativeLayout.setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.serchtext);
        editText.setTypeface(tf);
        textView = (TextView) findViewById(R.id.txt1chrtmain);
        textView.setTypeface(tf);
        textView2 = (TextView) findViewById(R.id.txt2chrtmian);
        textView2.setTypeface(tf);

        button = (Button) findViewById(R.id.bttserch);
        button.setTypeface(tf);
        circleImageView = (CircleImageView) findViewById(R.id.crimgchrtmain);


        // A touch hides the previous result and clears the field. Returning false lets the
        // EditText still handle the touch, so it keeps focus and keyboard behaviour.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                relativeLayout.setVisibility(View.GONE);
                editText.setText("");
                return false;
            }
        });


        // Enter on key-down runs the same steps as the search button. Returning false leaves the
        // key to default handling.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (i == KeyEvent.KEYCODE_ENTER) {
                        // stop is set before any Alert or progress screen opens, so the following
                        // onPause sees in-app navigation and leaves the music alone.
                        stop = "crrct";
                        // An "snd" value of 0, which is also the default, means sounds are on. The
                        // click player releases itself when playback completes.
                        int snd = prefs.getInt("snd", 0);
                        if (snd == 0) {
                            MediaPlayer player = MediaPlayer.create(Search.this, R.raw.click);
                            player.setLooping(false);
                            player.setVolume(100, 100);
                            player.setOnCompletionListener(MediaPlayer::release);
                            player.start();
                        }
                        name = editText.getText().toString();
                        // An empty name shows an Alert instead of sending a request, so the server
                        // never gets a blank search.
                        if (name.isEmpty()) {
                            Intent intent = new Intent(Search.this, Alert.class);
                            intent.putExtra("alert", "نام کاربری خالی است");
                            startActivityForResult(intent, 5);
                        } else {
                            new serch().execute();
                        }
                    }

                }
                return false;
            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the Enter-key path: mark in-app navigation, click sound, then an
                // empty-name alert or a serch task.
                stop = "crrct";
                int snd = prefs.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer player = MediaPlayer.create(Search.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                name = editText.getText().toString();
                if (name.isEmpty()) {
                    Intent intent = new Intent(Search.this, Alert.class);
                    intent.putExtra("alert", "نام کاربری خالی است");
                    startActivityForResult(intent, 5);
                } else {
                    new serch().execute();
                }
            }
        });


        // Tapping the card opens Popup_menu with the found username under request code 4.
        // onActivityResult handles its choice.
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop = "crrct";
                int snd = prefs.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer player = MediaPlayer.create(Search.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                Intent intent = new Intent(Search.this, Popup_menu.class);
                intent.putExtra("username", usernameyou);
                startActivityForResult(intent, 4);

            }
        });


    }


    /**
     * Decides whether an ad may play. Above API 22, runtime grants are checked: with both coarse
     * location and phone state granted, video becomes 1 so the caller shows the ad. Otherwise an
     * Alert explains the need and both permissions are requested under code 123. Older APIs grant
     * at install, so video is set to 1 straight away.
     */
    public void checkprimision() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int resultCoarseLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            int resultReadPhoneState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);

            if (resultCoarseLocation == PackageManager.PERMISSION_GRANTED
                    && resultReadPhoneState == PackageManager.PERMISSION_GRANTED) {
                video=1;
                br = 0;

            } else {
                stop = "crrct";
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "برای نمایش کلیپ های تبلیغاتی دسترسی های لازم را به برنامه بدهید");
                startActivity(intent);
                ActivityCompat.requestPermissions(Search.this,new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,android.Manifest.permission.READ_PHONE_STATE},123);
            }
        }else{
            video=1;
            br = 0;
        }


    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Acts only when both permissions from request 123 come back granted. It then shows the
        // ad, passing 3, the same code onActivityResult checks for the ad's award result.
        if (requestCode == 123 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED  && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            DeveloperInterface.getInstance(Search.this).showNewVideo(Search.this, 3, 75, 32);
        }


    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 is the Show_freeplay result. reqvideo is checked before reqcoin: "yes" to
        // video goes to the ad, "yes" to coin sends the game request at once, and anything else
        // shows the not-enough-coins alert.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            reqvideo = data.getStringExtra("reqvideo");
            reqcoin = data.getStringExtra("reqcoin");
            if (reqvideo.equals("yes")) {
                checkprimision();
                // without the permissions, their grant shows the video
                if (video == 1) {
                    DeveloperInterface.getInstance(this).showNewVideo(this, 3,  75, 32);
                }
            } else if (reqcoin.equals("yes")) {
                br = 0;
                new game().execute();
            } else {
                stop = "crrct";
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "سکه کافی نداری برای خرید سکه به فروشگاه مراجعه کن");
                startActivityForResult(intent, 5);
            }

        }

        // Request 3 is the ad result. An award value of 0 shows an alert and sends nothing. Any
        // other value, including the -1 default, sends the game request. Both branches clear video
        // and set stop to "video" so onResume restarts the music.
        if (requestCode == 3) {
            int t = data.getIntExtra("TAPSELL_DIRECT_AWARD_RESPONSE", -1);
            if (t == 0) {
                video=0;
                stop = "video";
                br = 0;
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "فیلم را تا پایان مشاهده نکردید");
                startActivityForResult(intent, 5);
            } else {
                video=0;
                stop = "video";
                br = 0;
                new game().execute();
            }

        }


        // Request 4 is the popup choice. "prof" opens Profile with the stored stats. "gme" sends a
        // game request, "msg" starts the chat task and "frr" the friend request. Any other value
        // is ignored, and every branch resets br.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            stop = "crrct";
            String msgpop = data.getStringExtra("msgpop");
            if (msgpop.equals("prof")) {
                br = 0;
                Intent intent = new Intent(Search.this, Profile.class);
                intent.putExtra("usernameyou", usernameyou);
                intent.putExtra("win", win);
                intent.putExtra("draw", draw);
                intent.putExtra("lose", lose);
                intent.putExtra("profile", picyou);
                intent.putExtra("activity", "serch");
                startActivity(intent);

            } else if (msgpop.equals("gme")) {
                // The "cntgm" count decides the path. With the default 1 the game request is sent
                // directly. From 5 on, Show_freeplay is opened first under code 2.
                int num = prefs.getInt("cntgm", 1);
                if (num >= 5) {
                    br = 0;
                    Intent intent = new Intent(Search.this, Show_freeplay.class);
                    startActivityForResult(intent, 2);
                } else {
                    br = 0;
                    new game().execute();
                }

            } else if (msgpop.equals("msg")) {
                br = 0;
                new msg().execute();


            } else if (msgpop.equals("frr")) {
                br = 0;
                new frr().execute();
            }

        }

    }

    @Override
    public void onBackPressed() {

        // Marks in-app navigation so the pause that follows does not start NotService, then
        // returns to MainActivity and closes this screen.
        stop = "crrct";
        Intent i = new Intent(Search.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onPause() {
        // From API 20, every display is checked, and any display in the off state stops the music
        // and records "power". Older APIs ask PowerManager whether the screen is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {

                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Search.this, PlayAudio.class);
                    stopService(objIntent);
                    stop = "power";

                }
            }

        } else {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(Search.this, PlayAudio.class);
                stopService(objIntent);
                stop = "power";

            }
        }

        // The checks run in order. Another app's package on top means "power". Otherwise video ==
        // 1 means an ad is about to play, so only the music stops. Otherwise an empty stop with br
        // >= 2 counts as leaving the app. A "power" set by the screen check above makes stop
        // non-empty, so that last branch is skipped.
        if (isApplicationSentToBackground(this)) {

            Intent objIntent = new Intent(Search.this, PlayAudio.class);
            stopService(objIntent);
            stop = "power";
        } else if (video == 1) {

            Intent objIntent = new Intent(Search.this, PlayAudio.class);
            stopService(objIntent);

        } else if (stop.equals("") && br >= 2) {
            Intent objIntent = new Intent(Search.this, PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(Search.this, NotService.class);
            startService(i);


        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // Resume undoes what the pause did. With an empty stop and br >= 2, music restarts if
        // sound is on and NotService stops. After "power" or "video" only the music restarts.
        // "crrct" or "crct" changes nothing.
        int snd = prefs.getInt("snd", 0);

        if (stop.equals("") && br >= 2) {
            if (snd == 0) {
                Intent objIntent = new Intent(Search.this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(Search.this, NotService.class);
            stopService(i);


        } else if (stop.equals("power")) {
            if (snd == 0) {
                Intent objIntent = new Intent(Search.this, PlayAudio.class);
                startService(objIntent);
            }

        } else if (stop.equals("video")) {
            if (snd == 0) {
                Intent objIntent = new Intent(Search.this, PlayAudio.class);
                startService(objIntent);
            }

        }

        // br grows on every resume, and stop is cleared so the next pause without in-app
        // navigation counts as leaving.
        br++;

        stop = "";

        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 82 are Back and Menu, and they set stop to "crct". Any other key clears
        // stop. "crct" and "crrct" act alike in onPause and onResume, because only an empty value
        // is tested there.
        stop = String.valueOf(event.getKeyCode());
        if (stop.equals("4") || stop.equals("82")) {
            stop = "crct";
        } else {
            stop = "";
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks at the top activity of the most recent task and returns true when it belongs to
     * another package. An empty task list returns false.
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
     * Opens a chat with the found player, posting both usernames and pictures to the message-list
     * service.
     */
    class msg extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Search.this, Login_progressbar.class);
            startActivityForResult(progld, 1);

        }

        @Override
        protected String doInBackground(String... argman) {

            // stop is set first so that the alert or Send_message screen opened later does not
            // count as leaving the app.
            stop = "crrct";
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The ID sent is a plain concatenation of the two usernames, for example "a" + "b"
                // gives "ab". It is reused below when the server reports a new chat.
                param.add(new BasicNameValuePair("ID", usme + usernameyou));

                param.add(new BasicNameValuePair("usernameme", usme));
                param.add(new BasicNameValuePair("usernameyou", usernameyou));
                param.add(new BasicNameValuePair("picme", picme));
                param.add(new BasicNameValuePair("picyou", picyou));


                json = jparser.makeHttpRequest(url1, "POST", param);
                if (json == null) {
                    Intent intent = new Intent(Search.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivityForResult(intent, 5);
                }

            } else {
                // Offline, json is cleared so onPostExecute returns early, and the progress screen
                // is closed here.
                json = null;
                finishActivity(1);
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivityForResult(intent, 5);
            }

            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown
            if (json == null) {
                finishActivity(1);
                return;
            }
            try {


                int t = json.getInt("t");
                ss = json.getJSONArray("messageID");
                c = ss.getJSONObject(0);
                // A t of 0 uses the ID from the first "messageID" entry the server returned. Any
                // other t opens Send_message with the locally built ID. A reply missing t or the
                // array falls into the catch and shows the network alert.
                if (t == 0) {
                    Intent ii = new Intent(Search.this, Send_message.class);
                    ii.putExtra("ID", c.getString("ID"));
                    ii.putExtra("usernameyou", usernameyou);
                    ii.putExtra("picyou", picyou);
                    ii.putExtra("activity", "serch");
                    startActivity(ii);
                } else {
                    Intent ii = new Intent(Search.this, Send_message.class);
                    ii.putExtra("ID", usme + usernameyou);
                    ii.putExtra("usernameyou", usernameyou);
                    ii.putExtra("picyou", picyou);
                    ii.putExtra("activity", "serch");
                    startActivity(ii);
                }


            } catch (JSONException r) {
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivityForResult(intent, 5);
            }

            finishActivity(1);
        }
    }


    /**
     * Sends a request about the found player. contex, address, sent and again are plain fields so
     * that frr can swap them before execution.
     */
    class game extends AsyncTask<String, String, String> {
        //درخواست بازی؛ frr همین رو با addalert.php برای دوستی میفرسته
        String contex = "game", address = url3, sent = "حالا باید منتظر حریفت باشی", again = "قبلا در خواست بازی دادی";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Search.this, Login_progressbar.class);
            startActivityForResult(progld, 1);


        }

        @Override
        protected String doInBackground(String... argman) {

            stop = "crrct";
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("usme", usme));
                param.add(new BasicNameValuePair("picme", picme));
                param.add(new BasicNameValuePair("levelme", levelme));

                param.add(new BasicNameValuePair("usernameyou", usernameyou));
                param.add(new BasicNameValuePair("picyou", picyou));
                param.add(new BasicNameValuePair("levelyou", levelyou));
                param.add(new BasicNameValuePair("contex", contex));
                // Only the "game" context adds the coin value taken from the Show_freeplay result.
                if (contex.equals("game")) param.add(new BasicNameValuePair("coin", reqcoin));


                json = jparser.makeHttpRequest(address, "POST", param);
                if (json == null) {
                    Intent intent = new Intent(Search.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivityForResult(intent, 5);
                }

            } else {
                json = null;
                finishActivity(1);
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivityForResult(intent, 5);
            }

            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            stop = "crrct";
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown
            if (json == null) {
                finishActivity(1);
                return;
            }
            try {
                // A t of 1 shows the sent message. Any other value shows the already-requested
                // message, and missing JSON shows the network alert.
                int t = json.getInt("t");
                if (t == 1) {
                    finishActivity(1);
                    Intent intent = new Intent(Search.this, Alert.class);
                    intent.putExtra("alert", sent);
                    startActivityForResult(intent, 5);
                } else {
                    finishActivity(1);
                    Intent intent = new Intent(Search.this, Alert.class);
                    intent.putExtra("alert", again);
                    startActivityForResult(intent, 5);
                }

            } catch (JSONException e) {
                finishActivity(1);
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivityForResult(intent, 5);

            }

            finishActivity(1);
        }
    }


    /**
     * The game field initializers run before this constructor body, so the four assignments
     * replace them. Executing an frr posts to url2 with contex "friend", without a coin value, and
     * uses the friend-request messages.
     */
    class frr extends game {
        frr() {
            contex = "friend"; address = url2; sent = "درخواست دوستی فرستاده شد"; again = "قبلا در خواست دوستی دادی";
        }
    }


    /**
     * Posts the typed name to the search service and shows the first match on the card.
     */
    class serch extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Search.this, Login_progressbar.class);
            startActivityForResult(progld, 1);


        }

        @Override
        protected String doInBackground(String... argman) {

            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("name", name));
                // A failed request marks stop so the alert does not count as leaving. When
                // offline, stop is instead cleared and the progress screen closed before the
                // alert.
                json = jparser.makeHttpRequest(url, "POST", param);
                if (json == null) {
                    stop = "crrct";
                    Intent intent = new Intent(Search.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivityForResult(intent, 5);
                }

            } else {
                json = null;
                finishActivity(1);
                stop = "";
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivityForResult(intent, 5);
            }

            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown
            if (json == null) {
                finishActivity(1);
                return;
            }
            try {

                int t = json.getInt("t");
                // A t of 1 shows the card, clears the field and stores the first "serch" entry's
                // picture, username, level and win/draw/lose counts for later requests. Any other
                // t shows the not-found alert.
                if (t == 1) {
                    finishActivity(1);
                    stop = "";
                    editText.setText("");
                    relativeLayout.setVisibility(View.VISIBLE);
                    ss = json.getJSONArray("serch");
                    c = ss.getJSONObject(0);
                    picyou = c.getString("pic");
                    usernameyou = c.getString("username");
                    levelyou = c.getString("level");
                    win = c.getString("win");
                    draw = c.getString("draw");
                    lose = c.getString("lose");
                    textView.setText(c.getString("username"));
                    textView2.setText(c.getString("level"));
                    // A picture of "0", "boyframe" or the server's default picture address shows
                    // the bundled boyframe drawable, looked up by name. Any other value is loaded
                    // by Picasso with boyframe as the placeholder.
                    if (picyou.equals("0") || picyou.equals("http://game-server.example/uppic/defpic.png") || picyou.equals("boyframe")) {
                        circleImageView.setImageResource(getApplicationContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/boyframe", null, null));
                    } else {
                        Picasso.with(getApplicationContext()).load(picyou).placeholder(R.drawable.boyframe).into(circleImageView);
                    }

                } else {
                    finishActivity(1);
                    stop = "crrct";
                    editText.setText("");
                    Intent intent = new Intent(Search.this, Alert.class);
                    intent.putExtra("alert", "متاسفانه پیدا نشد");
                    startActivityForResult(intent, 5);


                }

            } catch (JSONException e) {
                finishActivity(1);
                stop = "crrct";
                Intent intent = new Intent(Search.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivityForResult(intent, 5);

            }

            finishActivity(1);
        }
    }
}
