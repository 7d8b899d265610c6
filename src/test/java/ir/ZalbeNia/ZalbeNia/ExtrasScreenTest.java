package ir.ZalbeNia.ZalbeNia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the request, gift, avatar and setting tests. */
public abstract class ExtrasScreenTest extends ScreenTest {

    /** Takes every screen started and not yet taken (newest first, whichever activity started it); returns the newest of the given screen. */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent found = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found = i;
        }
        return found;
    }

    /** Takes every screen started and not yet taken; returns the texts of the Alerts among them, oldest first. */
    protected static List<String> alerts(Activity from) {
        List<String> texts = new ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Alert.class.getName())) {
                texts.add(0, i.getStringExtra("alert"));
            }
        }
        return texts;
    }

    /** Signs the user in and opens MainActivity, as Splash does. */
    protected static MainActivity main(String user) {
        MainActivity main = open(MainActivity.class, signIn(user, "1"));
        idle(0);
        return main;
    }

    /** The user's coins on the server. */
    protected static String coins(String user) {
        return profile(user).optString("coin");
    }
}
