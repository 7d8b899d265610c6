package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BiConsumer;

import org.robolectric.RuntimeEnvironment;

/** Steps shared by the leaderboard, search, message and friend-request tests. */
abstract class SocialScreens extends ScreenTest {

    /** Signs the user in, opens MainActivity and taps one of its controls; returns the screen it opens. */
    protected static <T extends Activity> T fromMain(String user, int control, Class<T> screen) {
        MainActivity main = open(MainActivity.class, signIn(user, "pw"));
        idle(0);
        main.findViewById(control).performClick();
        T opened = next(main, screen);
        idle(0);
        return opened;
    }

    /** Opens the Popup_menu the screen just started for the user, taps a choice and hands its answer back. */
    protected static void pick(Activity screen, String user, BiConsumer<Popup_menu, View> choice) {
        Intent asked = shadowOf(screen).peekNextStartedActivity();
        Popup_menu popup = next(screen, Popup_menu.class);
        assertEquals(user, text(popup, R.id.txt2mes));
        choice.accept(popup, null);
        shadowOf(screen).receiveResult(asked, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        idle(0);
    }

    /** Types a name into Search and taps its button. */
    protected static void find(Search search, String name) {
        ((EditText) search.findViewById(R.id.serchtext)).setText(name);
        search.findViewById(R.id.bttserch).performClick();
        idle(0);
    }

    /** Taps row i of a list. */
    protected static void tap(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The texts of row i of a list, joined by spaces. */
    protected static String row(ListView list, int i, int... ids) {
        View row = list.getAdapter().getView(i, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        return s.toString();
    }

    /** A game that one waited for and two joined at random, as the server answers; returns its ID. */
    protected static String game(String one, String two) {
        post("addgame.php", "username", one, "pic", "0", "level", "1", "coin", "no");
        try {
            return post("addgame.php", "username", two, "pic", "0", "level", "1", "coin", "no")
                    .getJSONArray("addgame").getJSONObject(0).getString("ID");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Result_page of the game for player n (1 or 2), with the extras the game list gives it. */
    protected static Result_page resultPage(String id, String nameyou, String n) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Result_page.class)
                .putExtra("ID", id).putExtra("nameyou", nameyou).putExtra("lvl", "1").putExtra("pic", "0")
                .putExtra("IDG", "0").putExtra("n", n).putExtra("finflg", "0").putExtra("activity", "playing");
        Result_page page = open(Result_page.class, i);
        idle(0);
        return page;
    }
}
