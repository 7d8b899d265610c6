/*
 * Checks the game list and the Result_page each of its rows opens. Games are made with the
 * MatchSteps helpers and finished with a direct finishgameresult.php post. The list is then opened
 * as a given user and its row views are rendered from the adapter. Each row is opened to check
 * which controls Result_page shows when it is the player's turn, the opponent's turn, or the game
 * is over. Other tests cover the one-time replay request, help prompts remembered in shared
 * preferences, and the network error when offline.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class GameListTest extends MatchSteps {

    /**
     * Posts a game's final result for players one and two, with each one's final outcome such as
     * win, lose or draw; IDG is always sent as 0.
     */
    private static void finished(String id, String one, String oneFinal, String two, String twoFinal) {
        post("finishgameresult.php", "ID", id, "IDG", "0", "plone", oneFinal, "pltwo", twoFinal, "pone", one, "ptwo", two);
    }

    @Test
    public void theListShowsUnfinishedGamesFirstAndOpensEachForItsState() {
        register("a", "p");
        register("b", "p");
        register("c", "p");
        game("a", "c");
        // Relies on the a–c game being ID 1, the first game created in this test.
        finished("1", "a", "win", "c", "lose");
        game("a", "b");   // a's turn
        game("c", "a");   // c's turn
        Game_list_show list = list("a");
        assertEquals(View.GONE, list.findViewById(R.id.textView5).getVisibility());
        // Expected unfinished rows in order, each with its opponent and turn label. They come
        // before the finished a–c game at row 2, even though that game was created first.
        String[][] rows = {{"b", "نوبت شما"}, {"c", "نوبت حریف"}};
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txt1gamest)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.txt1gamestatus)).getText().toString());
            // Both unfinished rows show the same remaining-time text of 47 hours.
            assertEquals("47 ساعت تا پایان بازی ", ((TextView) row.findViewById(R.id.timegame)).getText().toString());
        }
        View done = row(list, 2);
        assertEquals("c", ((TextView) done.findViewById(R.id.txt1gamestfin)).getText().toString());
        assertEquals(R.drawable.win,
                shadowOf(((ImageView) done.findViewById(R.id.wdl)).getDrawable()).getCreatedFromResId());
        // cntgm is stored as 2, the number of unfinished rows the list just showed.
        assertEquals(2, prefs().getInt("cntgm", 0));

        // Row 0, a's turn: the page names b and shows the play button pgame.
        Result_page mine = fromList("a", 0);
        assertEquals("b", text(mine, R.id.txtyoures));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.pgame).getVisibility());
        // Row 1, c's turn: the intent carries n = 2, play is hidden and the alert view shows
        // instead.
        Result_page theirs = fromList("a", 1);
        assertEquals("2", theirs.getIntent().getStringExtra("n"));
        assertEquals(View.GONE, theirs.findViewById(R.id.pgame).getVisibility());
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.alert).getVisibility());
        // Row 2, a finished game: play is hidden and tableRow is shown.
        Result_page over = fromList("a", 2);
        assertEquals(View.GONE, over.findViewById(R.id.pgame).getVisibility());
        assertEquals(View.VISIBLE, over.findViewById(R.id.tableRow).getVisibility());

        // A new user with no games sees textView5, and the list view is hidden.
        register("d", "p");
        list = list("d");
        assertEquals(View.VISIBLE, list.findViewById(R.id.textView5).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.gmlist1).getVisibility());
    }

    @Test
    public void replayAsksTheOpponentForANewGameOnceWhoseAcceptListsIt() {
        register("a", "p");
        register("b", "p");
        game("a", "b");
        finished("1", "a", "draw", "b", "draw");
        Result_page over = fromList("a", 0);
        assertEquals(View.VISIBLE, over.findViewById(R.id.prep).getVisibility());
        // The first tap on prep sends the replay request, and the second must bring the
        // already-requested alert.
        over.findViewById(R.id.prep).performClick();
        idle();
        assertEquals("حالا باید منتظر حریفت باشی", alert(over));
        over.findViewById(R.id.prep).performClick();
        idle();
        assertEquals("قبلا در خواست بازی دادی", alert(over));

        MainActivity main = open(MainActivity.class, signIn("b", "p"));
        idle();
        Form_show_bttfrr request = next(main, Form_show_bttfrr.class);
        assertEquals("a", text(request, R.id.txt2bttfrr));
        // The accept handler is called with a null view, so it must not use its view argument.
        request.bttyesfrrbttclick(null);
        idle();
        Game_list_show list = list("b");
        // After accepting, b's list has the new game against a at row 0.
        assertEquals("a", ((TextView) row(list, 0).findViewById(R.id.txt1gamest)).getText().toString());
    }

    /**
     * Depth-first walk of the view tree for any TextView whose text equals text exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void theRulesAndTheLettersArePromptedUntilSeen() {
        register("a", "p");
        register("b", "p");
        game("a", "b");
        Result_page page = fromList("a", 0);
        // The first open shows the help prompt. Tapping imginfo opens Info and stores infoshow =
        // 1, so a reopen with the same intent hides the prompt.
        assertTrue(shows(page.getWindow().getDecorView(), "راهنمایی"));
        page.findViewById(R.id.imginfo).performClick();
        next(page, Info.class);
        assertEquals(1, prefs().getInt("infoshow", 0));

        page = open(Result_page.class, page.getIntent());
        assertFalse(shows(page.getWindow().getDecorView(), "راهنمایی"));
        // Once help has been seen, the letters prompt shows instead; tapping txt3 keeps it away on
        // the next open.
        assertTrue(shows(page.getWindow().getDecorView(), "دیدن کلمات"));
        page.findViewById(R.id.txt3).performClick();
        page = open(Result_page.class, page.getIntent());
        assertFalse(shows(page.getWindow().getDecorView(), "دیدن کلمات"));
    }

    @Test
    public void offlineTheGameAndItsMessageButtonShowOnlyTheNetworkError() {
        register("a", "p");
        register("b", "p");
        game("a", "b");
        Result_page page = fromList("a", 0);
        // Only the click runs offline, and idle afterwards lets the failed request raise its
        // alert.
        offline(() -> page.findViewById(R.id.pmes).performClick());
        idle();
        assertEquals("خطا در اتصال به شبکه", alert(page));

        Game_list_show list = list("a");
        // Here the row tap and the page's own load run offline. The page still opens, but it shows
        // the network alert and keeps play hidden.
        offline(() -> {
            ((ListView) list.findViewById(R.id.gmlist1)).performItemClick(null, 0, 0);
            Result_page opened = next(list, Result_page.class);
            idle();
            assertEquals("خطا در اتصال به شبکه", alert(opened));
            assertEquals(View.GONE, opened.findViewById(R.id.pgame).getVisibility());
        });
    }
}
