/*
 * Drives the main menu screen of a game app: onCreate reads the "setting" SharedPreferences, draws
 * the level pie chart, shows at most one first-run tap-target hint and wires the icons to other
 * screens. Two AsyncTasks post to a server: getup refreshes profile stats and pending alerts into
 * views and preferences, and game asks for a new match and opens Result_page. The fields stop and
 * br are shared by the key, click, pause and resume callbacks and decide whether the PlayAudio and
 * NotService services are stopped or started when the screen leaves or returns. Request codes tie
 * screens together: 1 is the progress screen both tasks open and close, 2 the free-play choice, 3
 * the video award, 4 the exit form and 5 an alert whose return clears stop.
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
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.tapsell.tapsellvideosdk.developer.DeveloperInterface;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled only from the Show_freeplay result under request code 2; game also sends reqcoin as
     * its coin parameter, so a match started straight from the play button sends the value from
     * the most recent such result, if any.
     */
    private String reqcoin,reqvideo;
    public SharedPreferences shp;
    /**
     * Counts onResume calls since it was last reset to 0, and the br >= 2 branches of onPause and
     * onResume only switch the music and notification services once it has reached 2. After a
     * reset the next resume raises it to 1 and the following one to 2, so the pause in between
     * does not toggle the services.
     */
    public int br=0;
    public Typeface tf;
    private String font;
    /**
     * cntgm holds the played-game count read when the play button is pressed and bumped by game;
     * seclvl is the white remainder of the 360-unit level ring.
     */
    public int cntgm,seclvl;
    /**
     * Intent for the Login_progressbar screen, started with request code 1 by both tasks so that
     * finishActivity(1) can close it from any path.
     */
    Intent progld;
    ImageView img1,img4,img6,img7,img9,img10,img8;
    CircleImageView img5;
    TextView txtusnme,txcoin,txscore,pmalert;
    private Animation bheart,milkshake,bttanim;

    /**
     * Response state shared between doInBackground and onPostExecute of both tasks; json is set to
     * null when offline so onPostExecute can return early.
     */
    public JSONParser jparser=new JSONParser();
    JSONObject json;
    JSONArray responseArray;
    JSONObject matchInfo;

    /**
     * Tutorial flags loaded from preferences in onCreate; a value of 0 makes that hint eligible,
     * and only the first 0 in the if-else chain is shown.
     */
    public int storeshow;
    public int giftshow;
    public int messhow;
    public int profileshow;
    public int chartshow;
    public int exegameeshow;
    public int gameeshow;
    public int settingshow;
    /**
     * firstlvl is the blue slice size out of 360; video becomes 1 once the ad video may be shown
     * and is cleared to 0 when the award result returns, and while it is 1 onPause only stops the
     * music.
     */
    public int firstlvl=0,video;

    private String url="https://server.example/selectalert.php";
    private String url2="https://server.example/addgame.php";
    private PieChartView chart;
    private PieChartData data;
    /**
     * Records why the activity is pausing: "" means no in-app cause, "crrct" and "crct" mark an
     * in-app navigation or the back and menu keys, "power" a screen-off or a switch to another
     * app, and "video" the return from an ad; onResume acts on it and then resets it to "".
     */
    private String stop="";

    /**
     * Label and center-circle options applied to the pie data in onCreate; only the center circle
     * is on, and it carries the level text.
     */
    private boolean hasLabels = false;
    private boolean  hasLabelsOutside = false;
    private boolean hasCenterCircle = true;
    private boolean hasLabelForSelected = false;
    NetworkState isNetwork=new NetworkState();
    List<SliceValue> sliceValues=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The font file name stored in preferences (default asset Mj_Dimona.ttf) is loaded once
        // into tf and applied to the text views, the prompts and the chart's center text.
        shp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);

        // A bazaarerr flag of 1 shows an alert and is committed back to 0 at once, so the alert
        // appears on one launch only.
        if(shp.getInt("bazaarerr",0) ==1) {
            Intent intent = new Intent(this, Alert.class);
            intent.putExtra("alert", "شما برنامه بازار را نصب کرده اید لطفا بازی را پاک کرده و مجددا نصب نمایید");
            startActivity(intent);
            SharedPreferences.Editor editor = shp.edit();
            editor.putInt("bazaarerr", 0);
            editor.commit();
        }
        img5=(CircleImageView) findViewById(R.id.cimg1);
        img1=(ImageView) findViewById(R.id.cimg2);
        img4=(ImageView) findViewById(R.id.flbtnset);
        img6=(ImageView)findViewById(R.id.flbtnstore);
        img7=(ImageView)findViewById(R.id.flbtngift);
        img8=(ImageView)findViewById(R.id.cimggamelistshow);
        img9=(ImageView)findViewById(R.id.giftcircle);
        img10=(ImageView)findViewById(R.id.mesmainicon);
        chart=(PieChartView)findViewById(R.id.chart);
        txtusnme=(TextView)findViewById(R.id.txtusernme);
        txtusnme.setTypeface(tf);
        txcoin=(TextView)findViewById(R.id.txtcntcin);
        txcoin.setTypeface(tf);
        txscore=(TextView)findViewById(R.id.txtscore);
        txscore.setTypeface(tf);
        pmalert=(TextView)findViewById(R.id.pmalert);
        pmalert.setTypeface(tf);
        /*--Animation--*/
        bheart = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.heartbeat);
        milkshake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.milkshake);
        bttanim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_animation);
        // milkshake starts on the gift icon immediately, while bttanim is replayed on whichever
        // icon is tapped.
        img9.startAnimation(milkshake);

        profileshow=shp.getInt("profileshow",0);
        chartshow=shp.getInt("chartshow",0);
        gameeshow=shp.getInt("gameeshow",0);
        exegameeshow=shp.getInt("exegameeshow",0);
        settingshow=shp.getInt("settingshow",0);
        storeshow=shp.getInt("storeshow",0);
        giftshow=shp.getInt("giftshow",0);
        messhow=shp.getInt("messhow",0);

        /*get from online*/
        new getup().execute();
        // While Coinuserform is still 0 in preferences that form opens on every launch; stop is
        // set first so the pause it causes is treated as in-app navigation.
        if(shp.getInt("Coinuserform",0)== 0)
        {
            stop="crrct";
            Intent frr=new Intent(MainActivity.this,Coinuserform.class);
            startActivity(frr);
        }
        // The chain shows only the first hint whose flag is 0, in the order profile picture,
        // chart, new game, settings, store, gift and messages. Nothing in this class changes those
        // flags, so the same hint reappears until its preference is set elsewhere.
        if(profileshow==0) {
            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                    .setTarget(findViewById(R.id.cimg1))
                    .setBackgroundColourFromRes(R.color.narenji)
                    .setPrimaryText("منو کاربری")
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryText("برای دیدن نام کاربری,ایمیل و آمارت بیا اینجا")
                    .setSecondaryTextTypeface(tf)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        // The hide callbacks are empty, so dismissing a hint records nothing here.
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {

                        }
                    })
                    .show();
        }else if(exegameeshow==0){
            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                    .setTarget(findViewById(R.id.chart))
                    .setBackgroundColourFromRes(R.color.narenji)
                    .setPrimaryText("رتبه های برتر")
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryText("برای دیدن رتبه های برتر بازی  بیا اینجا, برای دیدن پروفایل و گزینه های دیگه فقط کافیه کاربر مورد نظرتو لمس کنی")
                    .setSecondaryTextTypeface(tf)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {

                        }
                    })
                    .show();
        }else if(gameeshow==0){
            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                    .setTarget(findViewById(R.id.cimg2))
                    .setBackgroundColourFromRes(R.color.narenji)
                    .setPrimaryText("بازی جدید")
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryText("برای شروع یک بازی جدید اینجارو لمس کن")
                    .setSecondaryTextTypeface(tf)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {

                        }
                    })
                    .show();
        }else if(settingshow==0){
            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                    .setTarget(findViewById(R.id.flbtnset))
                    .setBackgroundColourFromRes(R.color.narenji)
                    .setPrimaryText("تنظیمات")
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryText("برای اضافه کردن اسم و فامیل و .. بیا اینجا")
                    .setSecondaryTextTypeface(tf)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {

                        }
                    })
                    .show();
        }else if(storeshow==0){
            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                    .setTarget(findViewById(R.id.flbtnstore))
                    .setBackgroundColourFromRes(R.color.narenji)
                    .setPrimaryText("فروشگاه")
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryText("برای خرید سکه بازی و ساخت آواتار بیا اینجا")
                    .setSecondaryTextTypeface(tf)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {

                        }
                    })
                    .show();
        }else if(giftshow==0){
            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                    .setTarget(findViewById(R.id.giftcircle))
                    .setBackgroundColourFromRes(R.color.narenji)
                    .setPrimaryText("هدیه")
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryText("برای وارد کردن کد هدیه و کلیپ های جایزه دار بیا اینجا")
                    .setSecondaryTextTypeface(tf)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {

                        }
                    })
                    .show();
        }else if(messhow==0){
            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                    .setTarget(findViewById(R.id.mesmainicon))
                    .setBackgroundColourFromRes(R.color.narenji)
                    .setPrimaryText("پیام ها")
                    .setPrimaryTextTypeface(tf)
                    .setSecondaryText("برای دیدن پیام هات بیا اینجا")
                    .setSecondaryTextTypeface(tf)
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {

                        }
                    })
                    .show();
        }
        // lvl defaults to "1" and becomes the chart's center text; picself holds a URI string for
        // the profile picture, and an empty value keeps the layout's default image.
        firstlvl=shp.getInt("firstlvl",0);
        String level=shp.getString("lvl", "1");
        String imgpro=shp.getString("picself","");
        Uri imgprofile = Uri.parse(imgpro);

        if(!imgpro.isEmpty()) {
            img5.setImageURI(imgprofile);
        }

        // The two slices sum to 360, so the blue part covers firstlvl/360 of the ring; for example
        // firstlvl 90 gives a blue slice of 90 and a white one of 270, a quarter filled. Nothing
        // clamps the value, so a firstlvl above 360 gives a negative seclvl.
        seclvl=360-firstlvl;
        // Rotation is fixed at 270 degrees and touch rotation is turned off below, so the blue arc
        // always starts from the same point.
        chart.setChartRotation(270, false);
        SliceValue sliceValue1 = new SliceValue(firstlvl, Color.BLUE);
        SliceValue sliceValue2 = new SliceValue(seclvl, Color.WHITE);
        sliceValues.add(sliceValue1);
        sliceValues.add(sliceValue2);

        data = new PieChartData(sliceValues);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);
        data.setCenterText1(level);
        data.setCenterText1FontSize(20);
        data.setCenterText1Typeface(tf);
        data.setCenterCircleColor(Color.WHITE);
        data.setSlicesSpacing(0);
        chart.setPieChartData(data);
        chart.setChartRotationEnabled(false);

        // Play button: after the click sound, the stored cntgm (default 1) picks the route. At 5
        // or more Show_freeplay opens under request code 2 and its answer is handled in
        // onActivityResult; below 5 a match is requested directly. For example cntgm 4 starts
        // game, while cntgm 5 opens the choice screen.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img1.startAnimation(bttanim);
                clcsnd();
                cntgm = shp.getInt("cntgm", 1);
                if(cntgm >= 5)
                {
                    Intent intent = new Intent(MainActivity.this, Show_freeplay.class);
                    startActivityForResult(intent, 2);
                    // Closes the progress screen if one started with request code 1 is still open.
                    finishActivity(1);
                }else{
                    // br is reset so the pauses caused by the progress and result screens do not
                    // switch the music services.
                    br=0;
                    new game().execute();
                }
            }
        });

        // Each navigation icon from here on plays its animation and the click sound, opens its
        // screen and finishes this activity; because clcsnd sets stop, the pause that follows
        // skips the service-switching branch of onPause.
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clcsnd();
                img4.startAnimation(bttanim);
                Intent i=new Intent(MainActivity.this,Setting.class);
                startActivity(i);
                finish();
            }
        });

        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clcsnd();
                img5.startAnimation(bttanim);
                Intent i=new Intent(MainActivity.this,Profile.class);
                i.putExtra("win","0");
                i.putExtra("draw","0");
                i.putExtra("lose","0");
                i.putExtra("usernameyou","0");
                i.putExtra("profile","0");
                i.putExtra("activity","Main");
                startActivity(i);
                finish();
            }
        });

        img6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clcsnd();
                img6.startAnimation(bttanim);
                Intent i=new Intent(MainActivity.this,Store.class);
                startActivity(i);
                finish();
            }
        });

        img7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img7.startAnimation(bttanim);
                clcsnd();
                Intent i=new Intent(MainActivity.this,Search.class);
                startActivity(i);
                finish();
            }
        });

        img8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img8.startAnimation(bttanim);
                clcsnd();
                Intent i=new Intent(MainActivity.this,Game_list_show.class);
                startActivity(i);
                finish();
            }
        });

        img9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img9.startAnimation(bttanim);
                clcsnd();
                Intent i=new Intent(MainActivity.this,Gift.class);
                startActivity(i);
                finish();
            }
        });

        img10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img10.startAnimation(bttanim);
                clcsnd();
                Intent i = new Intent(MainActivity.this, Message_list.class);
                i.putExtra("activity", "main");
                startActivity(i);
                finish();
            }
        });


        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chart.startAnimation(bttanim);
                clcsnd();
                Intent i=new Intent(MainActivity.this,Total_chart.class);
                startActivity(i);
                finish();
            }
        });
    }//on create

    /**
     * Plays the click sound only when the snd preference is 0, its default; each player releases
     * itself when it completes. stop is set to "crrct" even with sound off, and that is what marks
     * the coming pause as in-app navigation.
     */
    public void clcsnd() {
        int snd=shp.getInt("snd", 0);
        if(snd==0) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.click);
            player.setLooping(false); // Set looping
            player.setVolume(100, 100);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
        stop = "crrct";
    }

    /**
     * On API 23 and above both coarse location and phone state must already be granted for video
     * to become 1. Otherwise an alert opens and both permissions are requested with code 123,
     * leaving video unchanged, so onRequestPermissionsResult shows the video once they are
     * granted. Below API 23 there are no runtime permissions, so video is set directly.
     */
    public void checkprimision() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int resultCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Có 2 biến result cho 2 quyền cần xin
            int resultReadPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            // so sánh kết quả, nếu đã chấp nhận 2 quyền
            if (resultCoarseLocation == PackageManager.PERMISSION_GRANTED && resultReadPhoneState == PackageManager.PERMISSION_GRANTED) {
                video = 1;
                br = 0;
            } else {
                // Nếu một quyền không được chấp nhận, yêu cầu lại
                stop = "crrct";
                Intent intent = new Intent(this, Alert.class);
                intent.putExtra("alert", "برای نمایش کلیپ های تبلیغاتی دسترسی های لازم را به برنامه بدهید");
                startActivity(intent);

                ActivityCompat.requestPermissions(this, new String[]
                        {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 123);
            }
        } else {
            video = 1;
            br = 0;
        }
    }

    /**
     * Handles only code 123; the length check also rejects the empty result of a cancelled
     * request. When both permissions are granted the ad video is shown here, because
     * onActivityResult skipped it while video was not 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                DeveloperInterface developerInterface = DeveloperInterface.getInstance(this);
                developerInterface.showNewVideo(MainActivity.this, 3, 75, 32);
            }
        }
    }

    /**
     * Back does not close the screen: Exit_form opens under request code 4, and its result
     * decides.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MainActivity.this, Exit_form.class);
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Free-play choice: reqvideo "yes" takes the video route, otherwise reqcoin "yes" starts a
        // match, and any other answer shows the out-of-coins alert under code 5. equals is called
        // on reqvideo, and on reqcoin when reqvideo is not "yes", so those extras must be present.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            reqvideo = data.getStringExtra("reqvideo");
            reqcoin = data.getStringExtra("reqcoin");

            if (reqvideo.equals("yes")) {

                // checkprimision sets video at once when permissions are already granted, so the
                // check right after it sees the new value.
                checkprimision();
                //بدون دسترسی ها فیلم بعد از اجازه کاربر نشون داده میشه
                if (video == 1) {
                    DeveloperInterface developerInterface = DeveloperInterface.getInstance(this);
                    developerInterface.showNewVideo(MainActivity.this, 3, 75, 32);
                }

            } else if (reqcoin.equals("yes")) {
                br = 0;
                new game().execute();
            } else {
                stop = "crrct";
                Intent intent = new Intent(this, Alert.class);
                intent.putExtra("alert", "سکه کافی نداری برای خرید سکه به فروشگاه مراجعه کن");
                startActivityForResult(intent, 5);
            }
        }

        // Video award result: an extra of 0 shows an alert instead of starting a match, while any
        // other value, including -1 when the extra is missing, starts a match. Both paths clear
        // video and set stop to "video", so the following onResume restarts the music.
        if (requestCode == 3) {
            int t = data.getIntExtra("TAPSELL_DIRECT_AWARD_RESPONSE", -1);
            if (t == 0) {
                video = 0;
                stop = "video";
                br = 0;
                Intent intent = new Intent(MainActivity.this, Alert.class);
                intent.putExtra("alert", "فیلم را تا پایان مشاهده نکردید");
                startActivityForResult(intent, 5);
            } else {
                video = 0;
                stop = "video";
                br = 0;
                new game().execute();
            }
        }

        // Exit form: only an exit extra of "yes" closes the menu, after starting NotService and
        // stopping the music service; any other answer leaves the menu open.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                String t = data.getStringExtra("exit");
                if (t.equals("yes")) {
                    Intent i = new Intent(this, NotService.class);
                    startService(i);
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);
                    finish();
                }
            }
        }

        // Returning from an alert opened with code 5 clears stop before onResume runs, so onResume
        // can take its br-based branch.
        if (requestCode == 5) {
            stop = "";
        }
    }

    @Override
    public void onPause() {
        // Screen-off check: on API 20 and above any display in STATE_OFF counts, and before that
        // PowerManager.isScreenOn is used. Either way the music stops and stop becomes "power" so
        // that onResume restarts it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {

                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent); // stop player
                    stop = "power";
                }

            }
        }else{
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if(!pm.isScreenOn()) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent); // stop player
                stop = "power";
            }
        }

        // At most one of these cases applies: while video is 1 only the music stops; if another
        // package's activity is now on top the music stops and stop becomes "power"; otherwise,
        // with no in-app cause recorded and br at least 2, the music stops and NotService starts.
        if(video == 1)
        {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);

        }else if (isApplicationSentToBackground(this)) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent); // stop player
            stop="power";
        }else if(stop.equals("") && br >= 2) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);

            Intent i = new Intent(this,NotService.class);
            startService(i);
        }

        super.onPause();
    }
    /**
     * Mirrors onPause: with no recorded cause and br at least 2 it restarts the music when snd is
     * 0 and stops NotService, while "power" and "video" only restart the music. br is then
     * incremented and stop cleared, so each flag affects one resume only; a first launch with br 0
     * and stop "" skips every branch and leaves br at 1.
     */
    @Override
    public void onResume() {
        int snd=shp.getInt("snd", 0);
        if(stop.equals("") && br >= 2) {
            if(snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(this,NotService.class);
            stopService(i);

        }else if(stop.equals("power")){
            if(snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
        }else if(stop.equals("video"))
        {
            if(snd==0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
        }
        br++;
        stop = "";
        super.onResume();
    }

    /**
     * Stores the key code as text in stop: back (4) and menu (82) become "crct", so the pause they
     * cause counts as in-app, and any other key clears stop to "".
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        stop=String.valueOf(event.getKeyCode());
        if(stop.equals("4") || stop.equals("82")) stop="crct";
        else stop="";
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks only at the most recent task and returns true when its top activity belongs to another
     * package; an empty task list returns false.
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
 * Requests a new match: shows the progress screen, posts the player's username, network picture,
 * level and reqcoin to the addgame endpoint, then routes on the integer t in the reply.
 */
class game extends AsyncTask<String,String,String> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progld=new Intent(MainActivity.this,Login_progressbar.class);
        startActivityForResult(progld,1);
    }

    @Override
    protected String doInBackground(String... argman) {
        stop="crrct";
        // When offline, json is set to null so onPostExecute only closes the progress screen; the
        // progress screen is closed and the network alert is opened right here instead.
        if(isNetwork.isNetworkConnected(getApplicationContext()) ) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("username",shp.getString("username","")));
            param.add(new BasicNameValuePair("pic",shp.getString("picnet","")));
            param.add(new BasicNameValuePair("level",shp.getString("lvl","")));
            param.add(new BasicNameValuePair("coin",reqcoin));
            json = jparser.makeHttpRequest(url2, "POST", param);
        }else{
            json = null;
            finishActivity(1);
            Intent intent=new Intent(MainActivity.this,Alert.class);
            intent.putExtra("alert","خطا در اتصال به شبکه");
            startActivity(intent);
        }
        return null;
    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // no response: offline (the error alert was already shown) or the request failed
        if (json == null) {
            finishActivity(1);
            return;
        }
        try {
            stop="crrct";
            int t=json.getInt("t");
            // t of 2 means the server returned an opponent: the first addgame entry supplies the
            // ID, opponent name, level, picture and IDG for Result_page, with n set to "2". Any t
            // other than 1 or 2 opens nothing.
            if(t==2) {
                responseArray = json.getJSONArray("addgame");
                matchInfo = responseArray.getJSONObject(0);
                String ID=matchInfo.getString("ID");
                // cntgm still holds the count read when the play button was pressed; it is
                // incremented and committed before leaving, so 4 becomes 5 and the next press goes
                // to Show_freeplay.
                cntgm = cntgm + 1;
                SharedPreferences.Editor editor = shp.edit();
                editor.putInt("cntgm", cntgm);
                editor.commit();

                Intent i = new Intent(MainActivity.this, Result_page.class);
                i.putExtra("ID", ID);
                i.putExtra("nameyou", matchInfo.getString("playerone"));
                i.putExtra("lvl", matchInfo.getString("lvlone"));
                i.putExtra("pic", matchInfo.getString("picone"));
                i.putExtra("IDG", matchInfo.getString("IDG"));
                i.putExtra("n", "2");        //vaghti n= 2 bashad
                i.putExtra("finflg", "0");   //ma dar halate play hastim anra nasheshn bedahim
                i.putExtra("activity","two");
                startActivity(i);
                finish();
            }
            // t of 1 comes with no opponent row: Result_page gets the player's own username as ID,
            // a fixed opponent name, level "0", a default picture URL, IDG "0" and n "1".
            if(t==1) {
                cntgm = cntgm + 1;
                SharedPreferences.Editor editor = shp.edit();
                editor.putInt("cntgm", cntgm);
                editor.commit();

                Intent i = new Intent(MainActivity.this, Result_page.class);
                i.putExtra("ID", shp.getString("username",""));
                i.putExtra("nameyou", "حریف شانسی");
                i.putExtra("lvl", "0");
                i.putExtra("pic", "http://server.example/uppic/defpic.png");
                i.putExtra("IDG", "0");
                i.putExtra("n", "1");        //vaghti n= 1 bashad
                i.putExtra("finflg", "0");   //ma dar halate play hastim anra nasheshn bedahim
                i.putExtra("activity","one");
                startActivity(i);
                finish();
            }

        } catch (JSONException e) {
            // A missing key or a wrong type in the reply closes the progress screen and shows the
            // same network alert as the offline path.
            finishActivity(1);
            Intent intent=new Intent(MainActivity.this,Alert.class);
            intent.putExtra("alert","خطا در اتصال به شبکه");
            startActivity(intent);
        }
        // Closes the progress screen after either match route, after an unknown t, and after a
        // caught parse error.
        finishActivity(1);
    }
}


    /**
     * Refreshes the profile: posts the username to the selectalert endpoint, fills the name, coin
     * and score views, copies the profile row into preferences and opens a Form_show_bttfrr screen
     * for each alert that has a sender.
     */
    class getup extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld=new Intent(MainActivity.this,Login_progressbar.class);
            startActivityForResult(progld,1);
        }

        @Override
        protected String doInBackground(String... argman) {
            if(isNetwork.isNetworkConnected(getApplicationContext())) {

                // shp is reloaded from the same "setting" file on the worker thread before the
                // username is read.
                shp = getSharedPreferences("setting", Context.MODE_PRIVATE);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("username", shp.getString("username","")));
                json = jparser.makeHttpRequest(url, "POST", param);
            }else{
                json = null;
                finishActivity(1);
                Intent intent=new Intent(MainActivity.this,Alert.class);
                intent.putExtra("alert","خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // no response: offline (the error alert was already shown) or the request failed
            if (json == null) {
                finishActivity(1);
                return;
            }
            try {
                responseArray = json.getJSONArray("profile");
                JSONObject c = responseArray.getJSONObject(0);
                String lvl=c.getString("level");
                String score=c.getString("score");
                String pic=c.getString("pic");
                String win=c.getString("win");
                String draw=c.getString("draw");
                String lose=c.getString("lose");
                String coin=c.getString("coin");
                // These locals shadow the fields of the same names, so only preferences change
                // here; the chart and the cntgm field keep the values loaded in onCreate.
                int cntgm=c.getInt("cgame");
                int firstlvl=c.getInt("firstlvl");

                txtusnme.setText(shp.getString("username",""));
                txcoin.setText(c.getString("coin").toString()+" سکه");
                txscore.setText(c.getString("score").toString()+" امتیاز");
                shp = getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shp.edit();
                // A msg of "1" reveals the message badge; any other value leaves its visibility as
                // it is.
                if(c.getString("msg").equals("1")) {
                    pmalert.setVisibility(View.VISIBLE);
                }
                editor.putString("lvl",lvl);
                editor.putString("score",score);
                editor.putString("picnet",pic);
                editor.putString("win",win);
                editor.putString("draw",draw);
                editor.putString("lose",lose);
                editor.putString("coin",coin);
                editor.putInt("cntgm",cntgm);
                editor.putInt("firstlvl",firstlvl);
                // commit is reached only if every profile key parsed, so a JSONException before it
                // leaves preferences unchanged; one inside the alert loop stops the loop after the
                // alerts already opened.
                editor.commit();

                //alertlist
                responseArray = json.getJSONArray("alertslct");
                // Each alert entry with a non-empty sender starts its own Form_show_bttfrr and,
                // with sound on, its own alert sound, while entries with an empty sender are
                // skipped; stop is set so these screens count as in-app navigation.
                for(int i = 0 ;i < responseArray.length() ;i++)
                {
                    int alrt=0;
                    JSONObject cc = responseArray.getJSONObject(i);
                    if(!cc.getString("sender").isEmpty()) {
                        stop="crrct";
                        Intent intent = new Intent(MainActivity.this, Form_show_bttfrr.class);
                        intent.putExtra("sender", cc.getString("sender"));
                        intent.putExtra("senderpic", cc.getString("senderpic"));
                        intent.putExtra("contex", cc.getString("contex"));
                        intent.putExtra("senderlvl", cc.getString("senderlvl"));
                        startActivity(intent);
                        alrt=1;
                    }
                    if(alrt == 1) {
                        int snd = shp.getInt("snd", 0);
                        if(snd ==0) {
                            MediaPlayer player = MediaPlayer.create(MainActivity.this, R.raw.alert);
                            player.setLooping(false); // Set looping
                            player.setVolume(100, 100);
                            player.setOnCompletionListener(MediaPlayer::release);
                            player.start();
                        }
                    }
                    //end alert
                }
            } catch (JSONException e) {
            }
            // Closes the progress screen after success or after a JSONException, which is caught
            // and ignored.
            finishActivity(1);
        }
    }
}
