/*
 * Shows a gift screen with three ways to earn something: send an invitation by email or SMS that
 * carries the user's username, open a messenger channel once and then go on to Gift_code, or watch
 * a rewarded video that asks the server to credit coins. The video path runs through
 * checkprimision, then showNewVideo with request code 3, then onActivityResult, then the coinvideo
 * task. coinvideo keeps Login_progressbar open under request code 1 while it posts the username.
 * The fields stop and br are shared by every click handler and by onPause and onResume. Together
 * they decide whether the PlayAudio music service is stopped, restarted, or handed off to
 * NotService when the user leaves the screen.
 */
package ir.ZalbeNia.ZalbeNia;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Gift extends AppCompatActivity {

    ImageView cardView1, cardView2,cardView3,cardView4;
    public SharedPreferences shp;
    /**
     * br counts resumes since the last invite or channel click. Those clicks set it to 2, the
     * granted paths of checkprimision and every video result set it to 0, and onResume adds one,
     * so br >= 2 means a click has just sent the user to another app. video becomes 1 once
     * permissions allow a video, and the video result resets it to 0.
     */
    public int br = 0,video;
    /**
     * Records why the screen is about to pause: "crrct" for a move inside the app or a back or
     * menu key, "power" for screen off or the app in the background, "video" after a video result,
     * and empty otherwise. onResume reads it and then clears it.
     */
    public String stop = "";
    JSONObject json;
    /**
     * Endpoint that coinvideo posts the username to; its JSON reply carries the field t.
     */
    public String url="https://game-server.example/coinvideo.php";
    public  JSONParser jparser = new JSONParser();
    /**
     * Progress screen started for result under request code 1 and closed with finishActivity(1).
     */
    Intent progld;
    String username;
    NetworkState isNetwork = new NetworkState();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        cardView1 = (ImageView) findViewById(R.id.imginfrr1);
        cardView2 = (ImageView) findViewById(R.id.imginfrr2);
        cardView3 = (ImageView) findViewById(R.id.gcode);
        cardView4 = (ImageView) findViewById(R.id.clip);

        // Keys read from the setting preferences are giftshow, username, snd and telegrame; commit
        // writes giftshow synchronously.
        shp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt("giftshow", 1);
        editor.commit();
        // An empty default still yields a valid, empty username line in the invite text.
        username = shp.getString("username", "");

        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With br at 2 and stop still empty, the next onPause stops the music and starts
                // NotService while the mail app is in front, and onResume undoes both on return.
                br=2;
                // snd of 0 means sound is on; each click player releases itself when playback
                // completes.
                int snd = shp.getInt("snd",0);
                if (snd == 0) {
                    MediaPlayer player = MediaPlayer.create(Gift.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100,100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }

                Log.i("Send email", "");
                String[] TO = {""};
                String[] CC = {""};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setData(Uri.parse("mailto:"));
                // setType clears the data set just before it, so the intent is matched on the
                // text/plain type alone.
                emailIntent.setType("text/plain");


                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_CC, CC);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                // Invitation text that names the game and puts the lower-cased username on its own
                // line, joined with the system line separator.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "سلام"+ System.getProperty("line.separator")+
                        "یه بازی جدید اومده به اسم" + System.getProperty("line.separator")+
                        "Champion Names"+ System.getProperty("line.separator")+
                        "اسم و فامیل آنلاینه خیلی باحاله از بازار دانلودش کن تا بازی کنیم نام کاربری من اونجا"+
                        System.getProperty("line.separator")+ username.toLowerCase() +
                        System.getProperty("line.separator")+
                        "هستش اونجا نام کاربری منو وارد کن تا جایزتو بگیری" +
                        " زود بیا که منتظرتم");

                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    // "crrct" keeps onPause from treating the alert screen as leaving the app.
                    stop="crrct";
                    Intent intent6 = new Intent(Gift.this, Alert.class);
                    intent6.putExtra("alert", "متاسفانه پیام رسانی روی دسنگاه شما نصب نیست");
                    startActivity(intent6);

                }
            }
        });

        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                br=2;
                int snd = shp.getInt("snd",0);
                if (snd == 0) {
                    MediaPlayer player = MediaPlayer.create(Gift.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100,100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }

                Log.i("Send SMS","");
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("smsto:"));
                // setType again clears the smsto data, so the intent is resolved by the SMS
                // directory MIME type.
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address"  , new String (""));
                smsIntent.putExtra("sms_body", "سلام"+ System.getProperty("line.separator")+
                        "یه بازی جدید اومده به اسم" + System.getProperty("line.separator")+
                        "Champion Names"+ System.getProperty("line.separator")+
                         "اسم و فامیل آنلاینه خیلی باحاله از بازار دانلودش کن تا بازی کنیم نام کاربری من اونجا"+
                        System.getProperty("line.separator")+ username.toLowerCase() +
                        System.getProperty("line.separator")+
                        "هستش اونجا نام کاربری منو وارد کن تا جایزتو بگیری" + " زود بیا که منتظرتم");

                try {
                    startActivity(smsIntent);
                    Log.i("Finished sending SMS...", "");
                }


                catch (ActivityNotFoundException ex) {

                    stop="crrct";
                    Intent intent4 = new Intent(Gift.this, Alert.class);
                    intent4.putExtra("alert", "متاسفانه پیام رسانی روی دسنگاه شما نصب نیست");
                    startActivity(intent4);
                }
            }
        });

        cardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                br=2;
                int snd = shp.getInt("snd",0);
                if (snd == 0) {
                    MediaPlayer player = MediaPlayer.create(Gift.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100,100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }

                // telegrame stays 0 until the channel has been opened once; after that this card
                // leads to Gift_code instead.
                int telegrame = shp.getInt("telegrame",0);

                if(telegrame==0) {

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("tg://resolve?domain=example_channel"));
                        // Limiting the intent to this package makes startActivity throw when that
                        // app is missing, which the catch turns into an alert.
                        i.setPackage("org.telegram.messenger");
                        startActivity(i);
                    } catch (Exception e) {
                        stop = "crrct";
                        Intent intent = new Intent(Gift.this, Alert.class);
                        intent.putExtra("alert", "متاسفانه پیام رسان تلگرام روی دسنگاه شما نصب نیست");
                        startActivity(intent);
                        // the channel was not opened, so it does not count as visited
                        return;
                    }

                    // Written only after startActivity succeeded, because the catch returns early.
                    SharedPreferences.Editor editor = shp.edit();
                    editor.putInt("telegrame", 1);
                    editor.commit();
                }

                else {
                    // Marked "crrct" before moving to Gift_code so onPause does not hand the music
                    // off to NotService.
                    stop="crrct";
                    Intent i=new Intent(Gift.this,Gift_code.class);
                    startActivity(i);
                    finish();
                }
            }
        });


        cardView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other cards this one leaves br alone, because checkprimision resets
                // it.
                int snd = shp.getInt("snd",0);
                if (snd == 0) {
                    MediaPlayer player = MediaPlayer.create(Gift.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100,100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }


                // On API 22 and below, or when both permissions are already granted,
                // checkprimision sets video to 1 before the check below. Otherwise it only starts
                // the request.
                checkprimision();
                // without the permissions the grant callback shows the video
                if (video == 1) {
                    // Request code 3 is what onActivityResult matches to read the award result.
                    DeveloperInterface.getInstance(Gift.this).showNewVideo(Gift.this, 3, null, null);
                }
            }
        });



    }

    /**
     * Sets video to 1 and br to 0 when a video may be shown: always on API 22 and below, and on
     * newer versions only if coarse location and phone state are both granted. Otherwise it starts
     * an explanatory Alert and requests both permissions under code 123.
     */
    public void checkprimision() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            int resultCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int resultReadPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            if ((resultCoarseLocation == PackageManager.PERMISSION_GRANTED) && (resultReadPhoneState == PackageManager.PERMISSION_GRANTED)) {
                video=1;
                br=0;
            } else {
                stop="crrct";
                Intent intent = new Intent(Gift.this, Alert.class);
                intent.putExtra("alert", "برای نمایش کلیپ های تبلیغاتی دسترسی های لازم را به برنامه بدهید");
                startActivity(intent);

                // The order of this array sets the order of grantResults checked in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                        123
                );
            }
        } else {
            video=1;
            br=0;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {
            // Both results must be granted. The video then starts directly, without setting video
            // to 1.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                DeveloperInterface.getInstance(Gift.this).showNewVideo(Gift.this, 3, null, null);
            }
        }
    }


    /**
     * Android delivers this result before onResume, so the stop value "video" set here is what
     * onResume sees when it restarts the music.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 3){
            // -1 is returned when the extra is absent; any value other than 0, including -1, goes
            // on to the coin request.
            int t = data.getIntExtra("TAPSELL_DIRECT_AWARD_RESPONSE", -1);
            // 0 means the video was not watched to the end
            if (t == 0){
                video=0;
                stop="video";
                br=0;
                Intent intent=new Intent(Gift.this,Alert.class);
                intent.putExtra("alert" ,"فیلم را تا پایان مشاهده نکردید");
                startActivity(intent);
            }
            else {
                video=0;
                stop="video";
                br=0;
                new coinvideo().execute();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // "crrct" stops onPause from stopping the music, since the user stays inside the app.
        stop="crrct";
        Intent i = new Intent(Gift.this,MainActivity.class);
        startActivity(i);
        finish();
    }
    /**
     * Handles the music when the screen goes away. A display that is off or another app on top
     * stops PlayAudio and marks stop as "power". A running video only stops the music, and an
     * outside app opened by a click hands off to NotService.
     */
    @Override
    public void onPause() {

        // From API 20 every display is checked, and any display in the off state counts. Older
        // versions use PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Gift.this, PlayAudio.class);
                    stopService(objIntent);
                    stop="power";

                }
            }
        }
        else {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(Gift.this, PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }

        // Evaluated after the screen check. Background wins, then a video that may be playing, and
        // only then the click handoff, which needs an empty stop.
        if(isApplicationSentToBackground(Gift.this)) {
            Intent objIntent = new Intent(Gift.this, PlayAudio.class);
            stopService(objIntent);
            stop="power";

        }
        else if(video==1){
            Intent objIntent = new Intent(Gift.this, PlayAudio.class);
            stopService(objIntent);
        }

        else if (stop.equals("") && br>=2) {

            Intent objIntent = new Intent(Gift.this, PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(Gift.this, NotService.class);
            startService(i);
        }
        super.onPause();
    }

    /**
     * Restarts PlayAudio, when snd is 0, for the click case, "power" or "video", and only the
     * click case also stops NotService. Example: tap the SMS card, so br is 2 and stop is empty.
     * The messaging app opens and onPause starts NotService. On return this method restarts the
     * music, stops NotService, and br becomes 3.
     */
    @Override
    public void onResume() {

        int snd=shp.getInt("snd",0);
        if (stop.equals("") && br>=2) {
            if(snd==0) {
                Intent objIntent = new Intent(Gift.this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(Gift.this, NotService.class);
            stopService(i);
        }
        else if(stop.equals("power")){
            if(snd==0){
                Intent objIntent = new Intent(Gift.this,PlayAudio.class);
                startService(objIntent);
            }
        }
        else if(stop.equals("video")){
            if(snd==0){
                Intent objIntent = new Intent(Gift.this, PlayAudio.class);
                startService(objIntent);
            }
        }
        // Counting and clearing happen on every resume, so each pause starts from an empty reason.
        br++;
        stop="";

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key codes 4 and 82 are KEYCODE_BACK and KEYCODE_MENU; any other key clears stop.
        stop = String.valueOf(event.getKeyCode());
        if (stop.equals("4") || stop.equals("82"))
            stop = "crrct";
        else
            stop="";
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for one running task, the top one. It returns true only when that task's top activity
     * belongs to another package, and false when the list is empty.
     */
    public  boolean isApplicationSentToBackground(final Context context) {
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
     * Posts the username to url after a finished video and shows the result in an Alert. The
     * progress screen is opened in onPreExecute and closed by finishActivity(1) on every path.
     */
    class coinvideo extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Request code 1 is what each finishActivity(1) call targets.
            progld = new Intent(Gift.this,Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... argman) {
            // "crrct" makes the pause caused by the progress or alert screens skip the music
            // handoff.
            stop="crrct";
            json = null;
            // When offline, the progress screen closes at once and json stays null, so
            // onPostExecute only closes it again.
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The username is read from preferences at request time, not from the field set in
                // onCreate.
                param.add(new BasicNameValuePair("username", shp.getString("username", "")));

                json = jparser.makeHttpRequest(url, "POST", param);
                if (json == null) {
                    Intent intent = new Intent(Gift.this,Alert.class);
                    intent.putExtra("alert", "خطا در اتصال به شبکه");
                    startActivity(intent);
                }
            }
            else
            {
                Gift.this.finishActivity(1);
                Intent intent = new Intent(Gift.this,Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response when offline or when the request failed; the alert was already shown
            if (json == null) { Gift.this.finishActivity(1); return; }

            // optInt gives 0 when t is missing or not numeric, so such a reply ends in the network
            // alert.
            Intent intent=new Intent(Gift.this,Alert.class);
            // credited only when the server answers t 1, else the network alert
            if (json.optInt("t") == 1) {
                intent.putExtra("alert" ,"سکه به حساب شما واریز شد");
            } else {
                intent.putExtra("alert", "خطا در اتصال به شبکه");
            }
            startActivity(intent);
            // The progress screen closes after the alert has been started.
            Gift.this.finishActivity(1);
        }
    }


}
