/*
 * Shows the current user's games as a list fetched from a server and sends a tapped game to
 * Result_page, while it manages background music across lifecycle changes. onCreate reads the font
 * and username from the "setting" preferences and starts the gamelist task. That task covers the
 * screen with a loading activity, posts the username, turns each returned game into a row through
 * fill_data, and then closes the loader. The click, back, key, pause and resume handlers share the
 * stop field and the resume counter br. Deliberate navigation marks stop as "crrct", a dark screen
 * or leaving the app marks it "power", and an unmarked pause after setup swaps PlayAudio for
 * NotService until the next resume.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class Game_list_show extends AppCompatActivity {

    private ChatArrayAdaptergamelist chatArrayAdapter;
    private ListView listView1;
    private String username,font,n;
    public Typeface tf;
    SharedPreferences shp;
    /**
     * flaghed is the header flag given to the next added row, stat drops from 1 to 0 at the first
     * finished game, bu latches to 1 at the first game whose gamest differs from the username,
     * cntgm counts entries seen while stat is still 1, and br counts onResume calls.
     */
    public int flaghed=1,cntgm=0,stat=1,bu=0,br = 0;
    TextView textView;
    JSONArray ss = null;
    JSONParser jparser                = new JSONParser();
    private String url = "https://api.example/selectgamelist.php";
    Intent progld;
    /**
     * Written by doInBackground and read by onPostExecute; it stays null when no request was made.
     */
    JSONObject json;
    /**
     * Empty means an unmarked pause, "crrct" means navigation started by this screen or a
     * back/menu key, and "power" means the screen went off or the app left the foreground.
     */
    private String stop="";
    NetworkState isNetwork    = new NetworkState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list_show);

        // Fullscreen and keep-screen-on apply for the whole life of this activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        shp             = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The typeface file name comes from settings and falls back to Mj_Dimona.ttf in assets.
        font            = shp.getString("font","Mj_Dimona.ttf");
        tf              = Typeface.createFromAsset(getAssets(), font);

        listView1       = (ListView) findViewById(R.id.gmlist1);
        // The list and the empty-state text both start hidden, and onPostExecute shows one of them
        // according to the response's t value.
        listView1.setVisibility(View.GONE);

        textView        =(TextView)findViewById(R.id.textView5);
        textView.setTypeface(tf);
        textView.setVisibility(View.GONE);

        chatArrayAdapter = new ChatArrayAdaptergamelist(getApplicationContext(), R.layout.row_game_status);

        ///////////***** Set exeption to show ***********
            shp              = getSharedPreferences("setting", Context.MODE_PRIVATE);
            // commit writes synchronously, so the flag is stored before the list request starts.
            SharedPreferences.Editor editor = shp.edit();
            editor.putInt("exegameeshow",1);
            editor.commit();
            
            //////******** get the stored username **********
            username         = shp.getString("username", "");

        // Started after username is read because doInBackground posts it; onPreExecute runs at
        // once on the main thread and opens the loading screen.
        new gamelist().execute();
        
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Marks the coming pause as deliberate, so onPause does not start NotService for
                // it.
                stop="crrct";
                int snd=shp.getInt("snd",0);
                // A stored snd of 0 enables sounds; the same key decides whether onResume restarts
                // PlayAudio.
                if(snd==0) {
                    MediaPlayer player = MediaPlayer.create(Game_list_show.this, R.raw.click);
                    player.setLooping(false);
                    player.setVolume(100, 100);
                    // Each click creates its own player, and this frees it once the sound ends.
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }

                // For a non-null status the three checks below are mutually exclusive: an st of 0
                // takes the finish path whatever the status, otherwise a status equal to the
                // username gives finflg 0 and any other status gives finflg 3, so each click
                // starts one Result_page and finishes this activity.
                if((chatArrayAdapter.getItem(position).status.equals(username))
                        && (chatArrayAdapter.getItem(position).st!=0))
                {

                    Intent intent=new Intent(Game_list_show.this,Result_page.class);
                    intent.putExtra("ID",chatArrayAdapter.getItem(position).ID);
                    intent.putExtra("IDG",chatArrayAdapter.getItem(position).IDG);
                    intent.putExtra("nameyou",chatArrayAdapter.getItem(position).username);
                    intent.putExtra("lvl", chatArrayAdapter.getItem(position).lvl);
                    intent.putExtra("pic",chatArrayAdapter.getItem(position).pic);
                    intent.putExtra("n", chatArrayAdapter.getItem(position).n);
                    intent.putExtra("finflg","0");
                    intent.putExtra("activity","playing");
                    startActivity(intent);
                    finish();
                }

                if((chatArrayAdapter.getItem(position).st==0) )
                {
                    Intent intent=new Intent(Game_list_show.this,Result_page.class);
                    intent.putExtra("ID",chatArrayAdapter.getItem(position).ID);
                    intent.putExtra("IDG",chatArrayAdapter.getItem(position).IDG);
                    intent.putExtra("nameyou",chatArrayAdapter.getItem(position).username);
                    intent.putExtra("lvl", chatArrayAdapter.getItem(position).lvl);
                    intent.putExtra("pic",chatArrayAdapter.getItem(position).pic);
                    intent.putExtra("n", chatArrayAdapter.getItem(position).n);
                    intent.putExtra("finflg","2");
                    intent.putExtra("activity","finish");
                    startActivity(intent);
                    finish();
                }

                if(!(chatArrayAdapter.getItem(position).status.equals(username))
                        && (chatArrayAdapter.getItem(position).st!=0))
                {
                    Intent intent=new Intent(Game_list_show.this,Result_page.class);
                    intent.putExtra("ID",chatArrayAdapter.getItem(position).ID);
                    intent.putExtra("IDG",chatArrayAdapter.getItem(position).IDG);
                    intent.putExtra("nameyou",chatArrayAdapter.getItem(position).username);
                    intent.putExtra("lvl", chatArrayAdapter.getItem(position).lvl);
                    intent.putExtra("pic",chatArrayAdapter.getItem(position).pic);
                    intent.putExtra("n", chatArrayAdapter.getItem(position).n);
                    intent.putExtra("finflg","3");
                    intent.putExtra("activity","playing");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Always returns true; the adapter is attached to listView1 in onPostExecute, so rows added
     * here appear there.
     */
    private boolean fill_data(String IDG,String player,String pic,String status,int flghd,int sta,String fst,String ID,
                              String n,String lvl,String gametime){
        chatArrayAdapter.add(new ChatMessagegamelist(IDG,player,pic,status,flghd,sta,fst,ID,n,lvl,gametime));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Marking crrct keeps onPause from treating this exit as an unmarked pause.
        stop="crrct";
        Intent i=new Intent(this,MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onPause() {

        ///************** CHECK SCREEN INACTIVE ***********////
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);
                    stop = "power";
                }
            }
        }
        else {
            // Older versions use the single screen-on check instead.
            PowerManager powerManager = (PowerManager) getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);

            if (!powerManager.isScreenOn()) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
                stop="power";
            }
        }
        //************** CHECK BACKGROUND **************
        if (isApplicationSentToBackground(this)){
            Intent objIntent=new Intent(this, PlayAudio.class);
            stopService(objIntent);
            stop="power";
        }
        //******************do event**********
        else if(stop.equals("") && br >= 2) {
            Intent objIntent=new Intent(this,PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(this, NotService.class);
            startService(i);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        int snd=shp.getInt("snd",0);
        // This mirrors onPause: after an unmarked pause NotService is stopped and music restarts
        // if snd is 0, while after a power pause only the music restarts.
        if(stop.equals("") && br >= 2) {
            if(snd==0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i=new Intent(this,NotService.class);
            stopService(i);
        }
        else if(stop.equals("power"))
        {
            if(snd==0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
        }
        // br grows before the next pause checks it, and stop is cleared so that each pause must be
        // marked again.
        br++;
        stop="";
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 82 are Android's back and menu keys, which mark deliberate navigation;
        // any other key clears the mark.
        stop=String.valueOf(event.getKeyCode());
        if(stop.equals("4") || stop.equals("82"))
            stop="crrct";
        else
            stop="";

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reads only the most recent running task and returns true when its top activity belongs to
     * another package; an empty task list gives false.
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

    ///******************* game list *************
    class gamelist extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Request code 1 ties this loader to the finishActivity(1) calls that close it.
            progld = new Intent(Game_list_show.this, Login_progressbar.class);
            startActivityForResult(progld, 1);
        }

        @Override
        protected String doInBackground(String... argman) {
            // Without a connection json is never assigned, so onPostExecute finds it null and only
            // closes the loader.
            if(isNetwork.isNetworkConnected(getApplicationContext()))
            {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("username", username));
                json = jparser.makeHttpRequest(url, "POST", param);

            }
            else
            {
                finishActivity(1);
                // Marked as deliberate before the Alert opens, so the pause it causes does not
                // start NotService.
                stop = "crrct";
                Intent intent = new Intent(Game_list_show.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }

            // The result is unused; the response reaches onPostExecute through the json field.
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // no response (e.g. no network): nothing to show
            if (json == null) {
                finishActivity(1);
                return;
            }

            try {
                // A t of 1 means games are listed; any other value shows the empty-state text.
                int t= json.getInt("t");

                if((t == 1) )
                {
                    textView.setVisibility(View.GONE);
                    listView1.setVisibility(View.VISIBLE);
                    ss = json.getJSONArray("slcgme");

                    for(int i = 0 ; i < ss.length() ; i++)
                    {
                        JSONObject c = ss.getJSONObject(i);

                        // The first finished game sets stat to 0 for it and every later row and
                        // raises the header flag, so that row starts a new section.
                        if(c.getString("status").equals("finish") && stat==1) {
                            stat = 0;
                            flaghed=1;
                        }
                        // The first game whose gamest is not the username also raises the header
                        // flag, once, through the bu latch.
                        if(!c.getString("gamest").equals(username) && bu==0) {
                            bu=1;
                            flaghed=1;
                        }

                        // Rows are built from the opponent's side: when the user is playerone the
                        // row gets playertwo's name, picture and level plus playeronefinal, with n
                        // of 1, and the mirror case uses n of 2. A game that names neither player
                        // adds no row and leaves flaghed set, so the flag carries to the next
                        // added row.
                        if(c.getString("playerone").equals(username))
                        {
                            n="1";
                            fill_data(c.getString("IDG"),c.getString("playertwo"),c.getString("pictwo"),c.getString("gamest"),flaghed,stat,
                                    c.getString("playeronefinal"),c.getString("ID"),n,c.getString("lvltwo"),c.getString("gamet"));
                            flaghed=0;
                        }

                        else if(c.getString("playertwo").equals(username))
                        {
                            n="2";
                            fill_data(c.getString("IDG"),c.getString("playerone"),c.getString("picone"),c.getString("gamest"),flaghed,stat,
                                    c.getString("playertwofinal"),c.getString("ID"),n,c.getString("lvlone"),c.getString("gamet"));
                            flaghed=0;
                        }


                        // These steps run once per game, attaching the same adapter each time.
                        listView1.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        listView1.setAdapter(chatArrayAdapter);

                        //to scroll the list view to bottom on data change
                        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                listView1.setSelection(chatArrayAdapter.getCount() - 1);
                            }
                        });
                        // Counts every entry checked while stat is 1, including ones that add no
                        // row; for statuses playing, playing, finish, playing it ends at 2 because
                        // stat drops to 0 before the third check.
                        if(stat==1)
                            cntgm++;

                    }

                    // The count is saved as "cntgm" in the same settings file.
                    SharedPreferences.Editor editor = shp.edit();
                    editor.putInt("cntgm", cntgm);
                    editor.commit();
                }
                else
                {
                    listView1.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                // A malformed response shows the same network alert, marked deliberate so the
                // pause does not start NotService.
                stop = "crrct";
                Intent intent = new Intent(Game_list_show.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            // Closes the loader after either t branch and after a JSON error.
            finishActivity(1);
        }
    }

}
