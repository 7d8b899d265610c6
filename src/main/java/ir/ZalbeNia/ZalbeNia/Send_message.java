/*
 * Shows a two-person chat: it loads the conversation history from a server, lists it through
 * ChatArrayAdapterSender, and posts each typed message to a second endpoint. onCreate reads the
 * font, own username and picture from the "setting" preferences and the other party's ID, name,
 * picture and origin screen from the launching Intent, then starts loadcontex. sendChatMessage and
 * fill_data both append to the same adapter, setting the shared side flag first. onPause, onResume
 * and onKeyDown share the stop marker and the br counter to decide when to stop the PlayAudio
 * service and start NotService, and when to restart music on return.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Send_message extends AppCompatActivity {
    private Button buttonSend;
    private ListView listView;
    private ChatArrayAdapterSender chatArrayAdapter;
    /**
     * False marks a row as sent by this user and true as sent by the other party; it is assigned
     * just before each adapter add.
     */
    private boolean side ;
    /**
     * Last server reply; written by both background tasks and read only in
     * loadcontex.onPostExecute.
     */
    JSONObject json;
    JSONArray ss = null;
    public JSONParser jparser = new JSONParser();
    Intent progld;
    public String username,ID,act,usernameyou,picyou,picme,font;
    public EditText editText;
    TextView textView1,textView2; public
    CircleImageView circleImageView1,circleImageView2; public
    SharedPreferences shp; public Typeface tf;
    /**
     * stop is shared by onKeyDown, onPause and onResume: "" means a plain leave, "crrct" a
     * deliberate one, and "power" screen-off or backgrounding. url returns the history and urll
     * stores a new message.
     */
    public String stop="",url="https://chat-backend.example/messageshowcontex.php",
            urll="https://chat-backend.example/messageadd.php";
    /**
     * br counts onResume calls and is raised after the checks. With launch resume (0→1), pause for
     * the progress screen, and return (1→2), neither branch fires until the third resume.
     */
    public int br=0; NetworkState isNetwork = new NetworkState();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        // Full Screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep Awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp=getSharedPreferences("setting",MODE_PRIVATE);
        // The chosen font asset name; it falls back to Mj_Dimona.ttf when none is saved.
        font=shp.getString("font","Mj_Dimona.ttf");
        tf=Typeface.createFromAsset(getAssets(),font);
        Intent i=getIntent();
        ID=i.getStringExtra("ID");
        usernameyou=i.getStringExtra("usernameyou");
        picyou=i.getStringExtra("picyou");
        act=i.getStringExtra("activity");
        textView1=(TextView) findViewById(R.id.txtmelvlres);
        textView1.setTypeface(tf);
        textView2=(TextView) findViewById(R.id.txtyoulvlres);
        textView2.setTypeface(tf);
        circleImageView1=(CircleImageView) findViewById(R.id.cimgmeres);
        circleImageView2=(CircleImageView) findViewById(R.id.cimgyoures);
        buttonSend = (Button) findViewById(R.id.send);
        listView = (ListView) findViewById(R.id.msgview);
        editText=(EditText) findViewById(R.id.msg);
        editText.setTypeface(tf);
        chatArrayAdapter = new ChatArrayAdapterSender(getApplicationContext(), R.layout.row_sender);
        shp=getSharedPreferences("setting",MODE_PRIVATE);
        username=shp.getString("username","");
        picme=shp.getString("picself","");
        Uri imgprofile = Uri.parse(picme);
        textView1.setText(username);
        // An empty stored picture means no own photo, so the bundled frame drawable is shown
        // instead.
        if(!picme.isEmpty()) {
            circleImageView1.setImageURI(imgprofile);
        }
        else{
            circleImageView1.setImageResource(getApplicationContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/boyframe", null, null));
        }
        textView2.setText(usernameyou);
        // "0", the server's default picture URL and "boyframe" all mean the other party has no
        // photo; any other value is loaded by Picasso with the frame as placeholder.
        if (picyou.equals("0") || picyou.equals("http://chat-backend.example/uppic/defpic.png") || picyou.equals("boyframe")){
            circleImageView2.setImageResource(getApplicationContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/boyframe", null, null));
        }else{
            Picasso.with(getApplicationContext()).load(picyou).placeholder(R.drawable.boyframe).into(circleImageView2);
        }
        // Opens the progress screen and fetches the history in the background.
        new Send_message.loadcontex().execute();

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The Enter key returns sendChatMessage's result, which is always true, so the key
                // is consumed and no newline reaches the field; other keys return false.
                boolean state = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER: {
                            // snd 0 means sounds are on; Setting.bttsound stores 1 to turn them
                            // off.
                            int snd=shp.getInt("snd",0);
                            if(snd==0) {
                                MediaPlayer mpc = MediaPlayer.create(Send_message.this, R.raw.click);
                                mpc.setLooping(false);
                                mpc.setVolume(100, 100);
                                // Releasing on completion frees each one-shot click player, since
                                // a new one is created per key press.
                                mpc.setOnCompletionListener(MediaPlayer::release);
                                mpc.start();
                            }
                            state = sendChatMessage();
                            break;
                        }
                        default:
                            break;
                    }
                }
                return state;
            }
        });
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChatMessage();
            }
        });
        // Always-scroll transcript mode, together with the observer below, keeps the last row in
        // view whenever a message is added.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(chatArrayAdapter);
        //to scroll the list view to bottom on data change
        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listView.setSelection(chatArrayAdapter.getCount() - 1);
            }
        });

    }
    /**
     * Text that is empty does nothing; otherwise the message is shown at once on the sender side
     * and posted in the background. The result is true in both cases.
     */
    private boolean sendChatMessage(){
        side=false;
        String st=editText.getText().toString();
        if(!st.isEmpty()){
            // The row is added locally before the server answers, and the reply stored in json is
            // not checked here.
            chatArrayAdapter.add(new ChatMessageSender(side, editText.getText().toString()));
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("ID", ID));
        param.add(new BasicNameValuePair("sender", username));
        param.add(new BasicNameValuePair("mes", editText.getText().toString()));
        // sent in the background: no network request on the UI thread
        new AsyncTask<String,String,String>(){
            @Override
            protected String doInBackground(String... argman){
                json = jparser.makeHttpRequest(urll, "POST", param);
                return null;
            }
        }.execute();
        // Clearing is fine here because param already holds the text captured above.
        editText.setText("");
        }
        return true;
    }

    /**
     * Picks the side by comparing the sender with the username read fresh from preferences; for
     * example, stored "ali" and sender "ali" give side false, any other sender gives true.
     */
    private boolean fill_data(String sender,String mes) {
        shp=getSharedPreferences("setting",MODE_PRIVATE);
        String username=shp.getString("username","");
        if(username.equals(sender)){
            side = false;
            chatArrayAdapter.add(new ChatMessageSender(side, mes));}
        else {side = true;
            chatArrayAdapter.add(new ChatMessageSender(side, mes));}
        return true;
    }
    @Override
    public void onBackPressed() {
        // act comes from the launching Intent; for any value not listed, back does nothing.
        if(act.equals("messhow")){
            Intent i=new Intent(this,Message_list.class);
            startActivity(i);
            finish();
        }else if(act.equals("main")){
            Intent i=new Intent(this,MainActivity.class);
            startActivity(i);
            finish();
        }else if(act.equals("repg") || act.equals("serch") || act.equals("chart")){
            finish();
        }


    }

    @Override
    public void onPause()
    {
        // On API 20 and above any display in STATE_OFF counts as screen off; older versions ask
        // PowerManager instead. Either case stops music and marks stop as "power".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {  /* for android new version */
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService
                    (Context.DISPLAY_SERVICE);

            for (Display display : dm.getDisplays()) {

                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this,PlayAudio.class);
                    stopService(objIntent);
                    stop="power";
                }
            }
        } else { /* for old version */
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService
                    (Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            if (!isScreenOn) {
                Intent objIntent = new Intent(this,PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }
        // Another package on top also stops music. Otherwise a plain leave (stop still "") past
        // the first two resumes swaps music for NotService.
        if(isApplicationSentToBackground(this)) {
            // code to do when your app in background
            Intent objIntent = new Intent(this,PlayAudio.class);
            stopService(objIntent);
            stop="power";
        }else if(stop.equals("") && br >= 2){
            Intent objIntent = new Intent(this,PlayAudio.class);
            stopService(objIntent);
            Intent i=new Intent(this,NotService.class);
            startService(i);
        }

        super.onPause();

    }
    @Override
    public void onResume() {
        int snd=shp.getInt("snd",0);
        // Returning from a plain leave restarts music if enabled and stops NotService; returning
        // after "power" only restarts music.
        if (stop.equals("") && br >= 2) {
            if(snd==0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i=new Intent(this,NotService.class);
            stopService(i);
        }else if(stop.equals("power") && snd==0){
            Intent objIntent = new Intent(this,PlayAudio.class);
            startService(objIntent);
        }
        // Resetting stop makes the next pause a plain one unless a key press or navigation sets it
        // again.
        br++; stop="";
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 82 are KEYCODE_BACK and KEYCODE_MENU; they mark the coming pause as
        // deliberate, and any other key clears the marker.
        stop=String.valueOf(event.getKeyCode());
        if(stop.equals("4") || stop.equals("82")){
            stop="crrct";
        }else {
            stop="";
        }
        return super.onKeyDown(keyCode, event);
    }
    public boolean isApplicationSentToBackground(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched; the app counts as backgrounded when that task's top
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
    class loadcontex extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progld=new Intent(Send_message.this,Login_progressbar.class);
            // Request code 1 lets finishActivity(1) close this progress screen later, on either
            // path.
            startActivityForResult(progld,1);

        }
        @Override
        protected String doInBackground(String... argman){

            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                List<NameValuePair> param = new ArrayList<>();
                param.add(new BasicNameValuePair("ID", ID));
                param.add(new BasicNameValuePair("username", username));
                json = jparser.makeHttpRequest(url, "POST", param);
            }else{
                // Without a network the progress screen is closed and an alert shown. stop is set
                // to "crrct" so the pause this causes is not treated as leaving.
                finishActivity(1);
                stop="crrct";
                Intent intent=new Intent(Send_message.this,Alert.class);
                intent.putExtra("alert","خطا در اتصال به شبکه");
                startActivity(intent);

            }
            return null;
        }
        @Override
        protected void onPostExecute(String s){
            super.onPostExecute(s);
            try{
                // A missing reply counts as t=0, so nothing is listed and no error is raised.
                int t=json!=null ? json.getInt("t") : 0;
                if(t==1) {
                    ss = json.getJSONArray("mescontex");
                    // The array is walked from its last index down, so a three-item reply is
                    // appended as items 2, 1, 0.
                    for (int i = ss.length() - 1; i >= 0; i--) {
                        JSONObject c = ss.getJSONObject(i);
                        fill_data(c.getString("sender"),c.getString("message"));
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        listView.setAdapter(chatArrayAdapter);
                        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                listView.setSelection(chatArrayAdapter.getCount() - 1);
                            }
                        });
                    }
                }
            }catch(JSONException e){
                stop="crrct";
                Intent intent=new Intent(Send_message.this,Alert.class);
                intent.putExtra("alert","خطا در اتصال به شبکه");
                startActivity(intent);
            }
            finishActivity(1);

        }
    }

}
