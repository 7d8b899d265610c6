/*
 * An activity that sets the "messhow" preference to 1 and asks the server for the current user's
 * conversations. It shows a progress activity while the request runs. It lists one row per
 * conversation with the other party's name and picture. Tapping a row plays a click sound and
 * opens Send_message with that row's data. When the screen pauses and resumes, it starts or stops
 * the PlayAudio and NotService services the same way the other screens do, but only after br
 * reaches 2.
 */
package ir.ZalbeNia.ZalbeNia;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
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
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message_list extends AppCompatActivity {
    SharedPreferences shp;
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    private static String font;
    public Typeface tf;
    private ListView listView1;
    private ChatArrayAdaptermessagelist chatArrayAdapter;
    private static String username;
    /**
     * The progress screen is started with request code 1, and onPostExecute closes it with
     * finishActivity(1).
     */
    Intent progld;
    /**
     * Pause and resume act only once this reaches 2, one resume later than in the other screens.
     */
    public int br = 0;
    /**
     * Static, so a reason set by one instance, for example in the click listener, is still seen by
     * any later instance.
     */
    private static String stop="";


    JSONArray messageArray = null;
    JSONParser jparser = new JSONParser();
    /**
     * Receives the username as a POST parameter and answers with a JSON object.
     */
    private static String url = "https://game-server.example/MessageShowList.php";
    NetworkState isNetwork=new NetworkState();
    /**
     * Written by doInBackground and read by onPostExecute; it stays null if there is no network.
     */
    JSONObject json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        // commit writes synchronously, so the flag is stored before the list request starts.
        editor.putInt("messhow", 1);
        editor.commit();

        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);

        listView1 = (ListView) findViewById(R.id.gmlist1);
        // Rows are added here as the reply is parsed; the adapter is attached to the list only in
        // onPostExecute.
        chatArrayAdapter = new ChatArrayAdaptermessagelist(getApplicationContext(), R.layout.row_meslist);
        shp = getSharedPreferences("setting", MODE_PRIVATE);

        // Defaults to ""; the request is still sent with an empty username.
        username = shp.getString("username", "");

        // execute runs onPreExecute on this thread at once, so the progress screen opens during
        // onCreate.
        new meslist().execute();
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Set before startActivity so the pause caused by leaving for Send_message keeps
                // the music running.
                stop="crrct";

                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    // The click sound plays only when snd is 0, and each player releases itself
                    // once it finishes.
                    MediaPlayer player = MediaPlayer.create(Message_list.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }

                Intent intent = new Intent(Message_list.this, Send_message.class);
                // The chosen row's ID, the other party's name and picture go to Send_message, and
                // "activity" carries "messhow".
                intent.putExtra("ID",chatArrayAdapter.getItem(position).ID);
                intent.putExtra("usernameyou",chatArrayAdapter.getItem(position).username);
                intent.putExtra("picyou",chatArrayAdapter.getItem(position).pic);
                intent.putExtra("activity","messhow");
                startActivity(intent);
                finish();

            }
        });
    }
    public void onBackPressed(){
        // This assigns the static field, so the value is shared across instances.
        this.stop="crrct";
        Intent i=new Intent(Message_list.this,MainActivity.class);
        startActivity(i);
        finish();
    }
    // Adds one conversation row to the list adapter
     private boolean fill_data(String username,String ID,String pic,String newsender,String r,String usme) {
        chatArrayAdapter.add(new ChatMessagelist(username, ID, pic, newsender, r, usme));
        return true;
    }

    // Fetches the conversation list from the server
    class meslist extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progld = new Intent(Message_list.this,Login_progressbar.class);
            startActivityForResult(progld,1);
        }
        @Override
        protected String doInBackground(String... argman) {

            // With no network json is left as it was, so onPostExecute skips parsing and only
            // closes the progress screen.
            if (isNetwork.isNetworkConnected(getApplicationContext())){

                List<NameValuePair> param=new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("username",username));

                // The reply is kept in the json field rather than returned, and onPostExecute
                // reads it there.
                json= jparser.makeHttpRequest(url,"POST",param);
            }
            return null;



        }
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(json!=null){
            try{
                // A missing or non-integer "t" throws JSONException, which goes to the error alert
                // below.
                int t=json.getInt("t");

                if(t==1){
                    messageArray=json.getJSONArray("messageidtemp");

                    for(int i=0;i<messageArray.length();i++){

                        JSONObject c=messageArray.getJSONObject(i);

                        // Each record names both users, and the row shows whichever one is not the
                        // current user. Example: the current user is u1 and the record has
                        // usernameme u1 and usernameyou u2, so the row shows u2 with picyou.
                        if(username.equals(c.getString("usernameme"))){

                            fill_data(c.getString("usernameyou"),c.getString("ID"),c.getString("picyou"),c.getString("newsender"),c.getString("r"),username);

                        }else{

                            fill_data(c.getString("usernameme"),c.getString("ID"),c.getString("picme"),c.getString("newsender"),c.getString("r"),username);
                        }

                        // With transcript mode ALWAYS_SCROLL and an observer that selects the last
                        // row on every change, the list stays scrolled to its end.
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

                }else{
                    // Any t other than 1 hides the list, and no message is shown.
                    listView1.setVisibility(View.GONE);
                }

            }catch(JSONException e){
                // The stop value keeps the pause caused by opening Alert from stopping the music;
                // the alert text reports a network error.
                stop="crrct";
                Intent intent=new Intent(Message_list.this,Alert.class);
                intent.putExtra("alert","خطا در اتصال به شبکه");
                startActivity(intent);
            }
            }

            // Runs in every case, including no network, a null reply and a parse error, so the
            // progress screen always closes.
            finishActivity(1);

        }
    }
    // Stops the music when the screen goes off or the app leaves the foreground
    @Override
    public void onPause(){

        // Display state is used from API 20 on, and PowerManager.isScreenOn before that; any
        // display that is off counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager displayManager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : displayManager.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);

                    this.stop="power";

                }
            }
        } else {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);

                this.stop="power";
            }

        }


        // A backgrounded app always ends with stop "power", so the next resume restarts the music.
        if(isApplicationSentToBackground(this)){
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            this.stop="power";
        }
        else {

            // Example: once br is 2, a foreground pause with no reason set stops the music and
            // starts NotService.
            if(this.stop.equals("") && br >= 2){

                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);

                Intent i=new Intent(Message_list.this,NotService.class);
                startService(i);

            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        int snd=this.shp.getInt("snd", 0);

        // Restarts the music if sound is on and stops NotService after an unexplained pause.
        if(this.stop.equals("") && br >= 2){

            if (snd == 0) {

                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

            Intent i=new Intent(Message_list.this,NotService.class);
            stopService(i);

        }else if(this.stop.equals("power")){
            if (snd == 0) {

                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }

        }

        // increment the number of resumes
        br++;
        // Resets the static reason for every instance before the next pause.
        this.stop="";

        super.onResume();
    }

    ///میفهمد در حال بک هست یه مقدار رو می فرسته///
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (4) and menu (82) mark the next pause as in-app; any other key clears the reason.
        this.stop=String.valueOf(event.getKeyCode());

        if(this.stop.equals("4") || this.stop.equals("82")){

            this.stop="crrct";

        }else{
            this.stop="";
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when the top task's top activity is from another package; an empty task
     * list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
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
