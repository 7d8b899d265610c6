/*
 * Started service that loops the menu music for as long as it runs; it cannot be bound, and
 * stopping it stops and releases the player.
 */
package ir.ZalbeNia.ZalbeNia;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class PlayAudio extends Service {
    MediaPlayer objPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //موزیک منو تا وقتی سرویس روشنه تکرار میشه
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start keeps the one running player; if create fails it returns null, nothing
        // plays, and the next start tries again.
        if (objPlayer == null) {
            objPlayer = MediaPlayer.create(this, R.raw.music);
            if (objPlayer != null) {
                objPlayer.setLooping(true);
                objPlayer.start();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (objPlayer != null) {
            objPlayer.stop();
            objPlayer.release();
            objPlayer = null;
        }
        super.onDestroy();
    }
}
