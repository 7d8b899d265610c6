/*
 * Plays rounds of the letter game between users a and b against the test server. A round goes from
 * Result_page through Word_selector and Game_page to Result_Show, and round reads the stored round
 * back. A and B are the two players' answers for the letter ب, in the category order of VALUES and
 * SCORES. The tests cover the cost of help, the time freeze, the second player's clock taking the
 * first player's time, scoring both sides, the last round ending the game, the screen going off
 * during a round, and finishing offline.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RoundTest extends MatchSteps {
    /**
     * The result screens and the server store this text in place of an answer that is not
     * accepted, as the animalo check in the first test shows.
     */
    static final String WRONG = "معنبر نمیباشد";
    /**
     * In the first test, entries 3 and 7 of A come back as WRONG. Entry 7 is empty.
     */
    static final String[] A = {"بهرام", "بهاری", "باقلوا", "موز", "بم", "برزیل", "بنفش", ""};
    static final String[] B = {"بهرام", "بابایی", "باقلوا", "به", "بم", "بلژیک", "سبز", "ببر"};
    /**
     * VALUES and SCORES run in parallel: index i is the same category's answer view and score view
     * on Result_Show.
     */
    static final int[] VALUES = {R.id.txtshrenamevl, R.id.txtshrefamilyvl, R.id.txtshrefoodvl, R.id.txtshrefruitvl,
            R.id.txtshretownvl, R.id.txtshrecntryvl, R.id.txtshrecolorvl, R.id.txtshreanimalvl};
    static final int[] SCORES = {R.id.txtshrenamesc, R.id.txtshrefamilysc, R.id.txtshrefoodsc, R.id.txtshrefruitsc,
            R.id.txtshretownsc, R.id.txtshrecntrysc, R.id.txtshrecolorsc, R.id.txtshreanimalvsc};

    /**
     * Row i of the results of game 1 between a and b, as the server returns them.
     */
    private static JSONObject round(int i) {
        return post("slctgamerseult.php", "ID", "1", "IDG", "0", "myus", "a", "yous", "b")
                .optJSONArray("slcgameresult").optJSONObject(i);
    }

    @Test
    public void aRoundGoesFromTheLetterThroughTheAnswersToTheServer() {
        register("a", "p");
        register("b", "p");
        game("a", "b");
        // b's words are stored so that help has a word to show. With the family field in focus,
        // help shows b's family entry.
        post("addword.php", "username", "b", "name", "بهروز", "family", "بهاری", "food", "برنج", "fruit", "به",
                "city", "بم", "country", "برزیل", "color", "بنفش", "animal", "ببر", "car", "بنز", "thing", "بیل");
        Result_page page = fromList("a", 0);
        page.findViewById(R.id.pgame).performClick();
        Word_selector ws = next(page, Word_selector.class);
        ws.findViewById(R.id.imggse2).performClick();
        Game_page g = next(ws, Game_page.class);
        assertEquals(" شما 2:00 وقت دارید ", alert(g));
        assertEquals("ب", text(g, R.id.imgerdadd));

        // With 50 coins help is refused. With 200 it works and leaves 140, so help costs 60.
        prefs().edit().putString("coin", "50").commit();
        g.clhelp(null);
        assertEquals("سکه شما کم است", alert(g));
        prefs().edit().putString("coin", "200").commit();
        ((EditText) g.findViewById(R.id.edtxt2)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        g.clhelp(null);
        idle();
        assertEquals("بهاری", alert(g));
        assertEquals("140", prefs().getString("coin", ""));

        // A freeze sets the timer to 0:10 and may be used once per round. Finishing is refused
        // while it runs, and idling 12000 ms lets it run out.
        g.tmfreez(null);
        assertEquals("0:10", text(g, R.id.txttimer));
        g.tmfreez(null);
        assertEquals("شما در هر دور یک بار بیشتر نمیتوانید از منجمد کردن زمان استفاده کنید", alert(g));
        g.finishrlclick(null);
        assertEquals("باید فریز زمان شما تمام شود", ShadowToast.getTextOfLatestToast());
        idle(12000);
        type(g, A);
        g.finishrlclick(null);
        // Finishing before 15 seconds is refused. finish then moves the clock on another 14000 ms
        // and submits.
        assertEquals("کمتر از 15 ثانیه نمیتوان بازی را تمام کرد", ShadowToast.getTextOfLatestToast());

        Result_Show shown = finish(g, 14000);
        for (int i = 0; i < 8; i++) {
            String expected = i == 3 || i == 7 ? WRONG : A[i];
            TextView value = shown.findViewById(VALUES[i]);
            assertEquals(expected, value.getText().toString());
            // Only WRONG answers are drawn in the red #ff312d, so this checks both the text and
            // the colour of every category.
            assertEquals(expected.equals(WRONG), value.getCurrentTextColor() == Color.parseColor("#ff312d"));
        }
        assertEquals("برای محاسبه باید در انتظار حریف باشید...", text(shown, R.id.txtartresg));
        JSONObject r = round(0);
        assertEquals("ب", r.optString("word"));
        assertEquals("بهرام", r.optString("nameo"));
        assertEquals(WRONG, r.optString("animalo"));
        // While b has not played, the stored round has finr "un" and the screen shows the waiting
        // text.
        assertEquals("un", r.optString("finr"));
        assertEquals("60", profile("a").optString("coin"));
        shown.findViewById(R.id.bttshret).performClick();
        next(shown, Game_list_show.class);
    }

    @Test
    public void theOpponentAnswersTheSameLetterInTheFirstOnesTimeAndBothSidesAreScored() {
        register("a", "p");
        register("b", "p");
        game("a", "b");
        // a plays for 20000 ms, and b's opening alert reports 22 seconds: a's time plus two
        // seconds.
        play(fromList("a", 0), R.id.imggse2, 20000, A);
        Result_page waiting = fromList("a", 0);
        // While the round waits for b, a's page hides the play control, and tapping the letter
        // gives the round-not-finished alert.
        assertEquals(View.GONE, waiting.findViewById(R.id.pgame).getVisibility());
        waiting.findViewById(R.id.txt3).performClick();
        assertEquals("هنوز دور تمام نشده", alert(waiting));

        Result_page page = fromList("b", 0);
        assertEquals("ب", text(page, R.id.txt3));
        page.findViewById(R.id.pgame).performClick();
        Game_page g = next(page, Game_page.class);
        assertEquals(" حریف شما در 22 : 00 بازی را تمام کرده است ", alert(g));
        assertEquals("ب", text(g, R.id.imgerdadd));
        type(g, B);
        // Idling 21000 ms takes b's clock past the time it got from a, so Result_Show starts
        // without a tap.
        idle(21000);   // b's clock holds a's time, and the round ends with it
        Result_Show shown = next(g, Result_Show.class);
        idle();
        // Where A and B match, each side scores 5. Where they differ, b's valid answer scores 10,
        // even where a's was WRONG. B's color answer, سبز, does not start with ب, so it scores 0.
        String[] scores = {"5", "10", "5", "10", "5", "10", "0", "10"};
        for (int i = 0; i < 8; i++) assertEquals(scores[i], text(shown, SCORES[i]));
        assertEquals("برو برای دور بعد", text(shown, R.id.txtartresg));

        Result_page mine = fromList("b", 0);
        assertEquals("ب", text(mine, R.id.txt3));
        // b's page shows the opponent's total in txt4 and its own in imggse2. b's total is the sum
        // of the scores above: 5+10+5+10+5+10+0+10 = 55. a's total is 45.
        assertEquals("45", text(mine, R.id.txt4));
        assertEquals("55", text(mine, R.id.imggse2));
        mine.findViewById(R.id.pgame).performClick();
        Word_selector ws = next(mine, Word_selector.class);
        ws.findViewById(R.id.imggse2).performClick();
        // ب has already been played in this game, so picking it again is refused.
        assertEquals("کلمه تکراری میباشد لطفا کلمه دیگری را انتخاب کنید", alert(ws));

        Result_page theirs = fromList("a", 0);
        assertEquals("ب", text(theirs, R.id.txt3));
        assertEquals("55", text(theirs, R.id.txt4));
        assertEquals("45", text(theirs, R.id.imggse2));
        // txt5 is the next round, which is not finished. txt3 opens the finished first round for
        // both players.
        theirs.findViewById(R.id.txt5).performClick();
        assertEquals("هنوز دور تمام نشده", alert(theirs));
        theirs.findViewById(R.id.txt3).performClick();
        Showresult_players both = next(theirs, Showresult_players.class);
        assertEquals("a", text(both, R.id.textView27));
        assertEquals("b", text(both, R.id.textView26));
        // Showresult_players shows a's answers in the views ending in sc and b's in the views
        // ending in vl.
        assertEquals("بهرام", text(both, R.id.txtshrenamesc));
        assertEquals(WRONG, text(both, R.id.txtshrefruitsc));
        assertEquals("به", text(both, R.id.txtshrefruitvl));
        assertEquals("ببر", text(both, R.id.txtshreanimalvl));
    }

    @Test
    public void answeringTheFourthRoundFinishesTheGameForBoth() {
        register("a", "p");
        register("b", "p");
        game("a", "b");
        // Seven halves posted straight to the server take the game through the letters ب, پ and ت
        // and open د. a's play below is the last half of the fourth round.
        side("a", "1", "1", "0", "0", "ب", 0, 0);
        side("b", "2", "1", "1", "1", "ب", 60, 30);
        side("b", "2", "1", "0", "1", "پ", 0, 0);
        side("a", "1", "1", "1", "2", "پ", 30, 60);
        side("a", "1", "1", "0", "2", "ت", 0, 0);
        side("b", "2", "1", "1", "3", "ت", 60, 30);
        side("b", "2", "1", "0", "3", "د", 0, 0);
        Result_Show shown = play(fromList("a", 0), 0, 16000, "دا", "دا", "دا", "دا", "دا", "دا", "دا", "دا");
        assertEquals("بازی تموم شد حالا برو ببین چیکار کردی...", text(shown, R.id.txtartresg));
        shown.findViewById(R.id.bttshret).performClick();
        Result_page end = next(shown, Result_page.class);
        idle();
        assertEquals(View.VISIBLE, end.findViewById(R.id.tableRow).getVisibility());
        assertEquals(View.GONE, end.findViewById(R.id.pgame).getVisibility());
        assertEquals(View.VISIBLE, end.findViewById(R.id.prep).getVisibility());
        assertEquals("220", text(end, R.id.txt12));
        assertEquals("130", text(end, R.id.imggse6));
        assertEquals("1", profile("a").optString("lose"));
        assertEquals("1", profile("b").optString("win"));
        // Each game list shows the outcome icon in the first row: lose for a and win for b.
        assertEquals(R.drawable.lose, shadowOf(((ImageView) row(list("a"), 0).findViewById(R.id.wdl)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.win, shadowOf(((ImageView) row(list("b"), 0).findViewById(R.id.wdl)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aClockOfWholeMinutesCountsDownAndEndsTheRoundByItself() {
        register("a", "p");
        register("b", "p");
        game("a", "b");
        play(fromList("a", 0), R.id.imggse2, 58000, A);
        Result_page page = fromList("b", 0);
        page.findViewById(R.id.pgame).performClick();
        Game_page g = next(page, Game_page.class);
        // The time inherited from a is a whole minute: 58000 + 2000 = 60000. The timer reads 00:59
        // once it has begun counting down.
        assertEquals("60000", g.getIntent().getStringExtra("time"));
        assertEquals("00:59", text(g, R.id.txttimer));
        type(g, B);
        // Idling 58000 ms runs the clock out, and Result_Show starts on its own.
        idle(58000);
        next(g, Result_Show.class);
    }

    /** a opens a new game with b and picks its letter; returns the round that Word_selector starts. */
    private static Intent roundOfA() {
        register("a", "p");
        register("b", "p");
        game("a", "b");
        Result_page page = fromList("a", 0);
        page.findViewById(R.id.pgame).performClick();
        Word_selector ws = next(page, Word_selector.class);
        ws.findViewById(R.id.imggse2).performClick();
        return shadowOf(ws).getNextStartedActivity();
    }

    @Test
    public void withSoundOffTheRoundOutlastsTheScreenGoingOffAndAnOfflineFinishCanBeTriedAgain() {
        // A controller is used so that pause and resume can be driven by hand. The display is set
        // off before the pause and on again before the resume, as when the screen turns off and
        // back on.
        ActivityController<Game_page> round = Robolectric.buildActivity(Game_page.class, roundOfA()).setup();
        Game_page g = round.get();
        Display screen = ((DisplayManager) g.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        shadowOf(screen).setState(Display.STATE_OFF);
        round.pause();
        shadowOf(screen).setState(Display.STATE_ON);
        round.resume();

        type(g, A);
        idle(16000);
        // An offline finish shows the network alert and leaves the finish control enabled. So the
        // later online finish goes through, and the server holds a's first answer.
        offline(() -> g.findViewById(R.id.main).performClick());
        idle();
        assertEquals("خطا در اتصال به شبکه", alert(g));
        assertTrue(g.findViewById(R.id.main).isEnabled());
        finish(g, 0);
        assertEquals("بهرام", round(0).optString("nameo"));
    }

    @Test
    public void aRoundThatCouldNotBeSentIsNotShownAsSent() {
        // Here the round is finished online, but Result_Show opens offline. Its send fails with
        // the network alert, and the status text stays empty instead of showing the waiting text.
        Game_page g = open(Game_page.class, roundOfA());
        type(g, A);
        idle(16000);
        g.findViewById(R.id.main).performClick();
        idle();
        Intent results = shadowOf(g).getNextStartedActivity();
        offline(() -> {
            Result_Show shown = open(Result_Show.class, results);
            idle();
            assertEquals("خطا در اتصال به شبکه", alert(shown));
            assertEquals("", text(shown, R.id.txtartresg));
        });
    }
}
