/*
 * A background service that checks the server for the stored username, at most once in the minute
 * saved as "mils". It shows a notification that opens Splash when the reply has t == 1. onCreate
 * and each onTaskRemoved call save the current minute plus one as the next check minute, and
 * minutes 55 to 59 wrap to minute 1. onStartCommand calls onTaskRemoved directly, and that method
 * ends by starting the service again, so each start leads to another check and restart. After a
 * notification, "onsetnot" is set to 1, which blocks further requests; the service then stops
 * itself and kills the process.
 */
package ir.ZalbeNia.ZalbeNia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotService extends Service {
    /**
     * Set in onCreate and fetched again in onTaskRemoved and after a notification.
     */
    public SharedPreferences shp;
    JSONParser jparser=new JSONParser();
    private String url="https://game-server.example/selecnotgame.php";
    NetworkState isNetwork=new NetworkState();
    @Override
    public void onCreate() {

        Calendar c = Calendar.getInstance();
        // The "mm" pattern gives the minute of the hour, 00 to 59.
        SimpleDateFormat df = new SimpleDateFormat("mm");
        String formattedDate = df.format(c.getTime());

        shp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor=shp.edit();

        // Example: at minute 57 the minute becomes 0, so the next check is saved as minute 1; at
        // minute 30 it is saved as 31.
        if(Integer.parseInt(formattedDate) >= 55){
            formattedDate="0";
        }
        // minute of the next check
        editor.putInt("mils",(Integer.parseInt(formattedDate)+1));
        editor.commit();

        super.onCreate();

    }
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Every start command runs the check-and-restart directly, without waiting for a real task
        // removal.
        onTaskRemoved(i);

        // start sticky, so the service restarts if it is killed
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent objIndent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rooIntent) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("mm");
        String formattedDate = df.format(c.getTime());
        // After a notification has been shown this is 1, and while it stays 1 no request is sent.
        int b=shp.getInt("onsetnot", 0);
        // A request goes out only when the current minute equals the saved minute. Example: with
        // 31 saved, calls at minute 30 do nothing, and the first call at minute 31 sends the
        // request.
        if(shp.getInt("mils",0) == Integer.parseInt(formattedDate) && b == 0){

           if(isNetwork.isNetworkConnected(getApplicationContext())){

               String username = shp.getString("username", "");

               final List<NameValuePair> param=new ArrayList<NameValuePair>();
               param.add(new BasicNameValuePair("username",username));

               //درخواست در پس زمینه میره چون رشته سرویس همون رشته اصلیه
               new AsyncTask<String, String, JSONObject>() {
                   @Override
                   protected JSONObject doInBackground(String... argman) {
                       return jparser.makeHttpRequest(url,"POST",param);
                   }

                   @Override
                   protected void onPostExecute(JSONObject json) {
               // If the request fails or there is no reply, the check ends silently.
               if (json == null) return;
               try{
                   // Only t == 1 produces a notification; a JSONException is ignored.
                   int t=json.getInt("t");

                   if(t==1){

                       NotificationCompat.Builder mBuilder =
                               new NotificationCompat.Builder(NotService.this)
                                       .setSmallIcon(R.drawable.game_icon)
                                       .setContentTitle("\u0646\u0648\u0628\u062a\u062a \u0634\u062f\u0647 \u0647\u0627\u0627\u0627")
                                       .setContentText("\u0628\u062f\u0648 \u0628\u06cc\u0627 \u0628\u0627 \u0631\u0642\u06cc\u0628\u062a \u0628\u0627\u0632\u06cc \u06a9\u0646 \u062a\u0627 \u062f\u06cc\u0631 \u0646\u0634\u062f\u0647.....")
                                       .setAutoCancel(true);

                       mBuilder.setDefaults(Notification.DEFAULT_SOUND);

                       Intent intent = new Intent(NotService.this, Splash.class);
                       // FLAG_CANCEL_CURRENT replaces any earlier pending intent, and notification
                       // id 0 replaces an earlier notification.
                       PendingIntent pi = PendingIntent.getActivity(NotService.this, 0,
                               intent, PendingIntent.FLAG_CANCEL_CURRENT);
                       mBuilder.setContentIntent(pi);
                       NotificationManager mNotificationManager =
                               (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                       mNotificationManager.notify(0, mBuilder.build());

                       // mark the notification as shown
                       shp = getSharedPreferences("setting",MODE_PRIVATE);
                       SharedPreferences.Editor editor=shp.edit();
                       // Saved before the process is killed, so later checks skip the request.
                       editor.putInt("onsetnot", 1);
                       editor.commit();

                       Intent objIntent = new Intent(NotService.this, NotService.class);
                       stopService(objIntent);

                       // Ends the app's own process right after asking the service to stop.
                       android.os.Process.killProcess(android.os.Process.myPid());

                   }
               }catch(JSONException e){

               }
                   }
               }.execute();






           }

        }

        // The next minute is saved whether or not a check ran, and before any async reply arrives.
        shp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor=shp.edit();

        if(Integer.parseInt(formattedDate) >= 55){
            formattedDate="0";
        }
        // minute of the next check
        editor.putInt("mils",(Integer.parseInt(formattedDate)+1));
        editor.commit();
        // restart service
        Intent restartIntent = new Intent(getApplicationContext(), getClass());
        restartIntent.setPackage(getPackageName());
        startService(restartIntent);

        super.onTaskRemoved(rooIntent);
    }
}
