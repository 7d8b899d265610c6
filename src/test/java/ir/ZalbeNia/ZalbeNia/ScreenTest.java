package ir.ZalbeNia.ZalbeNia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the screen tests share: sounds, the stand-in server, and steps that drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected GameServer server;

    @Before
    public void startHost() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // AsyncTasks run their background part at once; their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = GameServer.start();
        System.setProperty("game.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("game.server");
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, with the clock moved on by the given milliseconds. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a step with AsyncTasks held back; returns the background parts it handed on, not yet run. */
    protected static List<Runnable> heldBack(Runnable step) {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        step.run();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return background;
    }

    /** Runs a step with the device off the network. */
    protected static void offline(Runnable step) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        step.run();
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    /** Posts to the stand-in server through the app's own JSONParser. */
    protected static JSONObject post(String address, String... fields) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        return new JSONParser().makeHttpRequest("http://game-server.example/" + address, "POST", params);
    }

    /** The user's level, score, coins and win, draw and lose counts on the server. */
    protected static JSONObject profile(String user) {
        return post("selectalert.php", "username", user).optJSONArray("profile").optJSONObject(0);
    }

    /** Registers a user with this device's mac address. */
    protected static void register(String username, String pass) {
        String mac = ((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        post("add.php", "username", username, "gmail", username + "@example.com", "pass", pass,
                "nameuser", "نام", "familyuser", "فامیل", "macAddress", mac);
    }

    /** Saves the user as a past login would and lets Splash log in; returns the MainActivity intent. */
    protected static Intent signIn(String username, String pass) {
        prefs().edit().putString("username", username).putString("pass", pass).commit();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle(4000);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Takes the screens started for a result and not yet taken; returns their request codes (3 an ad video). */
    protected static List<Integer> requestCodes(Activity from) {
        List<Integer> codes = new ArrayList<>();
        for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            codes.add(i.requestCode);
        }
        return codes;
    }

    /** Grants the two permissions that the ad videos need, as the user does when the screen asks. */
    protected static void grantVideoPermissions(Activity screen) {
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        screen.onRequestPermissionsResult(123, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the Alert that was started last. */
    protected static String alert(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(Alert.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("alert");
    }

    /** Opens the screen that the given activity started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }
}
