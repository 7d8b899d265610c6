package ir.ZalbeNia.ZalbeNia;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;

/** Steps the match tests share: two users on one device, games on the stand-in, screens driven. */
abstract class MatchSteps extends ScreenTest {

    /** Sound off: Game_page's looping music would keep Robolectric's looper busy while the clock moves. */
    @Before
    public void soundOff() {
        prefs().edit().putInt("snd", 1).commit();
    }

    /** Makes the user the one this device plays as, with the coins the server holds for it. */
    static void as(String user) {
        String coin = profile(user).optString("coin");
        prefs().edit().putString("username", user).putString("lvl", "1").putString("picnet", "0")
                .putString("coin", coin).commit();
    }

    /** A game of one (player one, whose turn it is) with two, as an accepted request makes it. */
    static void game(String one, String two) {
        post("addgamereq.php", "usernameme", two, "picme", "0", "levelme", "1", "usernameyou", one,
                "picyou", "0", "levelyou", "1", "contex", "game", "coin", "no");
    }

    /** One side of a round as Result_Show sends it (gs "0" opens a round, "1" answers round idg). */
    static void side(String me, String n, String id, String gs, String idg, String word, int score, int scorey) {
        String answer = word + "ا";
        post("addresultgame.php", "usernameme", me, "usernameyou", "", "n", n, "gs", gs, "ID", id, "IDG", idg,
                "frtm", "no", "rowcnt", "0", "word", word, "name", answer, "family", answer, "food", answer,
                "fruit", answer, "country", answer, "town", answer, "color", answer, "animal", answer,
                "time", "30000",
                "score", String.valueOf(score), "scorey", String.valueOf(scorey));
    }

    /** Opens the user's game list. */
    static Game_list_show list(String user) {
        as(user);
        Game_list_show list = open(Game_list_show.class, new Intent());
        idle();
        return list;
    }

    /** The view the game list shows for a row. */
    static View row(Game_list_show list, int i) {
        ListView rows = list.findViewById(R.id.gmlist1);
        return rows.getAdapter().getView(i, null, rows);
    }

    /** Opens the user's game list and taps a row; returns the Result_page it opens. */
    static Result_page fromList(String user, int row) {
        Game_list_show list = list(user);
        ((ListView) list.findViewById(R.id.gmlist1)).performItemClick(null, row, row);
        Result_page page = next(list, Result_page.class);
        idle();
        return page;
    }

    /** Plays a round from Result_page (picking the letter when asked) and sends it. */
    static Result_Show play(Result_page page, int letter, long ms, String... answers) {
        page.findViewById(R.id.pgame).performClick();
        Activity from = page;
        if (letter != 0) {
            from = next(page, Word_selector.class);
            from.findViewById(letter).performClick();
        }
        Game_page g = next(from, Game_page.class);
        type(g, answers);
        return finish(g, ms);
    }

    static void idle() {
        idle(0);
    }

    /** Types the answers: name, family, food, fruit, town, country, colour, animal. */
    static void type(Game_page g, String... answers) {
        int[] ids = {R.id.edtxt2, R.id.etxt1, R.id.edtxt4, R.id.etxt3, R.id.edtxt6, R.id.etxt5, R.id.edtxt8, R.id.etxt7};
        for (int i = 0; i < ids.length; i++) ((EditText) g.findViewById(ids[i])).setText(answers[i]);
    }

    /** Lets the round's clock run ms, taps finish and returns the Result_Show it leads to. */
    static Result_Show finish(Game_page g, long ms) {
        idle(ms);
        g.findViewById(R.id.main).performClick();
        idle();
        Result_Show shown = next(g, Result_Show.class);
        idle();
        return shown;
    }
}
