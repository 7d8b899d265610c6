/*
 * Lets the user redeem a gift code. A tap first compares the typed code with the last code stored
 * under "giftcode", then posts the username and code to the server in a background task and shows
 * the result through the Alert activity. While the task runs, Login_progressbar, started with
 * request code 1, covers the screen, and finishActivity(1) closes it. The lifecycle methods share
 * the stop and br fields to decide whether to stop or restart the PlayAudio music service and
 * whether NotService should run while the screen is hidden.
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
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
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

public class Gift_code extends AppCompatActivity {
	
	TextView textView, button;
	EditText editText;
	public Typeface tf;
	public SharedPreferences shp;
	/**
	 * stop records why the activity is about to pause: "crrct" for in-app navigation, "power" for
	 * screen off or background, and empty for anything else. onResume clears it.
	 */
	public String font, inputcode, code, stop = "";
	public String url = "https://server.example/giftcode.php";
	/**
	 * br counts onResume calls. The audio hand-off in onPause and onResume only applies once br is
	 * at least 1, so the first resume after creation is skipped.
	 */
	public int br = 0;
	
	public JSONParser jparser = new JSONParser();
	JSONObject json;
	NetworkState isNetwork = new NetworkState();
	
	Intent progld;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gift_code);
		
		//To full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		shp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The font asset name comes from preferences, with Mj_Dimona.ttf used when none is saved.
		font = shp.getString("font", "Mj_Dimona.ttf");
		
		tf = Typeface.createFromAsset(this.getAssets(), font);
		textView = (TextView) findViewById(R.id.textView18);
		textView.setTypeface(tf);
		editText = (EditText) findViewById(R.id.input_code);
		editText.setTypeface(tf);
		button = (TextView) findViewById(R.id.button2);
		button.setTypeface(tf);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Marks the pause caused by the coming alert or progress screen as in-app
				// navigation, so onPause leaves the music running.
				stop = "crrct";
				
				int snd = shp.getInt("snd", 0);
				
				// A "snd" value of 0, the default, means sound is on. The player releases itself
				// when the clip ends.
				if (snd == 0) {
					
					MediaPlayer player;
					
					player = MediaPlayer.create(Gift_code.this, R.raw.click);
					
					player.setLooping(false);
					
					player.setVolume(100, 100);
					
					player.setOnCompletionListener(MediaPlayer::release);
					player.start();
				}
				inputcode = editText.getText().toString();
				code = shp.getString("giftcode", "");
				if (inputcode.isEmpty()) {
					editText.setError("خالی است");
				} else {
					// A code equal to the one saved after the last successful redemption is
					// refused locally, without a request.
					if (inputcode.equals(code)) {
						Intent intent = new Intent(Gift_code.this, Alert.class);
						intent.putExtra("alert", "از این کد قبلا استفاده کرده اید");
						startActivity(intent);
						editText.setText("");
					} else {
						// Resetting br makes the resume after the progress screen count as a first
						// resume, so the audio branch needing br >= 1 is skipped.
						br = 0;
						new giftcode().execute();
					}
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		stop = "crrct";
		Intent i = new Intent(Gift_code.this, Gift.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onPause() {
		// From API 20 each display's state is checked. Older releases only offer
		// PowerManager.isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager dm = (DisplayManager) getApplicationContext()
					.getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays()) {
				if (display.getState() == Display.STATE_OFF) {
					Intent objIntent = new Intent(Gift_code.this, PlayAudio.class);
					stopService(objIntent);
					stop = "power";
				}
			}
		} else {
			PowerManager pm = (PowerManager) getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			if (pm.isScreenOn() == false) {
				Intent objIntent = new Intent(Gift_code.this, PlayAudio.class);
				stopService(objIntent);
				stop = "power";
			}
		}
		boolean isBackground = isApplicationSentToBackground(this);
		if (isBackground) {
			Intent objIntent = new Intent(Gift_code.this, PlayAudio.class);
			stopService(objIntent);
			stop = "power";
		} else {
			// A pause that is not screen-off, not background and not marked as navigation, after
			// at least one resume, swaps the music service for NotService.
			if (stop.equals("") && br >= 1) {
				Intent objIntent = new Intent(Gift_code.this, PlayAudio.class);
				stopService(objIntent);
				Intent i = new Intent(Gift_code.this, NotService.class);
				startService(i);
			}
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		int snd = shp.getInt("snd", 0);
		// Mirrors onPause. An unmarked return restores the music if enabled and stops NotService,
		// while a return from screen-off only restores the music.
		if (stop.equals("") && br >= 1) {
			if (snd == 0) {
				Intent objIntent = new Intent(Gift_code.this, PlayAudio.class);
				startService(objIntent);
			}
			Intent i = new Intent(Gift_code.this, NotService.class);
			stopService(i);
		} else {
			if (stop.equals("power")) {
				if (snd == 0) {
					Intent objIntent = new Intent(Gift_code.this, PlayAudio.class);
					startService(objIntent);
				}
			}
		}
		// Clearing stop means the next pause is unmarked unless a click, key or back press sets it
		// again.
		br++;
		stop = "";
		super.onResume();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		stop = String.valueOf(event.getKeyCode());
		// Key codes 4 and 82 are BACK and MENU, and count as in-app navigation. Any other key
		// clears the mark.
		if (stop.equals("4") || stop.equals("82")) {
			stop = "crrct";
		} else {
			stop = "";
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true when the top task's top activity belongs to another package, meaning the app
	 * has left the foreground. An empty task list gives false.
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
	 * Runs the redemption. onPreExecute shows the progress screen, doInBackground posts the code,
	 * and onPostExecute reads the integer "t" field of the reply.
	 */
	class giftcode extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// drop any result of an earlier request
			json = null;
			// Request code 1 lets every later finishActivity(1) close this progress screen.
			progld = new Intent(Gift_code.this, Login_progressbar.class);
			startActivityForResult(progld, 1);
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			stop = "crrct";
			
			if (isNetwork.isNetworkConnected(getApplicationContext())) {
				
				List<NameValuePair> param = new ArrayList<>();
				
				// The username comes from preferences, sent as empty if none is stored.
				param.add(new BasicNameValuePair("username", shp.getString("username", "")));
				param.add(new BasicNameValuePair("code", inputcode));
				
				json = jparser.makeHttpRequest(url, "POST", param);
			} else {
				// When offline, json stays null, so onPostExecute only closes the progress screen
				// again.
				finishActivity(1);
				Intent intent = new Intent(Gift_code.this, Alert.class);
				intent.putExtra("alert", "خطا در اتصال به شبکه");
				startActivity(intent);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			
			stop = "crrct";
			
			// no response: offline (already reported) or the request failed
			if (json == null) {
				finishActivity(1);
				return;
			}
			
			try {
				int resultType = json.getInt("t");
				// A "t" of 1 means the gift was granted. Any other value is reported as a wrong
				// code.
				if (resultType == 1) {
					Intent intent = new Intent(Gift_code.this, Alert.class);
					intent.putExtra("alert", "با موفقیت هدیه خودتو گرفتی");
					startActivity(intent);
					SharedPreferences.Editor editor = shp.edit();
					// Saving the redeemed code lets the onClick check refuse it next time.
					editor.putString("giftcode", inputcode);
					editor.commit();
					editText.setText("");
				} else {
					finishActivity(1);
					Intent intent = new Intent(Gift_code.this, Alert.class);
					intent.putExtra("alert", "کدتو اشتباه زدی");
					startActivity(intent);
					editText.setText("");
				}
			} catch (JSONException e) {
				finishActivity(1);
				Intent intent = new Intent(Gift_code.this, Alert.class);
				intent.putExtra("alert", "خطا در اتصال به شبکه");
				startActivity(intent);
			}
			// The success path does not close the progress screen earlier, so this call does it.
			finishActivity(1);
		}
	}
}
