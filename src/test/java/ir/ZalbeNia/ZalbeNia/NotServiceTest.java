package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

/** The turn notification: NotService asks the server once a minute and tells of a waiting turn. */
public class NotServiceTest extends ScreenTest {

    /** The clock's minute, read at least two seconds before it turns (NotService reads the same clock). */
    private static int minute() {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) >= 58) {
            try {
                Thread.sleep(61000 - now.get(Calendar.SECOND) * 1000L - now.get(Calendar.MILLISECOND));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            now = Calendar.getInstance();
        }
        return now.get(Calendar.MINUTE);
    }

    /** Runs the service's loop once as the minute it set for its next check comes. */
    private static void atItsMinute(ServiceController<NotService> service) {
        prefs().edit().putInt("mils", minute()).commit();
        service.startCommand(0, 0);
        idle(0);
    }

    @Test
    public void atItsMinuteItPostsTheTurnNotificationOnlyWhileAGameWaitsForTheUser() {
        register("sara", "1234");
        register("reza", "1234");
        post("addgame.php", "username", "reza", "pic", "0", "level", "1", "coin", "no");
        prefs().edit().putString("username", "sara").commit();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<NotService> service = Robolectric.buildService(NotService.class).create();
        List<Runnable> background = heldBack(() -> atItsMinute(service));
        assertEquals("the turn is asked for in a background task, not on the service's main thread", 1, background.size());
        background.get(0).run();
        idle(0);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // the service keeps itself going, to ask again at the next minute
        assertEquals(NotService.class.getName(),
                shadowOf(service.get()).getNextStartedService().getComponent().getClassName());

        // reza takes up sara's request: a game where it is sara's turn
        post("addgamereq.php", "usernameme", "reza", "picme", "0", "levelme", "1", "usernameyou", "sara",
                "picyou", "0", "levelyou", "1", "contex", "game", "coin", "no");
        service.startCommand(0, 0);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        atItsMinute(service);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("نوبتت شده هااا", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Splash.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, prefs().getInt("onsetnot", 0));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
