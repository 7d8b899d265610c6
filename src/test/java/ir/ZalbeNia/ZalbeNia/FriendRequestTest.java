/*
 * Drives the friend-request flow across screens. A request sent from the search card or the
 * leaderboard menu is checked by its alert, and a repeat request is checked for a different alert.
 * The receiving user's main screen is then opened to accept the request. A direct server post
 * afterwards confirms the outcome apart from the UI. The offline test wraps only the clicks in
 * offline, so the failure hits the request and not the search that found the user.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.json.JSONException;
import org.junit.Test;

public class FriendRequestTest extends SocialScreens {

    /**
     * Opens Search from the user's main screen through the flbtngift button and runs a search for
     * name, so the result card cw1chrmin is ready to be clicked.
     */
    private static Search foundBy(String user, String name) {
        Search search = fromMain(user, R.id.flbtngift, Search.class);
        find(search, name);
        return search;
    }

    @Test
    public void requestFromSearchArrivesOnTheOtherUsersMainScreenWhoseAcceptMakesFriends() throws JSONException {
        register("alice", "pw");
        register("bob", "pw");
        Search search = foundBy("bob", "alice");
        // Clicking the card opens the popup menu, and pick then invokes its friend-request handler
        // for alice.
        search.findViewById(R.id.cw1chrmin).performClick();
        pick(search, "alice", Popup_menu::bttprofrrclick);
        assertEquals("درخواست دوستی فرستاده شد", alert(search));
        // The same request sent a second time must bring a different alert, which shows the
        // duplicate is turned away.
        search.findViewById(R.id.cw1chrmin).performClick();
        pick(search, "alice", Popup_menu::bttprofrrclick);
        assertEquals("قبلا در خواست دوستی دادی", alert(search));

        // idle lets the main screen load alice's pending alerts before next takes the
        // Form_show_bttfrr it started.
        MainActivity main = open(MainActivity.class, signIn("alice", "pw"));
        idle(0);
        Form_show_bttfrr request = next(main, Form_show_bttfrr.class);
        assertEquals("bob", text(request, R.id.txt2bttfrr));
        assertEquals("دوستی", text(request, R.id.txt4bttfrr));
        request.bttyesfrrbttclick(request.findViewById(R.id.bttyesbttfrr));
        idle(0);
        assertEquals("با موفقیت به لیست دوستان اضافه شد", alert(request));
        // A direct addfrrlist.php post for the same pair must return t = 0, which the assertion
        // message reads as already friends.
        assertEquals("already friends", 0,
                post("addfrrlist.php", "usernameme", "bob", "usernameyou", "alice").getInt("t"));
    }

    @Test
    public void leaderboardAndResultPageSendTheSameRequest() throws JSONException {
        register("alice", "pw");
        register("bob", "pw");
        // game returns the game's ID, which is reused below to open this game's result page.
        String id = game("alice", "bob");
        Total_chart chart = fromMain("bob", R.id.chart, Total_chart.class);
        tap((ListView) chart.findViewById(R.id.gmlist1), 0);
        pick(chart, "alice", Popup_menu::bttprofrrclick);
        assertEquals("درخواست دوستی فرستاده شد", alert(chart));

        // Opens this game's result page for bob as player 2 against alice. Its add-friend button
        // gets the already-sent alert, so it reaches the same request the leaderboard sent.
        Result_page page = resultPage(id, "alice", "2");
        page.findViewById(R.id.paddfrr).performClick();
        idle(0);
        assertEquals("قبلا در خواست دوستی دادی", alert(page));

        // alice's first pending alert must name bob as sender, with contex friend and sender level
        // 1.
        org.json.JSONObject waiting = post("selectalert.php", "username", "alice").getJSONArray("alertslct").getJSONObject(0);
        assertEquals("bob friend 1", waiting.getString("sender") + " " + waiting.getString("contex") + " " + waiting.getString("senderlvl"));
    }

    @Test
    public void offlineRequestsFromSearchShowOnlyTheNetworkError() {
        register("alice", "pw");
        register("bob", "pw");
        Search search = foundBy("bob", "alice");
        offline(() -> {
            search.findViewById(R.id.cw1chrmin).performClick();
            pick(search, "alice", Popup_menu::bttprofrrclick);
        });
        assertEquals("خطا در اتصال به شبکه", alert(search));
        // The search is repeated online so the card shows alice again before the second offline
        // attempt, which picks the game action this time.
        find(search, "alice");
        offline(() -> {
            search.findViewById(R.id.cw1chrmin).performClick();
            pick(search, "alice", Popup_menu::bttprogmeclick);
        });
        assertEquals("خطا در اتصال به شبکه", alert(search));
    }
}
