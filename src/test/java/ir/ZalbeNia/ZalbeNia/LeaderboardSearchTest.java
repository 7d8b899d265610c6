/*
 * Tests the leaderboard (Total_chart), user search and the profile screen against results the
 * played helper posts straight to the server. A leaderboard row and a search card both open the
 * same popup menu. Its profile, message and game actions are checked online and offline, including
 * a repeated game request. A shared helper walks the path where the game action needs the rewarded
 * video, with permissions granted only after the app asks for them. Profile pie charts are read
 * back as value:colour strings so their slices can be compared.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import ir.tapsell.tapsellvideosdk.developer.VideoActivity;

import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;

public class LeaderboardSearchTest extends SocialScreens {

    /** A finished one-round game: each player's round score and final. */
    private static void played(String one, String two, String scoreOne, String scoreTwo, String finOne, String finTwo) {
        String id = game(one, two);
        post("addresultgame.php", "usernameme", one, "usernameyou", two, "n", "1", "gs", "0", "ID", id,
                "word", "ب", "score", scoreOne);
        post("addresultgame.php", "usernameme", two, "usernameyou", one, "n", "2", "gs", "1", "ID", id,
                "IDG", post("slctgamerseult.php", "ID", id).optJSONArray("slcgameresult").optJSONObject(0).optString("IDG"),
                "score", scoreTwo, "scorey", scoreOne);
        post("finishgameresult.php", "ID", id, "pone", one, "plone", finOne, "ptwo", two, "pltwo", finTwo);
    }

    /** The profile chart's slices as "value:colour" pairs, and whether the empty-stats view shows instead. */
    private static String chart(Profile profile) {
        // When relativeLayout12 is visible, the chart container rlchart must be hidden and the
        // result is "empty".
        if (profile.findViewById(R.id.relativeLayout12).getVisibility() == View.VISIBLE) {
            assertEquals(View.GONE, profile.findViewById(R.id.rlchart).getVisibility());
            return "empty";
        }
        List<SliceValue> slices = ((PieChartView) profile.findViewById(R.id.chart_cntprof)).getPieChartData().getValues();
        StringBuilder s = new StringBuilder();
        // Each slice becomes its integer value and its ARGB colour in hex, so a slice of 1 in
        // ff00ff00 gives 1:ff00ff00. Slices keep the pie data's order.
        for (SliceValue v : slices) s.append((int) v.getValue()).append(':').append(Integer.toHexString(v.getColor())).append(' ');
        return s.toString().trim();
    }

    @Test
    public void leaderboardRanksUsersAndItsMenuOpensProfileMessageAndGame() {
        register("alice", "pw");
        register("bob", "pw");
        register("carol", "pw");
        played("alice", "bob", "150", "30", "win", "lose");
        Total_chart chart = fromMain("bob", R.id.chart, Total_chart.class);
        ListView list = chart.findViewById(R.id.gmlist1);
        // Three registered users give three rows. alice, who won, shows 2 in the last column, and
        // bob and carol show 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1 alice 2", row(list, 0, R.id.txtrc, R.id.txt1chrtmain, R.id.txt2chrtmian));
        assertEquals("2 bob 1", row(list, 1, R.id.txtrc, R.id.txt1chrtmain, R.id.txt2chrtmian));
        assertEquals("3 carol 1", row(list, 2, R.id.txtrc, R.id.txt1chrtmain, R.id.txt2chrtmian));
        // bob sees his own rank, 2, in txt2tchrtmain.
        assertEquals("2", text(chart, R.id.txt2tchrtmain));

        // Clears earlier starts so the null check below sees only what the tap on bob's own row
        // starts.
        shadowOf(chart).clearNextStartedActivities();
        tap(list, 1);
        assertNull("one's own row opens no menu", shadowOf(chart).getNextStartedActivity());

        tap(list, 0);
        pick(chart, "alice", Popup_menu::bttpromenuclick);
        Profile profile = next(chart, Profile.class);
        assertEquals("alice", text(profile, R.id.userprofilename));
        assertEquals(View.GONE, profile.findViewById(R.id.userprofilegmail).getVisibility());
        // alice's profile, seen by bob, hides the email, and its chart has one slice of 1.
        assertEquals("1:ff00ff00", chart(profile));

        tap(list, 0);
        pick(chart, "alice", Popup_menu::bttpromsgclick);
        Send_message conversation = next(chart, Send_message.class);
        // The conversation ID is the viewer's name followed by the other's, here bob then alice.
        assertEquals("bobalice", conversation.getIntent().getStringExtra("ID"));
        assertEquals("alice", text(conversation, R.id.txtyoulvlres));
        tap(list, 0);
        offline(() -> pick(chart, "alice", Popup_menu::bttpromsgclick));
        assertEquals("خطا در اتصال به شبکه", alert(chart));

        tap(list, 0);
        offline(() -> pick(chart, "alice", Popup_menu::bttprogmeclick));
        assertEquals("خطا در اتصال به شبکه", alert(chart));
        tap(list, 0);
        pick(chart, "alice", Popup_menu::bttprogmeclick);
        assertEquals("حالا باید منتظر حریفت باشی", alert(chart));
        tap(list, 0);
        pick(chart, "alice", Popup_menu::bttprogmeclick);
        assertEquals("قبلا در خواست بازی دادی", alert(chart));

        // 28 more users make 31 in all. The list holds 30 and leaves out u27, so txt2tchrtmain
        // shows a text instead of a rank.
        for (int i = 0; i < 28; i++) register("u" + i, "pw");
        Total_chart last = fromMain("u27", R.id.chart, Total_chart.class);
        assertEquals(30, ((ListView) last.findViewById(R.id.gmlist1)).getAdapter().getCount());
        assertEquals("بین 30 نفر اول نیستید", text(last, R.id.txt2tchrtmain));
    }

    @Test
    public void searchFindsUserAndItsCardOpensTheSameMenu() {
        register("alice", "pw");
        register("bob", "pw");
        played("alice", "bob", "150", "30", "win", "lose");
        Search search = fromMain("bob", R.id.flbtngift, Search.class);
        // An offline search, an empty name and an unknown name each bring their own alert.
        offline(() -> find(search, "alice"));
        assertEquals("خطا در اتصال به شبکه", alert(search));
        find(search, "");
        assertEquals("نام کاربری خالی است", alert(search));
        find(search, "nobody");
        assertEquals("متاسفانه پیدا نشد", alert(search));
        // An offline search right after not-found must show the network alert again, not the
        // earlier answer.
        offline(() -> find(search, "alice"));
        assertEquals("the last answer is not shown again", "خطا در اتصال به شبکه", alert(search));
        // Pointing game.server at port 1 on localhost makes the request fail to connect. The
        // property is restored at once so later calls reach the test server.
        System.setProperty("game.server", "http://127.0.0.1:1");
        find(search, "alice");
        System.setProperty("game.server", server.url());
        assertEquals("the server did not answer", "خطا در اتصال به شبکه", alert(search));
        // After all these failures the result card relativeLayout29 is still hidden.
        assertEquals(View.GONE, search.findViewById(R.id.relativeLayout29).getVisibility());

        find(search, "alice");
        assertEquals(View.VISIBLE, search.findViewById(R.id.relativeLayout29).getVisibility());
        assertEquals("alice", text(search, R.id.txt1chrtmain));
        assertEquals("2", text(search, R.id.txt2chrtmian));

        search.findViewById(R.id.cw1chrmin).performClick();
        pick(search, "alice", Popup_menu::bttpromenuclick);
        Profile profile = next(search, Profile.class);
        assertEquals("alice", text(profile, R.id.userprofilename));
        assertEquals("1:ff00ff00", chart(profile));

        search.findViewById(R.id.cw1chrmin).performClick();
        pick(search, "alice", Popup_menu::bttpromsgclick);
        Send_message conversation = next(search, Send_message.class);
        assertEquals("bobalice", conversation.getIntent().getStringExtra("ID"));
        assertEquals("alice", text(conversation, R.id.txtyoulvlres));
        search.findViewById(R.id.cw1chrmin).performClick();
        // An offline message attempt must bring the network alert, not reopen the conversation
        // started just before.
        offline(() -> pick(search, "alice", Popup_menu::bttpromsgclick));
        assertEquals("the last conversation is not opened again", "خطا در اتصال به شبکه", alert(search));

        search.findViewById(R.id.cw1chrmin).performClick();
        pick(search, "alice", Popup_menu::bttprogmeclick);
        assertEquals("حالا باید منتظر حریفت باشی", alert(search));
        search.findViewById(R.id.cw1chrmin).performClick();
        pick(search, "alice", Popup_menu::bttprogmeclick);
        assertEquals("قبلا در خواست بازی دادی", alert(search));
    }

    /** Picks a game in the menu the screen just opened for the user, with five games unfinished, and asks for the
     *  video while the permissions are not granted; the video comes only once they are granted. */
    private static void gameByVideoBeforeThePermissions(Activity screen, String user) {
        // With cntgm set to 5, the game action opens Show_freeplay, as next below requires.
        prefs().edit().putInt("cntgm", 5).commit();
        pick(screen, user, Popup_menu::bttprogmeclick);
        // peek leaves the started intent queued so next can still take Show_freeplay, and asked
        // keeps that intent for returning its result.
        Intent asked = shadowOf(screen).peekNextStartedActivity();
        Show_freeplay freeplay = next(screen, Show_freeplay.class);
        freeplay.findViewById(R.id.bttfilmplay).performClick();
        // Hands freeplay's result code and intent back to the screen as the result of that start.
        shadowOf(screen).receiveResult(asked, shadowOf(freeplay).getResultCode(), shadowOf(freeplay).getResultIntent());
        assertEquals("the permissions are asked for and no video shows yet", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("برای نمایش کلیپ های تبلیغاتی دسترسی های لازم را به برنامه بدهید", alert(screen));
        // Request code 123 answered with both permissions granted; the screen must then start
        // VideoActivity.
        screen.onRequestPermissionsResult(123, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchAndLeaderboardShowTheVideoForAGameOnlyOnceThePermissionsAreGranted() {
        register("alice", "pw");
        register("bob", "pw");
        played("alice", "bob", "150", "30", "win", "lose");
        Search search = fromMain("bob", R.id.flbtngift, Search.class);
        find(search, "alice");
        search.findViewById(R.id.cw1chrmin).performClick();
        // The same helper runs for bob on the search card and then on the leaderboard's first row.
        gameByVideoBeforeThePermissions(search, "alice");
        Total_chart chart = fromMain("bob", R.id.chart, Total_chart.class);
        tap((ListView) chart.findViewById(R.id.gmlist1), 0);
        gameByVideoBeforeThePermissions(chart, "alice");
    }

    @Test
    public void ownProfileShowsNameMailAndChartOrTheEmptyView() {
        register("alice", "pw");
        register("bob", "pw");
        register("carol", "pw");
        // alice wins once and bob twice, so bob's chart has a slice of 1 in ffff0000 and 2 in
        // ff00ff00.
        played("alice", "bob", "0", "0", "win", "lose");
        played("bob", "alice", "0", "0", "win", "lose");
        played("bob", "alice", "0", "0", "win", "lose");
        Profile own = fromMain("bob", R.id.cimg1, Profile.class);
        assertEquals("bob", text(own, R.id.userprofilename));
        assertEquals("bob@example.com", text(own, R.id.userprofilegmail));
        assertEquals("1:ffff0000 2:ff00ff00", chart(own));

        // carol has played no games, so her profile shows the empty view.
        assertEquals("empty", chart(fromMain("carol", R.id.cimg1, Profile.class)));
    }
}
