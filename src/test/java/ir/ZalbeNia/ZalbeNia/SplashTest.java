/*
 * Checks where Splash leads. With no saved user it opens Login after a delay, and with no network
 * it shows the connection alert. After a sign-in, the started PlayAudio service plays looping
 * music until the service is destroyed.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SplashTest extends ScreenTest {

    @Test
    public void withNoSavedUserSplashLeadsToLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Nothing is started at once; Login comes only after idle(3500).
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        idle(3500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        open(Login.class, next);
    }

    @Test
    public void withNoNetworkSplashShowsTheAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Alert alert = next(splash, Alert.class);
        assertEquals("دستگاه خود را به اینترنت متصل کنید",
                ((TextView) alert.findViewById(R.id.txtalert)).getText().toString());
    }

    @Test
    public void aLoggedInStartPlaysTheMenuMusicUntilItsServiceStops() {
        register("sara", "1234");
        signIn("sara", "1234");
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayAudio.class.getName(), music.getComponent().getClassName());
        // The service is built from the very intent the sign-in started, with start flags 0 and
        // start ID 1.
        ServiceController<PlayAudio> service = Robolectric.buildService(PlayAudio.class, music).create().startCommand(0, 1);
        MediaPlayer player = service.get().objPlayer;
        assertTrue(player.isPlaying() && player.isLooping());
        // Destroying the service must release its player, which Robolectric marks as state END.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
