/*
 * Shows a player's profile (avatar, name, email and a pie chart of win, draw and lose counts),
 * either for another user whose data arrives as Intent extras when the "activity" extra is "pop"
 * or "serch", or for the local user read from the "setting" SharedPreferences. onCreate builds
 * everything once and keeps the "activity" extra in origin, which onBackPressed later uses to pick
 * the exit route. The lifecycle hooks share stopReason and resumeCount to decide when to stop or
 * restart the PlayAudio service and when to start or stop NotService. onKeyDown and onBackPressed
 * mark a deliberate exit with "crrct", onPause marks screen-off or backgrounding with "power", and
 * onResume acts on the mark and then clears it.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class Profile extends AppCompatActivity {

    private PieChartView pieChart;
    private PieChartData pieData;
    CircleImageView avatar;
    TextView nameText, emailText, infoLabel1, infoLabel2, infoLabel3, infoLabel4;
    public String fontName;
    public Typeface typeface;
    LinearLayout chartLayout;
    SharedPreferences prefs;
    public String origin;
    RelativeLayout emptyLayout;
    /**
     * Empty means no known reason for the next pause; "crrct" is set by onBackPressed and by
     * onKeyDown for key codes 4 and 82, and "power" is set by onPause when the screen is off or
     * another package is on top.
     */
    public String stopReason = "";
    /**
     * Chart options applied to pieData in both branches of onCreate: labels drawn inside the
     * slices for every slice, with no centre hole.
     */
    private boolean hasLabels = true;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasLabelForSelected = false;
    /**
     * Filled only in onCreate, with at most one slice per non-zero count, appended in the fixed
     * order draw, lose, win.
     */
    List<SliceValue> sliceValues = new ArrayList<>();
    /**
     * Counts onResume calls, so the first resume after creation (count 0) never starts or stops
     * any service unless stopReason is "power".
     */
    public int resumeCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Full screen, screen kept on and portrait locked, the same window setup the sign-up
        // screen uses.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        fontName = prefs.getString("font", "Mj_Dimona.ttf");
        // The font file name comes from preferences, defaulting to Mj_Dimona.ttf, and is loaded
        // from the app's assets; every text view below shares this one Typeface.
        typeface = Typeface.createFromAsset(getAssets(), fontName);
        avatar = (CircleImageView) findViewById(R.id.userprofile);
        pieChart = (PieChartView) findViewById(R.id.chart_cntprof);
        emailText = (TextView) findViewById(R.id.userprofilegmail);
        emailText.setTypeface(typeface);
        nameText = (TextView) findViewById(R.id.userprofilename);
        nameText.setTypeface(typeface);
        infoLabel1 = (TextView) findViewById(R.id.textView2);
        infoLabel1.setTypeface(typeface);
        infoLabel2 = (TextView) findViewById(R.id.textView3);
        infoLabel2.setTypeface(typeface);
        infoLabel3 = (TextView) findViewById(R.id.textView4);
        infoLabel3.setTypeface(typeface);
        infoLabel4 = (TextView) findViewById(R.id.textView);
        infoLabel4.setTypeface(typeface);
        chartLayout = (LinearLayout) findViewById(R.id.rlchart);
        emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout12);
        // Callers are expected to pass the "activity" extra, because origin is dereferenced right
        // below and again in onBackPressed.
        origin = getIntent().getStringExtra("activity");

        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Records in preferences that the profile screen has been opened; commit writes
        // synchronously before the screen is filled.
        editor.putInt("profileshow", 1);
        editor.commit();


        if (origin.equals("pop") || origin.equals("serch")) {
            Intent intent = getIntent();
            String win = intent.getStringExtra("win");
            String draw = intent.getStringExtra("draw");
            String lose = intent.getStringExtra("lose");
            // Holds a picture address or one of the marker values tested below.
            String profile = intent.getStringExtra("profile");
            // Another user's email is not shown, so only the name is filled.
            emailText.setVisibility(View.GONE);
            nameText.setText(intent.getStringExtra("usernameyou"));
            // A real picture address is loaded asynchronously by Picasso, showing the bundled
            // boyframe image until it arrives; "0", the server's default-picture address and
            // "boyframe" all skip the network and use the bundled image directly.
            if (!profile.equals("0") && !profile.equals("http://server.example/uppic/defpic.png") && !profile.equals("boyframe")) {
                Picasso.with(getApplicationContext()).load(profile).placeholder(R.drawable.boyframe).into(avatar);
            } else {
                // Looks the drawable up by name at run time through getIdentifier rather than
                // through an R constant.
                avatar.setImageResource(getApplicationContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/" + "boyframe", null, null));
            }
            // The eight branches cover every zero/non-zero combination of the three counts, so
            // only non-zero counts become slices. Counts are compared as text, so "00" would count
            // as non-zero, and Integer.parseInt throws on text that is not a number. Example: win
            // "3", draw "0", lose "2" takes the win-and-lose branch and gives a red slice of 2 and
            // a green slice of 3.
            if (win.equals("0") && draw.equals("0") && lose.equals("0")) {
                // With no games at all, the chart area is hidden and the empty-state layout shown;
                // pieData is still built below from the empty list.
                chartLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (!win.equals("0") && draw.equals("0") && lose.equals("0")) {
                SliceValue sliceValue1 = new SliceValue(Integer.parseInt(win), 0xFF00ff00);
                sliceValues.add(sliceValue1);
            } else if (win.equals("0") && !draw.equals("0") && lose.equals("0")) {
                SliceValue sliceValue2 = new SliceValue(Integer.parseInt(draw), 0xffffff00);
                sliceValues.add(sliceValue2);
            } else if (win.equals("0") && draw.equals("0") && !lose.equals("0")) {
                SliceValue sliceValue3 = new SliceValue(Integer.parseInt(lose), 0xffff0000);
                sliceValues.add(sliceValue3);
            } else if (!win.equals("0") && !draw.equals("0") && lose.equals("0")) {
                // Each outcome keeps its colour in every branch: draw 0xffffff00, lose 0xffff0000,
                // win 0xFF00ff00.
                SliceValue sliceValue1 = new SliceValue(Integer.parseInt(draw), 0xffffff00);
                SliceValue sliceValue3 = new SliceValue(Integer.parseInt(win), 0xFF00ff00);
                sliceValues.add(sliceValue1);
                sliceValues.add(sliceValue3);
            } else if (!win.equals("0") && draw.equals("0") && !lose.equals("0")) {
                SliceValue sliceValue2 = new SliceValue(Integer.parseInt(lose), 0xffff0000);
                SliceValue sliceValue3 = new SliceValue(Integer.parseInt(win), 0xFF00ff00);
                sliceValues.add(sliceValue2);
                sliceValues.add(sliceValue3);
            } else if (win.equals("0") && !draw.equals("0") && !lose.equals("0")) {
                SliceValue sliceValue1 = new SliceValue(Integer.parseInt(draw), 0xffffff00);
                SliceValue sliceValue2 = new SliceValue(Integer.parseInt(lose), 0xffff0000);
                sliceValues.add(sliceValue1);
                sliceValues.add(sliceValue2);
            } else if (!win.equals("0") && !draw.equals("0") && !lose.equals("0")) {
                // Example: draw 5, lose 1, win 2 adds three slices in that order, and the chart
                // sizes them in proportion to the values, 5, 1 and 2 out of 8.
                SliceValue sliceValue1 = new SliceValue(Integer.parseInt(draw), 0xffffff00);
                SliceValue sliceValue2 = new SliceValue(Integer.parseInt(lose), 0xffff0000);
                SliceValue sliceValue3 = new SliceValue(Integer.parseInt(win), 0xFF00ff00);
                sliceValues.add(sliceValue1);
                sliceValues.add(sliceValue2);
                sliceValues.add(sliceValue3);
            }
            pieData = new PieChartData(sliceValues);
            pieData.setHasLabels(hasLabels);
            pieData.setHasLabelsOnlyForSelected(hasLabelForSelected);
            pieData.setHasLabelsOutside(hasLabelsOutside);
            pieData.setHasCenterCircle(hasCenterCircle);
            // A gap of 1 separates slices, and rotation is turned off below so the chart cannot be
            // spun by touch.
            pieData.setSlicesSpacing(1);
            pieChart.setPieChartData(pieData);
            pieChart.setChartRotationEnabled(false);
        } else {

            // The local picture is stored as a URI string; when it is empty the avatar keeps the
            // image set in the layout.
            String imgpro = prefs.getString("picself", "");
            Uri imgprofile = Uri.parse(imgpro);
            if (!imgpro.isEmpty()) {
                avatar.setImageURI(imgprofile);
            }
            nameText.setText(String.valueOf(prefs.getString("username", "")));
            emailText.setText(String.valueOf(prefs.getString("gmail", "")));
            // Stored counts default to "0", so a user with no saved results falls into the
            // empty-chart branch.
            String win = prefs.getString("win", "0");
            String draw = prefs.getString("draw", "0");
            String lose = prefs.getString("lose", "0");
            // Same colour and ordering rules as the branch above, applied to the stored counts.
            if (win.equals("0") && draw.equals("0") && lose.equals("0")) {
                chartLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (!win.equals("0") && draw.equals("0") && lose.equals("0")) {
                SliceValue sliceValue1 = new SliceValue(Integer.parseInt(win), 0xFF00ff00);
                sliceValues.add(sliceValue1);
            } else if (win.equals("0") && !draw.equals("0") && lose.equals("0")) {
                SliceValue sliceValue2 = new SliceValue(Integer.parseInt(draw), 0xffffff00);
                sliceValues.add(sliceValue2);
            } else if (win.equals("0") && draw.equals("0") && !lose.equals("0")) {
                SliceValue sliceValue3 = new SliceValue(Integer.parseInt(lose), 0xffff0000);
                sliceValues.add(sliceValue3);
            } else if (!win.equals("0") && !draw.equals("0") && lose.equals("0")) {
                SliceValue sliceValue1 = new SliceValue(Integer.parseInt(draw), 0xffffff00);
                SliceValue sliceValue3 = new SliceValue(Integer.parseInt(win), 0xFF00ff00);
                sliceValues.add(sliceValue1);
                sliceValues.add(sliceValue3);
            } else if (!win.equals("0") && draw.equals("0") && !lose.equals("0")) {
                SliceValue sliceValue2 = new SliceValue(Integer.parseInt(lose), 0xffff0000);
                SliceValue sliceValue3 = new SliceValue(Integer.parseInt(win), 0xFF00ff00);
                sliceValues.add(sliceValue2);
                sliceValues.add(sliceValue3);
            } else if (win.equals("0") && !draw.equals("0") && !lose.equals("0")) {
                SliceValue sliceValue1 = new SliceValue(Integer.parseInt(draw), 0xffffff00);
                SliceValue sliceValue2 = new SliceValue(Integer.parseInt(lose), 0xffff0000);
                sliceValues.add(sliceValue1);
                sliceValues.add(sliceValue2);
            } else if (!win.equals("0") && !draw.equals("0") && !lose.equals("0")) {
                SliceValue sliceValue1 = new SliceValue(Integer.parseInt(draw), 0xffffff00);
                SliceValue sliceValue2 = new SliceValue(Integer.parseInt(lose), 0xffff0000);
                SliceValue sliceValue3 = new SliceValue(Integer.parseInt(win), 0xFF00ff00);
                sliceValues.add(sliceValue1);
                sliceValues.add(sliceValue2);
                sliceValues.add(sliceValue3);
            }
            pieData = new PieChartData(sliceValues);
            pieData.setHasLabels(hasLabels);
            pieData.setHasLabelsOnlyForSelected(hasLabelForSelected);
            pieData.setHasLabelsOutside(hasLabelsOutside);
            pieData.setHasCenterCircle(hasCenterCircle);
            pieData.setSlicesSpacing(1);
            pieChart.setPieChartData(pieData);
            pieChart.setChartRotationEnabled(false);

        }
    }

    @Override
    public void onBackPressed() {
        // Marks the exit as deliberate so the following onPause neither stops the music for a
        // "power" reason nor starts NotService.
        stopReason = "crrct";
        // When opened from "pop" or "serch" the screen just closes and returns to its caller; from
        // anywhere else it opens MainActivity before closing.
        if (origin.equals("pop")) {
            finish();
        } else if (origin.equals("serch")) {
            finish();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onPause() {
        // On API 20 and later every display's state is checked, and any display that is off stops
        // PlayAudio; older versions ask PowerManager whether the screen is on. Both record "power"
        // so onResume restarts the music.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this,
                            PlayAudio.class);
                    stopService(objIntent);
                    stopReason = "power";
                }
            }
        } else {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(this,
                        PlayAudio.class);
                stopService(objIntent);
                stopReason = "power";
            }
        }
        // If another package's activity is on top, the music stops and "power" is set. Otherwise a
        // pause with no recorded reason, after at least one resume, stops the music and starts
        // NotService, which onResume stops again.
        if (isApplicationSentToBackground(this)) {
            Intent objIntent = new Intent(this,
                    PlayAudio.class);
            stopService(objIntent);
            stopReason = "power";
        } else if (stopReason.equals("") && resumeCount >= 1) {
            Intent objIntent = new Intent(this,
                    PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(this,
                    NotService.class);
            startService(i);
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        // Music is started only when "snd" is 0.
        final int snd = prefs.getInt("snd", 0);
        // Coming back from an unmarked pause: the music restarts when sound is on, and NotService,
        // started by onPause in that same case, is stopped.
        if (stopReason.equals("") && resumeCount >= 1) {
            if(snd==0) {
                Intent objIntent = new Intent(this,
                        PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(this,
                    NotService.class);
            stopService(i);
        } else if (stopReason.equals("power") && snd == 0) {
            Intent objIntent = new Intent(this,
                    PlayAudio.class);
            startService(objIntent);
        }
        resumeCount++;
        // Clearing the mark after each resume means each pause starts unmarked unless a key press
        // or back press sets it again.
        stopReason = "";
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 82 mark the exit as "crrct"; any other key clears the mark. Example: a
        // key with code 24 sets stopReason to "".
        stopReason = String.valueOf(event.getKeyCode());
        if (stopReason.equals("4") || stopReason.equals("82")) {
            stopReason = "crrct";
        } else {
            stopReason = "";
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks ActivityManager for the single most recent task and reports true only when its top
     * activity belongs to a different package; an empty task list gives false.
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
