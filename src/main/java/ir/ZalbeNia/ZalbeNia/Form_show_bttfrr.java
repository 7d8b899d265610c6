/*
 * Shows a friend or game request from another user, read from the launching intent, and lets the
 * player accept or reject it. Accepting a friend request runs frrreq, which posts both users'
 * details to the friend-list endpoint. Accepting a game request runs game, which posts to the
 * game-request endpoint, but when the stored "cntgm" count is 5 or more Show_freeplay is opened
 * first, and its result may lead to a rewarded video before the post. Both tasks show
 * Login_progressbar under request code 1, report the reply's "t" value through Alert and then
 * close the activity. The stop and br fields, set by clicks, keys and lifecycle callbacks, let
 * onPause and onResume decide whether the PlayAudio music stops or restarts and whether NotService
 * runs.
 */
package ir.ZalbeNia.ZalbeNia;

import android.Manifest;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Form_show_bttfrr extends AppCompatActivity {
    /**
     * Shared by both tasks: doInBackground stores the server reply here and onPostExecute reads it
     * on the main thread.
     */
    JSONObject json;
    public JSONParser jparser = new JSONParser();
    private String url = "https://game-server.example/addfrrlist.php";
    private String url2 = "https://game-server.example/addgamereq.php";
    Intent progld;
    SharedPreferences prefs;
    /**
     * Read by onPause and onResume. "" means the activity was left for no known reason; "crrct"
     * marks an in-app step such as a button, an Alert, or key 4 or 82; "power" marks screen off or
     * another app on top; "video" marks a return from the rewarded video. onResume clears it on
     * every call.
     */
    private String stop="";
    NetworkState isNetwork = new NetworkState();
    TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7;
    public Typeface tf;
    private String font, sender, picsender, usme, picme, levelme;
    private String contex, contexx;
    private String levelyou;
    private String reqvideo;
    private String reqcoin;
    /**
     * Counts onResume calls and is incremented at the end of each one. The "" branch restarts
     * music only from br>=1, and onPause hands over to NotService only from br>=2. For example,
     * the first resume takes br from 0 to 1 without restarting anything, and only the pause after
     * the second resume can start NotService. Some paths reset it to 0.
     */
    public int br=0;
    /**
     * Set to 1 once permissions are known to be granted and a video is about to be shown; onPause
     * then only stops the music. The video result sets it back to 0.
     */
    public int video;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_show_bttfrr);
        //hidden title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //hold screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // get preferences
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        font = prefs.getString("font", "Mj_Dimona.ttf");

        // font type
        tf = Typeface.createFromAsset(getAssets(), font);

        // font type
        textView1 = (TextView) findViewById(R.id.txt2bttfrr);
        textView1.setTypeface(tf);

        textView2 = (TextView) findViewById(R.id.txt4bttfrr);
        textView2.setTypeface(tf);

        textView3 = (TextView) findViewById(R.id.txt1popbttfrr);
        textView3.setTypeface(tf);

        textView4 = (TextView) findViewById(R.id.txt3bttfrr);
        textView4.setTypeface(tf);

        textView5 = (TextView) findViewById(R.id.textView5);
        textView5.setTypeface(tf);

        textView6 = (TextView) findViewById(R.id.bttyesbttfrr);
        textView6.setTypeface(tf);

        textView7 = (TextView) findViewById(R.id.bttnobttfrr);
        textView7.setTypeface(tf);

        // get intent
        Intent i = getIntent();
        // Extras from the caller: the requester's name, picture and level, plus contex. Any contex
        // other than "friend" gets the game label, but the yes button acts only on "friend" or
        // "game".
        sender = i.getStringExtra("sender");
        picsender = i.getStringExtra("senderpic");
        levelyou = i.getStringExtra("senderlvl");
        contex = i.getStringExtra("contex");

        // own user info from preferences
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        // The local player's own name, picture and level, sent with each request; each is an empty
        // string if never stored.
        usme = prefs.getString("username", "");
        picme = prefs.getString("picnet", "");
        levelme = prefs.getString("lvl", "");

        if(contex.equals("friend"))
            contexx="دوستی";
        else
            contexx="بازی";

        textView1.setText(sender);
        textView2.setText(contexx);
    }

    /**
     * From API 23 on (above LOLLIPOP_MR1), both coarse location and phone state must be granted.
     * If either is missing, it shows an Alert and requests both under code 123, leaving video as
     * it was, so the caller skips the video and onRequestPermissionsResult shows it after the
     * grant. Otherwise, or on older versions, it sets video to 1 and br to 0.
     */
    public void checkprimision(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {


            int resultlocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int resultphone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            if (resultlocation != PackageManager.PERMISSION_GRANTED | resultphone != PackageManager.PERMISSION_GRANTED) {
                // Marks the coming pause as in-app, so opening the Alert does not swap the music
                // for NotService.
                stop="crrct";
                Intent intent = new Intent(this,Alert.class);
                intent.putExtra("alert", "برای نمایش کلیپ های تبلیغاتی دسترسی های لازم را به برنامه بدهید");
                startActivity(intent);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 123);
            }
            else{
                video=1;
                br=0;
            }
        }
        else{
            video=1;
            br=0;
        }
    }

    //yes
    public void bttyesfrrbttclick(View v) {
        stop="crrct";
        // snd 0, the default, means sounds are on; each click player releases itself when it
        // finishes.
        int snd = prefs.getInt("snd", 0);
        if (snd == 0) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.click);
            player.setLooping(false);
            player.setVolume(100, 100);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }

        if(contex.equals("friend")){
            new frrreq().execute();
        }
        else if(contex.equals("game")) {
           // With cntgm (default 1) at 5 or more, the request waits for Show_freeplay's result
           // under code 2. For example, cntgm 4 posts at once, while cntgm 5 defers to
           // onActivityResult.
           if(prefs.getInt("cntgm",1)>=5){
               Intent intent = new Intent(this,Show_freeplay.class);
               startActivityForResult(intent, 2);
               }
           else
               new game().execute();
           }
        }

    public void bttnofrrbttclick(View v){
        stop="crrct";
        int snd = prefs.getInt("snd", 0);
        if (snd == 0) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.click);
            player.setLooping(false);
            player.setVolume(100, 100);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }

        // Rejecting only closes the screen and contacts no server.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 123 from checkprimision is handled. The video is shown only when exactly the
        // two requested permissions are both granted. Its code 3 matches the request code that
        // onActivityResult treats as the video result.
        if (requestCode == 123) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                DeveloperInterface.getInstance(this).showNewVideo(this, 3, null, null);
            }
        }
    }
        @Override
        protected void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);

            // Code 2 is Show_freeplay's result. reqvideo "yes" leads to a video; otherwise reqcoin
            // "yes" posts at once, with reqcoin sent as the coin flag; otherwise an Alert is shown
            // and nothing is posted.
            if (requestCode == 2 && resultCode == RESULT_OK) {
                reqvideo = data.getStringExtra("reqvideo");
                reqcoin = data.getStringExtra("reqcoin");
                if (reqvideo.equals("yes")) {
                    checkprimision();
                    //بدون دسترسی ها فیلم بعد از اجازه کاربر نشون داده میشه
                    if (video == 1) DeveloperInterface.getInstance(this).showNewVideo(this, 3, 75, 32);
                }
                else if (reqcoin.equals("yes")){
                    br=0;
                    new game().execute();
                }
                else{
                    stop="crrct";
                    Intent intent = new Intent(this,Alert.class);
                    intent.putExtra("alert", "سکه کافی نداری برای خرید سکه به فروشگاه مراجعه کن");
                    startActivity(intent);
                }
            }

        // Code 3 is the video's result. An award response of 0 shows an Alert and posts nothing;
        // any other value, including the -1 default, posts the game request. Both paths set stop
        // to "video", so the next onResume restarts the music.
        if(requestCode == 3){
            int t = data.getIntExtra("TAPSELL_DIRECT_AWARD_RESPONSE", -1);
            if (t == 0) {
                video=0;
                stop="video";
                br=0;
                Intent intent = new Intent(this,Alert.class);
                intent.putExtra("alert", "فیلم را تا پایان مشاهده نکردید");
                startActivity(intent);
            }
            else {
                video=0;
                stop="video";
                br=0;
                new game().execute();
            }
        }
    }

    /**
     * Posts both players' names, pictures and levels, plus contex and the coin flag, to url2. It
     * starts from the yes click, after a coin payment in Show_freeplay, or after a watched video.
     */
    class game extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Started for result code 1, so finishActivity(1) can close the progress screen from
            // any outcome.
            progld = new Intent(Form_show_bttfrr.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("usernameme", usme));
                param.add(new BasicNameValuePair("picme", picme));
                param.add(new BasicNameValuePair("levelme", levelme));
                param.add(new BasicNameValuePair("usernameyou", sender));
                param.add(new BasicNameValuePair("picyou", picsender));
                param.add(new BasicNameValuePair("levelyou", levelyou));
                param.add(new BasicNameValuePair("contex",contex));
                param.add(new BasicNameValuePair("coin",reqcoin));

                json = jparser.makeHttpRequest(url2, "POST", param);

            }
            else{
                // Offline: the request is not sent; the progress screen closes and a network Alert
                // opens.
                finishActivity(1);
                stop="crrct";
                Intent intent = new Intent(Form_show_bttfrr.this,Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);

            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            try {
                // no response when offline or the request failed
                int t = json != null ? json.getInt("t") : -1;

                // t 1 and t 0 each show their own Alert. Any other value, including -1 for no
                // reply, shows nothing but still closes.
                if (t == 1) {
                    finishActivity(1);
                    stop="crrct";
                    Intent intent = new Intent(Form_show_bttfrr.this, Alert.class);
                    intent.putExtra("alert", "با موفقیت به لیست بازی ها اضافه شد");
                    startActivity(intent);
                }
                if (t == 0){
                    finishActivity(1);
                    stop="crrct";
                    Intent intent = new Intent(Form_show_bttfrr.this, Alert.class);
                    intent.putExtra("alert", "قبلا در لیست ثبت شده است");
                    startActivity(intent);
                }
            } catch (JSONException e) {
                stop="crrct";
                Intent intent = new Intent(Form_show_bttfrr.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            // Every outcome reaches these lines, so the screen closes after one request.
            finishActivity(1);
            finish();
            }
        }
    /**
     * Same flow as game, but it posts to url without levels or the coin flag and starts only from
     * the yes click on a friend request.
     */
    class frrreq extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Form_show_bttfrr.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("usernameme", usme));
                param.add(new BasicNameValuePair("picme", picme));
                param.add(new BasicNameValuePair("usernameyou", sender));
                param.add(new BasicNameValuePair("picyou", picsender));
                param.add(new BasicNameValuePair("contex",contex));

                json = jparser.makeHttpRequest(url, "POST", param);

            }
            else{
                finishActivity(1);
                stop="crrct";
                Intent intent = new Intent(Form_show_bttfrr.this,Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            try {
                // no response when offline or the request failed
                int t = json != null ? json.getInt("t") : -1;

                if (t == 1) {
                    finishActivity(1);
                    stop="crrct";
                    Intent intent = new Intent(Form_show_bttfrr.this, Alert.class);
                    intent.putExtra("alert", "با موفقیت به لیست دوستان اضافه شد");
                    startActivity(intent);
                }
                if (t == 0){
                    finishActivity(1);
                    stop="crrct";
                    Intent intent = new Intent(Form_show_bttfrr.this, Alert.class);
                    intent.putExtra("alert", "قبلا در لیست ثبت شده است");
                    startActivity(intent);
                }
            } catch (JSONException e) {
                stop="crrct";
                Intent intent = new Intent(Form_show_bttfrr.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            finishActivity(1);
            finish();
            }
        }

    /**
     * Screen off or another app's activity on top stops PlayAudio and sets stop to "power", so
     * onResume restarts it. Screen state is checked per display on API 20 and later, and through
     * PowerManager before that. Otherwise, a pending video only stops the music, and an
     * unexplained pause (stop "") after at least two resumes swaps PlayAudio for NotService.
     */
    public void onPause() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            // One display reporting STATE_OFF is enough.
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);
                    stop="power";
                }
            }
        }
        else{
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }

        if (isApplicationSentToBackground(this)) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            stop="power";

        }
        else{
            if(video==1){
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
            }
            else if(stop.equals("")) {
                if(br>=2) {
                    Intent objIntent = new Intent(Form_show_bttfrr.this, PlayAudio.class);
                    stopService(objIntent);
                    Intent i = new Intent(Form_show_bttfrr.this, NotService.class);
                    startService(i);
                }
            }
        }
        super.onPause();
    }

    /**
     * After an unexplained return past the first resume, it restarts music if sounds are on and
     * stops NotService. After "power" or "video" it only restarts music, and after "crrct" it
     * restarts nothing. Then it counts the resume and clears stop, so the next pause counts as
     * unexplained unless something marks it.
     */
    public void onResume() {
        // prefs is set in onCreate, which runs before any onResume.
        int snd = prefs.getInt("snd", 0);

        if (stop.equals("")) {
            if(br>=1) {
                if(snd==0) {
                    Intent objIntent = new Intent(Form_show_bttfrr.this, PlayAudio.class);
                    startService(objIntent);
                }
                Intent i = new Intent(Form_show_bttfrr.this, NotService.class);
                stopService(i);
            }
        }
        if(stop.equals("power")) {
            if(snd==0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
        }
        else if(stop.equals("video")){
            if(snd==0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
        }
        br++;
        stop="";
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key codes 4 and 82 mark the next pause as in-app; any other key clears stop.
        stop = String.valueOf(event.getKeyCode());
        if(stop.equals("4") | stop.equals("82"))
            stop = "crrct";
        else
            stop="";

        return super.onKeyDown(keyCode, event);
    }

    /**
     * getRunningTasks(1) returns only the foremost task. The result is true when that task's top
     * activity belongs to another package; an empty list gives false.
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
}
