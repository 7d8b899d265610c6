/*
 * Shows a static information screen. On creation, eight text views get the bundled Mj_Dimona.ttf
 * font, and the "infoshow" preference is set to 1 to record that the screen was seen. The
 * lifecycle and key handling share the stop and br fields as Gift_code does. They stop the
 * PlayAudio music service when the screen goes off or the app leaves the foreground, switch to
 * NotService for other unmarked pauses, and restore the music on resume when "snd" is 0.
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
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

public class Info extends AppCompatActivity {

	TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8;
	SharedPreferences shp;
	public Typeface tf;
	/**
	 * br counts resumes. Audio switching is only done once it is at least 1.
	 */
	public int br = 0;
	/**
	 * stop holds "crrct" for navigation, "power" for screen off or background, or empty.
	 */
	public String stop = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		//To full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The font here is fixed rather than read from the "font" preference.
		tf = Typeface.createFromAsset(this.getAssets(), "Mj_Dimona.ttf");
		textView1 = (TextView) findViewById(R.id.role);
		textView1.setTypeface(tf);
		textView2 = (TextView) findViewById(R.id.role1);
		textView2.setTypeface(tf);
		textView3 = (TextView) findViewById(R.id.role2);
		textView3.setTypeface(tf);
		textView4 = (TextView) findViewById(R.id.role3);
		textView4.setTypeface(tf);
		textView5 = (TextView) findViewById(R.id.role4);
		textView5.setTypeface(tf);
		textView6 = (TextView) findViewById(R.id.role5);
		textView6.setTypeface(tf);
		textView7 = (TextView) findViewById(R.id.role6);
		textView7.setTypeface(tf);
		textView8 = (TextView) findViewById(R.id.role7);
		textView8.setTypeface(tf);

		shp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shp.edit();
		editor.putInt("infoshow", 1);
		// commit writes synchronously, so the flag is stored before the screen is used.
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		stop = "crrct";
		// Back only finishes, returning to whatever activity started this one.
		finish();
	}

	@Override
	public void onPause() {
		// Screen-off is detected per display from API 20 and through PowerManager before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager dm = (DisplayManager) getApplicationContext()
					.getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays()) {
				if (display.getState() == Display.STATE_OFF) {
					Intent objIntent = new Intent(Info.this, PlayAudio.class);
					stopService(objIntent);
					stop = "power";
				}
			}
		} else {
			PowerManager pm = (PowerManager) getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			if (pm.isScreenOn() == false) {
				Intent objIntent = new Intent(Info.this, PlayAudio.class);
				stopService(objIntent);
				stop = "power";
			}
		}
		boolean isBackground = isApplicationSentToBackground(this);
		if (isBackground) {
			Intent objIntent = new Intent(Info.this, PlayAudio.class);
			stopService(objIntent);
			stop = "power";
		} else {
			// An unmarked pause after at least one resume replaces the music service with
			// NotService.
			if (stop.equals("") && br >= 1) {
				Intent objIntent = new Intent(Info.this, PlayAudio.class);
				stopService(objIntent);
				Intent i = new Intent(Info.this, NotService.class);
				startService(i);
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		int snd = shp.getInt("snd", 0);
		// An unmarked return restarts the music if "snd" is 0 and stops NotService. A return from
		// screen-off only restarts the music.
		if (stop.equals("") && br >= 1) {
			if (snd == 0) {
				Intent objIntent = new Intent(Info.this, PlayAudio.class);
				startService(objIntent);
			}
			Intent i = new Intent(Info.this, NotService.class);
			stopService(i);
		} else {
			if (stop.equals("power")) {
				if (snd == 0) {
					Intent objIntent = new Intent(Info.this, PlayAudio.class);
					startService(objIntent);
				}
			}
		}
		// Counting this resume and clearing the mark prepare for the next pause.
		br++;
		stop = "";
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		stop = String.valueOf(event.getKeyCode());
		// BACK (4) and MENU (82) mark navigation. Other keys clear the mark.
		if (stop.equals("4") || stop.equals("82")) {
			stop = "crrct";
		} else {
			stop = "";
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True only when the top task's top activity is from another package.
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
