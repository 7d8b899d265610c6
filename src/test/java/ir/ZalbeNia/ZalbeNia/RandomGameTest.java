/*
 * Drives new games that start from MainActivity's new-game control. newGame signs a user in, taps
 * the control and lands on Result_page. freeplay and video play out the round trips MainActivity
 * starts once a user has five unfinished games: Show_freeplay uses request code 2 and the ad video
 * uses code 3. The tests check the screens started, the alerts, and the coins and game counts
 * afterwards.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class RandomGameTest extends MatchSteps {

    private static Result_page newGame(String user) {
        MainActivity main = open(MainActivity.class, signIn(user, "p"));
        // The first idle lets MainActivity finish loading before the tap. The second lets the
        // tap's network reply arrive before Result_page is looked for.
        idle();
        main.findViewById(R.id.cimg2).performClick();
        idle();
        return next(main, Result_page.class);
    }

    @Test
    public void theFirstUserWaitsForARandomOpponentAndTheSecondJoins() {
        register("a", "p");
        register("b", "p");
        Result_page waiting = newGame("a");
        assertEquals("حریف شانسی", text(waiting, R.id.txtyoures));
        assertEquals(View.GONE, waiting.findViewById(R.id.pmess).getVisibility());
        // The "n" extra tells the players apart: the user who opens the random game gets "1", and
        // the user who joins it gets "2".
        assertEquals("1", waiting.getIntent().getStringExtra("n"));
        play(waiting, R.id.imggse2, 16000, RoundTest.A);

        Result_page joined = newGame("b");
        assertEquals("a", text(joined, R.id.txtyoures));
        assertEquals("2", joined.getIntent().getStringExtra("n"));
        idle();
        assertEquals("ب", text(joined, R.id.txt3));
        joined.findViewById(R.id.pgame).performClick();
        Game_page g = next(joined, Game_page.class);
        assertEquals("1", g.getIntent().getStringExtra("gs"));
        // The joiner's clock is the first player's time plus two seconds. Here a played for 16000
        // ms, so b gets 18000. RoundTest shows the same: 20000 becomes 22 seconds and 58000
        // becomes 60000.
        assertEquals("18000", g.getIntent().getStringExtra("time"));
    }

    /** Taps new game, answers Show_freeplay with the given button and hands its answer to MainActivity. */
    private static void freeplay(MainActivity main, int button) {
        main.findViewById(R.id.cimg2).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Show_freeplay.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(2, asked.requestCode);
        // Each call takes one started intent off the queue. After this loop, the null check after
        // a cancel and the Result_page check after a video see only screens started in reply to
        // the answer.
        while (shadowOf(main).getNextStartedActivity() != null) { }   // forget the screens started so far
        Show_freeplay sf = open(Show_freeplay.class, asked.intent);
        sf.findViewById(button).performClick();
        // The Show_freeplay result goes back to main's onActivityResult under the request's own
        // intent, as if the user had just closed that screen.
        shadowOf(main).receiveResult(asked.intent, shadowOf(sf).getResultCode(), shadowOf(sf).getResultIntent());
        idle();
    }

    /**
     * Chooses the video, then answers the ad request (code 3) with the given award. An award of 0
     * gives the not-watched alert; an award of 1 starts Result_page.
     */
    private static void video(MainActivity main, int award) {
        freeplay(main, R.id.bttfilmplay);
        ShadowActivity.IntentForResult ad = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, ad.requestCode);
        shadowOf(main).receiveResult(ad.intent, Activity.RESULT_OK,
                new Intent().putExtra("TAPSELL_DIRECT_AWARD_RESPONSE", award));
        idle();
    }

    @Test
    public void withFiveUnfinishedGamesANewOneCostsCoinsOrAVideo() {
        register("a", "p");
        for (int i = 0; i < 5; i++) post("addgame.php", "username", "a", "pic", "0", "level", "1");
        MainActivity main = open(MainActivity.class, signIn("a", "p"));
        idle();
        // without the permissions the video waits for them, and comes once they are granted
        freeplay(main, R.id.bttfilmplay);
        // requestCodes takes the requests it reads off the queue. So after the permissions are
        // granted, the list holds only the code-3 request that was waiting for them.
        assertFalse(requestCodes(main).contains(3));
        grantVideoPermissions(main);
        assertEquals(List.of(3), requestCodes(main));

        freeplay(main, R.id.bttcancel);
        assertNull(shadowOf(main).getNextStartedActivity());
        // 50 coins are not enough to pay for the game, so the alert comes and no game starts.
        prefs().edit().putString("coin", "50").commit();
        freeplay(main, R.id.bttcoinplay);
        assertEquals("سکه کافی نداری برای خرید سکه به فروشگاه مراجعه کن", alert(main));
        video(main, 0);
        assertEquals("فیلم را تا پایان مشاهده نکردید", alert(main));
        video(main, 1);
        assertEquals(Result_page.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("200", profile("a").optString("coin"));

        main = open(MainActivity.class, new Intent());
        idle();
        freeplay(main, R.id.bttcoinplay);
        next(main, Result_page.class);
        // Paying with coins takes 75: 200 − 75 = 125.
        assertEquals("125", profile("a").optString("coin"));
        // The five games posted at the start, plus the two this test started (one by video, one by
        // coins), give 7.
        assertEquals(7, prefs().getInt("cntgm", 0));
    }
}
