/*
 * Shows a ranking list fetched from a server and lets the user pick another player's row, then
 * from a popup menu open that player's profile, start a message thread, or send a game or friend
 * request. Each server call runs in an AsyncTask that opens a progress activity under request code
 * 1, writes the shared response field in the background, and reads it back on the UI thread. A
 * game request may first pass through a free-play screen and a rewarded video, whose results come
 * back through onActivityResult. The stop string and the br counter, set throughout, decide in
 * onPause and onResume whether the music service is stopped or restarted and whether NotService is
 * started.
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
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Total_chart extends AppCompatActivity {
    // url for sever php file
    private static String url = "https://game.example/Tchart.php";
    /**
     * Message-thread endpoint, posted to by the msg task; url2 serves frr and url3 serves game.
     */
    private static String url1 = "https://game.example/MessageShowListAddItem.php";
    private static String url2 = "https://game.example/addalert.php";
    private static String url3 = "https://game.example/addgamealert.php";



    //List view and adapter
    private ListView listView1;
    /**
     * Holds one ChatMessagetchart per ranking row. Rows are later read back by position through
     * the code field.
     */
    private ChatArrayAdaptertchart chatArrayAdapter;
    CircleImageView profileImage;
    /**
     * code is the position of the last clicked row, which later callbacks and tasks read. video
     * becomes 1 once the ad video may be shown and returns to 0 after its result. ex becomes 1
     * once the user's own name is found in the ranking. br counts onResume calls since it was last
     * set to 0.
     */
    public int code,video,ex=0,br = 0;
    /**
     * Only stop is initialised here. It is "" by default, "crrct" when leaving for another screen
     * of this app or after the back or menu key, "power" when the screen is off or the app went to
     * the background, and "video" after the ad video result.
     */
    public String font,imgpro,levelme,levelyou,
            picme,picyou,usernameyou,reqcoin,reqvideo,stop = "";
    public TextView textView,textView2;
    public Typeface tf;
    JSONArray chartArray = null;
    /**
     * Shared by whichever task ran last: doInBackground stores the reply here and onPostExecute
     * reads it.
     */
    JSONObject response;
    JSONParser jparser = new JSONParser();
    NetworkState isNetwork = new NetworkState();
    Intent progressIntent;
    SharedPreferences prefs;
    public String usme;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_chart);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The stored font name falls back to a bundled asset when no setting exists.
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        font = prefs.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);

        profileImage = findViewById(R.id.crimgtchrtmain);
        textView = findViewById(R.id.txt2tchrtmain);
        textView.setTypeface(tf);
        textView2= findViewById(R.id.txt1tchrtmain);
        textView2.setTypeface(tf);
        listView1 = findViewById(R.id.gmlist1);

        chatArrayAdapter = new ChatArrayAdaptertchart(getApplicationContext(), R.layout.row_layoutchartmain);

        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Written with commit, so the value is stored synchronously before the list starts
        // loading.
        editor.putInt("exegameeshow", 1);
        editor.commit();
        usme  = prefs.getString("username", "");
        picme = prefs.getString("picnet", "");
        levelme = prefs.getString("lvl", "");
        imgpro = prefs.getString("picself", "");
        Uri imgprofile = Uri.parse(imgpro);
        // The profile picture is replaced only when a saved picture path exists; otherwise the
        // layout's image stays.
        if (!imgpro.isEmpty())
        {
            profileImage.setImageURI(imgprofile);
        }
        // The load starts at once. Its onPreExecute opens the progress activity, which pauses this
        // one.
        new loadusers().execute();
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A snd value of 0 means sounds are on; the same check gates the music in
                // onResume.
                int snd = prefs.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer player;
                    player = MediaPlayer.create(Total_chart.this, R.raw.click);
                    player.setLooping(false); // Set looping
                    player.setVolume(100, 100);
                    // Each click creates its own player, and this listener frees it once playback
                    // ends.
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                // Tapping the user's own row does nothing.
                if (!chatArrayAdapter.getItem(i).username.equals(usme))
                {
                    // Marks the pause caused by the popup as in-app navigation, so onPause leaves
                    // the music alone.
                    stop = "crrct";
                    // The position is kept because the popup's choice arrives later in
                    // onActivityResult.
                    code = i;
                    Intent intent = new Intent(Total_chart.this, Popup_menu.class);
                    intent.putExtra("username", chatArrayAdapter.getItem(i).username);
                    startActivityForResult(intent, 4);
                }

            }
        });
    }
    /**
     * Sets video to 1 when the ad video may play. Otherwise it shows an alert and asks for both
     * permissions; the grant is then handled in onRequestPermissionsResult.
     */
    public void checkprimision() {
        // Runtime permissions apply only above API 22; older systems allow the video at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int resultCoarseLocation = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int resultReadPhoneState = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);
            if ((resultCoarseLocation == PackageManager.PERMISSION_GRANTED)
                    && (resultReadPhoneState == PackageManager.PERMISSION_GRANTED)) {
                video = 1;
                br = 0;
            } else {
                stop = "crrct";

                Intent intent = new Intent(Total_chart.this, Alert.class);
                intent.putExtra("alert", "برای نمایش کلیپ های تبلیغاتی دسترسی های لازم را به برنامه بدهید");
                startActivity(intent);
                // Request code 123 is the one matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE
                        },
                        123
                );
            }
        } else {
            video = 1;
            br = 0;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {
            // Both results must be granted. The length check also rejects an interrupted request,
            // which delivers empty arrays.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                DeveloperInterface.getInstance(this).showNewVideo(this, 3, 75, 32);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the free-play screen started from the "gme" popup choice.
        if (requestCode == 2) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                reqvideo = data.getStringExtra("reqvideo");
                reqcoin = data.getStringExtra("reqcoin");
                // A video answer is checked before a coin answer, so "yes" for both plays the
                // video.
                if (reqvideo.equals("yes")) {
                    checkprimision();
                    // without the permissions, their grant shows the video
                    if (video == 1) {
                        DeveloperInterface.getInstance(this).showNewVideo(this, 3, 75, 32);
                    }

                } else if (reqcoin.equals("yes")) {
                    br = 0;
                    // A coin purchase sends the request straight away, with reqcoin posted as the
                    // coin parameter.
                    new game().execute();
                } else {
                    stop = "crrct";
                    Intent intent = new Intent(Total_chart.this, Alert.class);
                    intent.putExtra("alert", "سکه کافی نداری برای خرید سکه به فروشگاه مراجعه کن");
                    startActivity(intent);
                }
            }
        }
        // Request code 3 carries the video result. The default -1 is used when the extra is
        // missing, and only 0 counts as not watched, so -1 still sends the game request.
        if (requestCode == 3) {
            int t = data.getIntExtra(
                    "TAPSELL_DIRECT_AWARD_RESPONSE", -1);
            if (t == 0) {
                video = 0;
                // Setting "video" makes the next onResume restart the music.
                stop = "video";
                br = 0;
                Intent intent = new Intent(Total_chart.this, Alert.class);
                intent.putExtra("alert", "فیلم را تا پایان مشاهده نکردید");
                startActivity(intent);
            } else {
                video = 0;
                stop = "video";
                br = 0;
                new game().execute();
            }

        }
        // Request code 4 is the popup menu opened from a row click.
        if (requestCode == 4) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                stop = "crrct";
                String msgpop = data.getStringExtra("msgpop");
                if (msgpop.equals("prof")) {
                    br = 0;
                    Intent intent = new Intent(Total_chart.this, Profile.class);
                    // All profile extras come from the row saved in code.
                    intent.putExtra("usernameyou", chatArrayAdapter.getItem(code).username);
                    intent.putExtra("win", chatArrayAdapter.getItem(code).win);
                    intent.putExtra("draw", chatArrayAdapter.getItem(code).draw);
                    intent.putExtra("lose", chatArrayAdapter.getItem(code).lose);
                    intent.putExtra("profile", chatArrayAdapter.getItem(code).profile);
                    intent.putExtra("activity", "pop");
                    startActivity(intent);
                } else if (msgpop.equals("gme")) {
                    // The count defaults to 1. For example, a value of 4 sends the request
                    // directly, while 5 or more goes through the free-play screen first.
                    int cntgm = prefs.getInt("cntgm", 1);
                    if (cntgm >= 5) {
                        br = 0;
                        Intent intent = new Intent(Total_chart.this, Show_freeplay.class);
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

    }
    /**
     * Always returns true. The rank passed in is the 1-based position in the server list.
     */
    private boolean fill_data(String username,String level,String profile,String win,String draw,String lose,int rank){
        chatArrayAdapter.add(new ChatMessagetchart(username, level, profile, win, draw, lose,rank));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Marks the pause as in-app navigation, so the music is not stopped or handed off.
        stop = "crrct";
        Intent i = new Intent(Total_chart.this, MainActivity.class);
        startActivity(i);
        finish();
    }
    /**
     * Detects a screen-off or a switch to another app and records it as "power", so onResume knows
     * to restart the music.
     */
    @Override
    public void onPause() {
        // Display.getState exists from API 20 on; older systems fall back to PowerManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext()
                    .getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {

                // Any one display reporting off is enough.
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Total_chart.this, PlayAudio.class);
                    stopService(objIntent);
                    stop = "power";
                }
            }
        } else {
            PowerManager pm = (PowerManager) getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(Total_chart.this, PlayAudio.class);
                stopService(objIntent);
                stop = "power";
            }
        }
        // Leaving the app takes precedence over the video and idle cases below.
        if (isApplicationSentToBackground(Total_chart.this))
        {
            Intent objIntent = new Intent(Total_chart.this, PlayAudio.class);
            stopService(objIntent);
            stop = "power";
        }
        else if (video == 1 ) {
            Intent objIntent = new Intent(Total_chart.this, PlayAudio.class);
            stopService(objIntent);
        }
        else if (stop.equals("") && br >= 2) {
            Intent objIntent = new Intent(Total_chart.this, PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(Total_chart.this, NotService.class);
            startService(i);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The branches mirror onPause: "power" and "video" restart the music, and an unplanned
        // pause with br at least 2 also stops NotService.
        int snd = prefs.getInt("snd", 0);
        if (stop.equals("") && br >= 2) {
            if (snd == 0) {
                Intent objIntent = new Intent(Total_chart.this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(Total_chart.this, NotService.class);
            stopService(i);
        }
        else if (stop.equals("power")) {

            if (snd == 0) {
                Intent objIntent = new Intent(Total_chart.this, PlayAudio.class);
                startService(objIntent);
            }
        }
        else if (stop.equals("video")) {
            if (snd == 0) {
                Intent objIntent = new Intent(Total_chart.this, PlayAudio.class);
                startService(objIntent);
            }
        }
        // br grows and stop is cleared only after the checks, so a flag set before a pause affects
        // just this one resume. For example, a fresh activity resumes with br 0 and leaves it at
        // 1, then the next resume leaves 2; only after that does a pause with empty stop start
        // NotService.
        br++;
        stop = "";
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key codes 4 and 82 are the Android back and menu keys; any other key clears the flag.
        stop = String.valueOf(event.getKeyCode());
        if(stop.equals("4") || stop.equals("82"))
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
     * Compares the package of the top activity in the most recent task with this app's package. An
     * empty task list yields false.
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
     * Opens or creates a message thread with the player in the clicked row, then starts
     * Send_message.
     */
    class msg extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Request code 1 lets every later finishActivity(1) close this progress screen.
            progressIntent = new Intent(Total_chart.this, Login_progressbar.class);
            startActivityForResult(progressIntent,1);
        }
        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                picyou = chatArrayAdapter.getItem(code).profile;
                usernameyou = chatArrayAdapter.getItem(code).username;
                List<NameValuePair> param = new ArrayList<>();
                // The ID is the two usernames joined, for example "ali" and "reza" give "alireza".
                param.add(new BasicNameValuePair("ID", usme + usernameyou));
                param.add(new BasicNameValuePair("usernameme", usme));
                param.add(new BasicNameValuePair("usernameyou", usernameyou));
                param.add(new BasicNameValuePair("picme", picme));
                param.add(new BasicNameValuePair("picyou", picyou));
                response = jparser.makeHttpRequest(url1, "POST", param);
                if (response == null) {
                    stop = "crrct";
                    Intent intent = new Intent(Total_chart.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(intent);
                }
            }
            else {
                // Clearing response makes onPostExecute return early instead of reading a stale
                // reply.
                response = null;
                finishActivity(1);
                stop = "crrct";
                Intent intent = new Intent(Total_chart.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown
            if (response == null) {
                finishActivity(1);
                return;
            }
            try {
                stop = "crrct";

                // When t is 0, the thread ID comes from the first entry of the server's messageID
                // array; otherwise the locally joined ID is used.
                int t = response.getInt("t");
                if (t == 0) {
                    chartArray = response.getJSONArray("messageID");
                    JSONObject c = chartArray.getJSONObject(0);
                    Intent ii = new Intent(Total_chart.this, Send_message.class);
                    ii.putExtra("ID", c.getString("ID"));
                    ii.putExtra("usernameyou", chatArrayAdapter.getItem(code).username);
                    ii.putExtra("picyou", chatArrayAdapter.getItem(code).profile);
                    ii.putExtra("activity", "chart");
                    startActivity(ii);
                } else {
                    Intent ii = new Intent(Total_chart.this, Send_message.class);
                    ii.putExtra("ID", usme + chatArrayAdapter.getItem(code).username);
                    ii.putExtra("usernameyou", chatArrayAdapter.getItem(code).username);
                    ii.putExtra("picyou", chatArrayAdapter.getItem(code).profile);
                    ii.putExtra("activity", "chart");
                    startActivity(ii);
                }
            } catch (JSONException e) {
                Intent intent = new Intent(Total_chart.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            finishActivity(1);

        }
    }
    /**
     * Posts a request about the clicked player to address and reports the reply with the sent or
     * again alert text. contex selects the request kind and is posted along with it.
     */
    class game extends AsyncTask<String, String, String> {
        //درخواست بازی؛ frr همین رو با addalert.php برای دوستی میفرسته
        String contex = "game", address = url3, sent = "حالا باید منتظر حریفت باشی", again = "قبلا در خواست بازی دادی";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressIntent = new Intent(Total_chart.this, Login_progressbar.class);
            startActivityForResult(progressIntent,1);
        }
        @Override
        protected String doInBackground(String... argman) {
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                picyou = chatArrayAdapter.getItem(code).profile;
                usernameyou = chatArrayAdapter.getItem(code).username;
                levelyou = chatArrayAdapter.getItem(code).level;
                List<NameValuePair> param = new ArrayList<>();
                param.add(new BasicNameValuePair("usme", usme));
                param.add(new BasicNameValuePair("picme", picme));
                param.add(new BasicNameValuePair("levelme", levelme));
                param.add(new BasicNameValuePair("usernameyou", usernameyou));
                param.add(new BasicNameValuePair("picyou", picyou));
                param.add(new BasicNameValuePair("levelyou", levelyou));
                param.add(new BasicNameValuePair("contex", contex));
                // Only game requests carry the coin value.
                if (contex.equals("game")) param.add(new BasicNameValuePair("coin", reqcoin));
                response = jparser.makeHttpRequest(address, "POST", param);
                if (response == null) {
                    stop = "crrct";
                    Intent intent = new Intent(Total_chart.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(intent);
                }
            }
            else{
                response = null;
                finishActivity(1);
                stop = "crrct";
                Intent intent = new Intent(Total_chart.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown
            if (response == null) {
                finishActivity(1);
                return;
            }
            try {
                stop = "crrct";

                int t = response.getInt("t");
                // A t of 1 means the request was accepted; any other value shows the again text.
                if (t == 1) {
                    finishActivity(1);
                    Intent intent = new Intent(Total_chart.this, Alert.class);
                    intent.putExtra("alert", sent);
                    startActivity(intent);
                } else {
                    finishActivity(1);
                    Intent intent = new Intent(Total_chart.this, Alert.class);
                    intent.putExtra("alert", again);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                finishActivity(1);
                Intent intent = new Intent(Total_chart.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            finishActivity(1);
        }
    }
    /**
     * Java runs game's field initialisers before this constructor body, so these assignments
     * override them. A friend request therefore posts to url2 without a coin parameter.
     */
    class frr extends game {
        frr() {
            contex = "friend"; address = url2; sent = "درخواست دوستی فرستاده شد"; again = "قبلا در خواست دوستی دادی";
        }
    }
    /**
     * Fetches the ranking, fills the adapter, and shows the user's own rank above the list.
     */
    class loadusers extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressIntent = new Intent(Total_chart.this, Login_progressbar.class);
            startActivityForResult(progressIntent,1);
        }
        @Override
        protected String doInBackground(String... argman) {
            if(isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> params = new ArrayList<>();
                // A plain GET with no parameters.
                response = jparser.makeHttpRequest(url, "GET", params);
                if (response == null) {
                    stop = "crrct";
                    Intent intent = new Intent(Total_chart.this, Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(intent);
                }
            }
            else{
                finishActivity(1);
                stop = "crrct";
                Intent intent = new Intent(Total_chart.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown
            if (response == null) {
                finishActivity(1);
                return;
            }
            try {
                // Each entry needs username, level, pic, win, draw and lose fields; a missing one
                // ends in the catch alert.
                chartArray = response.getJSONArray("tchart");
                for (int i = 0; i < chartArray.length(); i++) {
                    JSONObject c = chartArray.getJSONObject(i);
                    // The own-name check runs before the ex check. For example, with the user at
                    // index 4, rows 0 to 3 write the placeholder, row 4 writes "5", and later rows
                    // leave it. If the name never appears, the placeholder remains.
                    if (usme.equals(c.getString("username")))
                    {
                        textView.setText(String.valueOf(i+1));
                        ex = 1;
                    }
                    if(ex == 0)
                    {
                        textView.setText("بین 30 نفر اول نیستید");
                    }

                    // The values "0", the server's default picture address and "boyframe" are all
                    // stored as "boyframe", so the adapter sees a single marker for no picture.
                    if (!c.getString("pic").equals("0") && !c.getString("pic").equals("http://game.example/uppic/defpic.png") && !c.getString("pic").equals("boyframe")) {
                        fill_data(c.getString("username"), c.getString("level"), c.getString("pic"), c.getString("win"),
                                c.getString("draw"), c.getString("lose"),i+1);
                    }
                    else{
                        fill_data(c.getString("username"), c.getString("level"), "boyframe", c.getString("win"),
                                c.getString("draw"), c.getString("lose"),i+1);
                    }
                    // Always-scroll transcript mode and the observer below both move the list to
                    // its last row whenever the data changes.
                    listView1.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    listView1.setAdapter(chatArrayAdapter);
                    chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            listView1.setSelection(chatArrayAdapter.getCount() - 1);
                        }
                    });
                }
            } catch (JSONException e) {
                stop = "crrct";
                Intent intent = new Intent(Total_chart.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            // Closes the progress screen on both the success and the JSON error paths.
            finishActivity(1);
        }
    }
}
