/*
 * Coin store screen where each of three buttons buys one coin pack through the billing library. A
 * paid purchase is then reported to the game server, and the local coin count rises only once the
 * server answers with t equal to 1. A refused purchase sets the bazaarerr setting and returns to
 * MainActivity. The stop field and the br resume counter steer the music service across pauses:
 * clicks, back and menu mark stop as crrct so moving to another screen keeps the music, and a
 * screen switched off or the app going to the background marks it power. An unmarked pause after
 * the first resume swaps the music for NotService.
 */
package ir.ZalbeNia.ZalbeNia;

import android.annotation.TargetApi;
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
import android.widget.TextView;

import ir.cafebazaar.billing.BazaarBilling;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Store extends AppCompatActivity {

    public SharedPreferences shp;
    public String font;
    public Typeface tf;
    /**
     * Holds empty, crrct or power; clicks, keys and onPause set it, onPause and onResume read it,
     * and each onResume clears it.
     */
    public String stop="";
    /**
     * Counts resumes and is still 0 during the first onResume, so opening the store does not touch
     * either service.
     */
    public int br=0;
    public String url="https://game-server.example/buycoin.php";
    public JSONParser jparser = new JSONParser();
    JSONObject json;
    NetworkState isNetwork = new NetworkState();
    Intent progld;
    //بسته های سکه: شناسه کالا در بازار و تعداد سکه هر بسته
    private final String[] sku={"coin500","coin1200","coin3000"};
    private final int[] coins={500,1200,3000};
    private final int[] packs={R.id.bttcoin1,R.id.bttcoin2,R.id.bttcoin3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putInt("storeshow", 1);
        editor.commit();
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf=Typeface.createFromAsset(getAssets(),font);

        ((TextView)findViewById(R.id.txtstore)).setTypeface(tf);
        TextView avatar=(TextView)findViewById(R.id.bttavatar);
        avatar.setTypeface(tf);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clcsnd();
                Intent i=new Intent(Store.this,Avatarstore.class);
                startActivity(i);
                finish();
            }
        });
        for (int n=0;n<packs.length;n++) {
            // A final copy of the index, so each listener keeps its own pack; index 1, for
            // example, buys 1200 coins.
            final int pack=n;
            TextView txt=(TextView)findViewById(packs[n]);
            txt.setTypeface(tf);
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clcsnd();
                    buy(pack);
                }
            });
        }
    }

    //خرید بسته از بازار؛ اگه پرداخت نشد به صفحه اصلی برمیگرده که پیغام بازار رو نشون بده
    public void buy(final int pack) {
        BazaarBilling.purchase(this, sku[pack], new BazaarBilling.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(String item, boolean paid) {
                if (paid) {
                    // The coin count goes as text, for example 1200 for the second pack, and the
                    // server call runs off the UI thread.
                    new buycoin().execute(String.valueOf(coins[pack]));
                } else {
                    SharedPreferences.Editor editor = shp.edit();
                    editor.putInt("bazaarerr", 1);
                    editor.commit();
                    Intent i = new Intent(Store.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    //سکه های بسته پرداخت شده رو روی سرور به حساب کاربر اضافه میکنه
    class buycoin extends AsyncTask<String, String, String> {
        private String coin;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Store.this, Login_progressbar.class);
            // Request code 1 matters, because onPostExecute closes this progress screen with
            // finishActivity(1).
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... argman) {
            stop = "crrct";
            coin = argman[0];
            // Cleared first, so a run without a network reports failure instead of reusing an
            // earlier answer.
            json = null;
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("username", shp.getString("username", "")));
                param.add(new BasicNameValuePair("coin", coin));
                json = jparser.makeHttpRequest(url, "POST", param);
            }
            // The answer is passed on through the json and coin fields, not through the return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Store.this.finishActivity(1);
            Intent intent = new Intent(Store.this, Alert.class);
            // optInt gives 0 when t is missing, so only an answer with t equal to 1 counts as
            // success; a null answer or any other value shows the network error alert.
            if (json != null && json.optInt("t") == 1) {
                // Example: a stored coin of 200 and a 500 pack give 700; the stored value must
                // parse as an int.
                int total = Integer.parseInt(shp.getString("coin", "0")) + Integer.parseInt(coin);
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("coin", String.valueOf(total));
                editor.commit();
                intent.putExtra("alert", coin + " سکه به حساب شما اضافه شد");
            } else {
                intent.putExtra("alert", "خطا در اتصال به شبکه");
            }
            startActivity(intent);
        }
    }

    public void clcsnd() {
        // snd 0 means sound is on, and each click creates its own player.
        int snd=shp.getInt("snd", 0);
        if(snd==0) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.click);
            player.setLooping(false);
            player.setVolume(100, 100);
            player.start();
        }
        // Marks the coming pause as a move inside the app, so onPause leaves the music alone.
        stop = "crrct";
    }

    @Override
    public void onBackPressed() {
        stop="crrct";
        Intent i=new Intent(Store.this,MainActivity.class);
        startActivity(i);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                // Any display reported off counts as the screen being off, which stops the music
                // and marks stop as power so that onResume restarts it.
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(Store.this, PlayAudio.class);
                    stopService(objIntent);
                    stop="power";
                }
            }
        }else {
            PowerManager pm = (PowerManager)
                    getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(Store.this, PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }

        // Runs after the screen test; once stop is power the else branch cannot run, so a
        // screen-off pause never starts NotService.
        if (isApplicationSentToBackground(Store.this)){
            Intent objIntent = new Intent(Store.this, PlayAudio.class);
            stopService(objIntent);
            stop="power";
        }else if(stop.equals("") && br >=1) {
            Intent objIntent = new Intent(Store.this, PlayAudio.class);
            stopService(objIntent);

            Intent i = new Intent(Store.this, NotService.class);
            startService(i);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        int snd = shp.getInt("snd", 0);
        // Undoes the unmarked case of onPause: the music comes back if sound is on, and NotService
        // is stopped.
        if(stop.equals("") && br >=1){
            if (snd == 0) {
                Intent objIntent = new Intent(Store.this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(Store.this, NotService.class);
            stopService(i);
        }
        else if (stop.equals("power")){
            if (snd == 0) {
                Intent objIntent = new Intent(Store.this, PlayAudio.class);
                startService(objIntent);
            }
        }
        br++;
        // Every resume raises br and resets stop, so each pause is judged only by marks made since
        // this resume.
        stop="";

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        stop=String.valueOf(event.getKeyCode());
        // Key codes 4 and 82 are back and menu, which count as moves inside the app; any other key
        // clears the mark.
        if (stop.equals("4") | stop.equals("82")){
            stop="crrct";
        }
        else
            stop="";

        return super.onKeyDown(keyCode, event);
    }

    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched; an empty list gives false, and true means that task's top
        // activity belongs to another package.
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
