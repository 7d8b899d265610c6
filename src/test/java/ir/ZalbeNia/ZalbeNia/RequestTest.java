/*
 * Covers Form_show_bttfrr, the screen MainActivity opens when reza's game or friendship request is
 * waiting for ali. request posts the request to the server and opens the form from the intent
 * MainActivity started. gameList reads a user's opponents from Game_list_show's adapter, so each
 * test can check what the server stored after yes or no. With five unfinished games, yes first
 * goes through Show_freeplay, whose answers are played back by answer.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RequestTest extends ExtrasScreenTest {

    /** reza asks ali for a game (or friendship); ali signs in and MainActivity opens the request. */
    private Form_show_bttfrr request(String contex) {
        // Game requests go to addgamealert.php and every other contex goes to addalert.php. contex
        // is sent as well, and the form shows the kind of request in txt4bttfrr.
        post(contex.equals("game") ? "addgamealert.php" : "addalert.php", "usme", "reza", "picme", "0",
                "levelme", "1", "usernameyou", "ali", "picyou", "0", "levelyou", "1", "contex", contex, "coin", "no");
        MainActivity main = main("ali");
        Form_show_bttfrr form = open(Form_show_bttfrr.class, started(main, Form_show_bttfrr.class));
        assertEquals("reza", ((TextView) form.findViewById(R.id.txt2bttfrr)).getText().toString());
        return form;
    }

    /** The opponents in the user's game list, as Game_list_show shows them. */
    private static List<String> gameList(String user) {
        // Game_list_show takes the user from the saved preferences, so the name must be written
        // before the screen opens. This also changes the current user for the steps that follow.
        prefs().edit().putString("username", user).commit();
        Game_list_show list = open(Game_list_show.class, new Intent());
        idle(0);
        ListView view = list.findViewById(R.id.gmlist1);
        List<String> names = new ArrayList<>();
        // If the screen set no adapter, the loop runs zero times and gives an empty list instead
        // of failing.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            names.add(((ChatMessagegamelist) view.getAdapter().getItem(i)).username);
        }
        return names;
    }

    @Test
    public void acceptingAGameRequestPutsTheGameInBothLists() {
        register("ali", "1");
        register("reza", "1");
        Form_show_bttfrr form = request("game");
        assertEquals("بازی", ((TextView) form.findViewById(R.id.txt4bttfrr)).getText().toString());
        form.bttyesfrrbttclick(null);
        idle(0);
        assertEquals(List.of("با موفقیت به لیست بازی ها اضافه شد"), alerts(form));
        assertTrue(form.isFinishing());
        // The accepted game shows on both sides: ali lists reza and reza lists ali.
        assertEquals(List.of("reza"), gameList("ali"));
        assertEquals(List.of("ali"), gameList("reza"));
    }

    @Test
    public void withFiveUnfinishedGamesShow_freeplayComesFirst() {
        register("ali", "1");
        register("reza", "1");
        // Five unfinished games for ali make accepting one more go through Show_freeplay.
        for (int i = 0; i < 5; i++) post("addgame.php", "username", "ali", "pic", "0", "level", "1", "coin", "no");
        Form_show_bttfrr form = request("game");
        form.bttyesfrrbttclick(null);
        Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Show_freeplay.class.getName(), ask.getComponent().getClassName());
        // without the permissions the video waits for them, and comes once they are granted
        answer(form, ask, R.id.bttfilmplay);
        // requestCodes takes the requests it reads. After the permissions are granted, only the
        // video request (code 3) is left, along with the alert asking for permissions.
        assertFalse(requestCodes(form).contains(3));
        grantVideoPermissions(form);
        assertEquals(List.of(3), requestCodes(form));
        assertEquals(List.of("برای نمایش کلیپ های تبلیغاتی دسترسی های لازم را به برنامه بدهید"), alerts(form));
        // too few coins to pay for the game
        prefs().edit().putString("coin", "70").commit();
        answer(form, ask, R.id.bttcoinplay);
        assertEquals(List.of("سکه کافی نداری برای خرید سکه به فروشگاه مراجعه کن"), alerts(form));
        // reza's list is still empty, so a failed payment adds no game.
        assertEquals(List.of(), gameList("reza"));
        // paying 75 coins
        prefs().edit().putString("coin", "200").commit();
        answer(form, ask, R.id.bttcoinplay);
        idle(0);
        assertEquals(List.of("با موفقیت به لیست بازی ها اضافه شد"), alerts(form));
        assertEquals(List.of("ali"), gameList("reza"));
        // The 75-coin price brings 200 down to 125 on the server.
        assertEquals("125", coins("ali"));
    }

    /** Taps the control on the Show_freeplay screen the form asked for, and hands its answer back. */
    private static void answer(Activity form, Intent ask, int control) {
        Show_freeplay freeplay = open(Show_freeplay.class, ask);
        freeplay.findViewById(control).performClick();
        // Show_freeplay must finish itself on the tap. Its result code and intent are read only
        // after that.
        assertTrue(freeplay.isFinishing());
        shadowOf(form).receiveResult(ask, shadowOf(freeplay).getResultCode(), shadowOf(freeplay).getResultIntent());
    }

    @Test
    public void aFriendRequestIsAcceptedOnceAndAGameRequestCanBeDeclined() {
        register("ali", "1");
        register("reza", "1");
        Form_show_bttfrr form = request("friend");
        assertEquals("دوستی", ((TextView) form.findViewById(R.id.txt4bttfrr)).getText().toString());
        form.bttyesfrrbttclick(null);
        idle(0);
        assertEquals(List.of("با موفقیت به لیست دوستان اضافه شد"), alerts(form));
        form = request("friend");
        form.bttyesfrrbttclick(null);
        idle(0);
        // Accepting the same friendship a second time gives a different alert, and the pair is not
        // added twice.
        assertEquals(List.of("قبلا در لیست ثبت شده است"), alerts(form));

        form = request("game");
        // Declining closes the form with no alert, and ali's game list stays empty.
        form.bttnofrrbttclick(null);
        idle(0);
        assertTrue(form.isFinishing());
        assertEquals(List.of(), alerts(form));
        assertEquals(List.of(), gameList("ali"));
    }
}
