/*
 * Robolectric tests that drive the account screens against a game server started for the tests.
 * They cover registration and its field checks, login and its refusals, and Splash with saved
 * credentials. They also cover the main screen's profile and pending requests, the referral form
 * and the exit dialog. Small helpers type into fields, click, read field errors and drain the
 * record of started activities, and each action is followed by idle before screens or alerts are
 * checked. A test that checks whether a screen was started first drains the record, so earlier
 * launches do not count.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Register, log in, start with a saved user, the main screen's refresh, the referral form and exit. */
public class AccountTest extends ScreenTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String error(Activity a, int id) {
        // Gives null when the field shows no error, so tests can assert that a corrected field was
        // cleared.
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The text of the Alert that the activity started last. */
    private static String shownAlert(Activity from) {
        return text(next(from, Alert.class), R.id.txtalert);
    }

    /** Class names of the activities started and not yet looked at, newest first; empties the record. */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        // Pops until none remain, so a second call sees only launches made after the first;
        // getShortClassName gives a leading dot that replace removes, turning .Splash into Splash.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getShortClassName().replace(".", ""));
        }
        return names;
    }

    private static void signup(Register reg, String name, String family, String user, String mail, String pass) {
        type(reg, R.id.name, name);
        type(reg, R.id.family, family);
        type(reg, R.id.input_name, user);
        type(reg, R.id.input_email, mail);
        type(reg, R.id.input_password, pass);
        tap(reg, R.id.btn_signup);
        idle(0);
    }

    private static Login login(String user, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.input_email, user);
        type(login, R.id.input_password, pass);
        tap(login, R.id.btn_login);
        idle(0);
        return login;
    }

    private static MainActivity main(Intent intent) {
        MainActivity main = open(MainActivity.class, intent);
        idle(0);
        return main;
    }

    @Test
    public void registerLeadsThroughSplashToMainWithTheReferralFormOnce() {
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        // All five fields are valid; the new account starts with 200 coins and 0 score, and the
        // referral form opens on the first main screen.
        signup(reg, "سارا", "رضایی", "sara", "sara@example.com", "1234");
        Splash splash = next(reg, Splash.class);
        idle(4000);
        MainActivity main = next(splash, MainActivity.class);
        idle(0);
        assertEquals("sara", text(main, R.id.txtusernme));
        assertEquals("200 سکه", text(main, R.id.txtcntcin));
        assertEquals("0 امتیاز", text(main, R.id.txtscore));
        Coinuserform form = next(main, Coinuserform.class);
        tap(form, R.id.bttfrrcancel);
        assertTrue(form.isFinishing());
        started();
        // Reopening main with the same intent must not offer the referral form again once it was
        // cancelled.
        main(main.getIntent());
        assertFalse(started().contains("Coinuserform"));
    }

    @Test
    public void registerRefusesEachWrongFieldAndATakenUsername() {
        register("sara", "1234");
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        // Each signup fixes the field refused before and breaks the next one, so every check shows
        // its own error and also proves the previous error was cleared.
        signup(reg, "", "رضایی", "sara", "sara@example.com", "1234");
        assertEquals("نام نباید خالی باشد", error(reg, R.id.name));
        signup(reg, "سارا", "", "sara", "sara@example.com", "1234");
        assertNull(error(reg, R.id.name));
        assertEquals("فامیلی نام نباید خالی باشد", error(reg, R.id.family));
        signup(reg, "سارا", "رضایی", "sar", "sara@example.com", "1234");
        assertNull(error(reg, R.id.family));
        assertEquals("نام کاربری باید بیشتر از 4 کاراکتر باشد", error(reg, R.id.input_name));
        signup(reg, "سارا", "رضایی", "sara", "sara@example", "1234");
        assertEquals("جیمیل معتبر نیست", error(reg, R.id.input_email));
        signup(reg, "سارا", "رضایی", "sara", "sara@example.com", "123");
        assertEquals("رمز عبور باید بیشتر از 4 کاراکتر باشد", error(reg, R.id.input_password));
        // None of the refused forms started a screen.
        assertEquals("[]", started().toString());
        // All fields are valid, but the username was registered at the start of the test, so the
        // taken-username alert appears.
        signup(reg, "سارا", "رضایی", "sara", "sara@example.com", "1234");
        assertEquals("نام کاربری قبلا ثبت شده است,نام کاربری دیگری را انتخاب کنید", shownAlert(reg));
    }

    @Test
    public void loginLeadsThroughSplashToMainWithTheProfile() {
        register("sara", "1234");
        // After this post the main screen shows 220 coins instead of the 200 held right after
        // registration, and the referral form is not offered.
        post("checkusercoin.php", "frr", "sara");
        Login login = login("sara", "1234");
        assertTrue(login.isFinishing());
        Splash splash = next(login, Splash.class);
        idle(4000);
        MainActivity main = next(splash, MainActivity.class);
        idle(0);
        assertEquals("sara", text(main, R.id.txtusernme));
        assertEquals("220 سکه", text(main, R.id.txtcntcin));
        assertFalse(started().contains("Coinuserform"));
    }

    @Test
    public void loginRefusesAWrongPasswordAnotherDeviceAndAShortUsername() {
        register("sara", "1234");
        // The second account is registered with a different device address, so logging into it
        // from this device brings the alert that someone else is using the account.
        post("add.php", "username", "omid", "gmail", "omid@example.com", "pass", "1234",
                "nameuser", "امید", "familyuser", "کریمی", "macAddress", "0a:1b:2c:3d:4e:5f");
        // A wrong password gives the not-found alert.
        assertEquals("پیدا نشد", shownAlert(login("sara", "4321")));
        assertEquals("شخص دیگری از حساب کاربری شما استفاده میکند", shownAlert(login("omid", "1234")));
        started();
        // A three-letter username is refused by the field check before any screen is started.
        Login shortName = login("sar", "1234");
        assertEquals("نام کاربری باید بیشتر از 4 کاراکتر باشد", error(shortName, R.id.input_email));
        assertEquals("[]", started().toString());
    }

    @Test
    public void splashWithASavedUserOpensMain() {
        register("sara", "1234");
        Intent toMain = signIn("sara", "1234");
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("sara", text(main(toMain), R.id.txtusernme));
    }

    @Test
    public void splashWithARefusedOrUnansweredSavedUserOffersANewLogin() {
        register("sara", "1234");
        prefs().edit().putString("username", "sara").putString("pass", "4321").commit();
        ActivityController<Splash> start = Robolectric.buildActivity(Splash.class);
        // setup is run through heldBack, which returns the background work it collected; the test
        // expects exactly one such task and runs it itself before idling.
        List<Runnable> background = heldBack(start::setup);
        assertEquals("the saved user is checked in a background task, not on the UI thread", 1, background.size());
        background.get(0).run();
        idle(0);
        Splash refused = start.get();
        next(refused, Login.class);
        assertTrue(refused.isFinishing());

        // With the server stopped the saved user gets no answer, so the network error alert shows
        // and Login still follows.
        server.stop();
        Splash unanswered = Robolectric.buildActivity(Splash.class).setup().get();
        idle(0);
        assertEquals("خطا در اتصال به شبکه", shownAlert(unanswered));
        next(unanswered, Login.class);
    }

    @Test
    public void splashStopsForMaintenanceAndAnnouncesANewVersion() {
        register("sara", "1234");
        prefs().edit().putString("username", "sara").putString("pass", "1234").commit();
        // In maintenance the splash shows the maintenance alert and starts nothing else, even
        // after idle(4000).
        server.setMaintenance(true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("با عرض پوزش خدمت همراهان و حامیان همیشگی,سرور در حال تعمیره,همه سعیمون رو میکنیم زود برگردیم",
                shownAlert(splash));
        idle(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        server.stop();
        // A server that reports version 1.1.7 brings the new-version alert; game.server points
        // every JSONParser request at this server while keeping each path, so the user is
        // registered again there.
        server = GameServer.start("1.1.7");
        System.setProperty("game.server", server.url());
        register("sara", "1234");
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        Alert news = next(splash, Alert.class);
        assertEquals("ورژن جدیده بازی اومده با خبرای خوب,تا دیر نشده از کافه بازار دانلودش کن,نظر یادت نره",
                text(news, R.id.txtalert));
        // Once the alert's OK is tapped and the alert finishes, the splash still goes on to
        // MainActivity.
        tap(news, R.id.bttokalert);
        assertTrue(news.isFinishing());
        idle(4000);
        next(splash, MainActivity.class);
    }

    @Test
    public void mainLoadsTheProfileShowsTheMessageBadgeAndOpensEachRequest() {
        register("sara", "1234");
        register("reza", "1234");
        // sara wins a round worth 150 (level 2, 180 degrees into it)
        post("addgame.php", "username", "sara", "pic", "0", "level", "1", "coin", "no");
        post("addresultgame.php", "usernameme", "sara", "ID", "sara", "n", "1", "gs", "0", "word", "ب", "score", "150");
        post("addresultgame.php", "usernameme", "sara", "ID", "1", "IDG", "1", "n", "1", "gs", "1",
                "score", "150", "scorey", "0");
        Intent toMain = signIn("sara", "1234");
        post("checkusercoin.php", "frr", "sara");
        // A message list entry with ID 7 and one message from the second user make the message
        // badge visible.
        post("MessageShowListAddItem.php", "ID", "7", "usernameme", "reza", "usernameyou", "sara", "picme", "0", "picyou", "0");
        post("messageadd.php", "ID", "7", "sender", "reza", "mes", "سلام");
        // Posts a friend request and then a game request; the first intent popped from main is the
        // game request and the next is the friend request.
        for (String contex : new String[] {"friend", "game"}) {
            post(contex.equals("game") ? "addgamealert.php" : "addalert.php", "usme", "reza", "picme", "0",
                    "levelme", "1", "usernameyou", "sara", "picyou", "0", "levelyou", "2", "contex", contex, "coin", "no");
        }
        MainActivity main = main(toMain);
        assertEquals("220 سکه", text(main, R.id.txtcntcin));
        assertEquals("150 امتیاز", text(main, R.id.txtscore));
        PieChartData chart = ((lecho.lib.hellocharts.view.PieChartView) main.findViewById(R.id.chart)).getPieChartData();
        assertEquals("2", chart.getCenterText1());
        assertEquals(180f, chart.getValues().get(0).getValue(), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pmalert).getVisibility());
        Intent game = shadowOf(main).getNextStartedActivity();
        Form_show_bttfrr request = open(Form_show_bttfrr.class, game);
        assertEquals("reza", text(request, R.id.txt2bttfrr));
        assertEquals("game", game.getStringExtra("contex"));
        Intent friend = shadowOf(main).getNextStartedActivity();
        assertEquals(Form_show_bttfrr.class.getName(), friend.getComponent().getClassName());
        assertEquals("friend", friend.getStringExtra("contex"));

        // Once message 7 is marked as shown, the next open hides the badge, and neither request
        // form is started again.
        post("messageshowcontex.php", "ID", "7", "username", "sara");
        started();
        MainActivity again = main(toMain);
        assertEquals(View.GONE, again.findViewById(R.id.pmalert).getVisibility());
        assertFalse(started().contains("Form_show_bttfrr"));
    }

    @Test
    public void referralGivesTheInviterCoinsAndRefusesEmptyOwnAndUnknownNames() {
        register("sara", "1234");
        register("Reza", "1234");
        Intent toMain = signIn("sara", "1234");
        Coinuserform form = next(main(toMain), Coinuserform.class);
        started();
        tap(form, R.id.bttok);
        assertEquals("خالی است", error(form, R.id.inputusername));
        type(form, R.id.inputusername, "Sara");
        tap(form, R.id.bttok);
        // Sara differs from the signed-in name only in case and is still refused as the user's own
        // name; neither refusal started a screen.
        assertEquals("نام کاربری خودتان را نوشتید", error(form, R.id.inputusername));
        assertEquals("[]", started().toString());
        type(form, R.id.inputusername, "Reza");
        tap(form, R.id.bttok);
        idle(0);
        assertEquals("با موفقیت سکشو گرفت", shownAlert(form));
        assertTrue(form.isFinishing());
        // The inviter's coins on the server rise from 200 to 220 after the referral.
        assertEquals("220", post("selectalert.php", "username", "Reza").optJSONArray("profile")
                .optJSONObject(0).optString("coin"));

        // A fresh form with an unknown name gets the user-not-found alert.
        form = open(Coinuserform.class, new Intent(RuntimeEnvironment.getApplication(), Coinuserform.class));
        type(form, R.id.inputusername, "nobody");
        tap(form, R.id.bttok);
        idle(0);
        assertEquals("کاربری  پیدا نشد", shownAlert(form));
    }

    @Test
    public void backOnMainAsksExitWhereYesEndsAndStartsNotServiceAndNoKeeps() {
        register("sara", "1234");
        MainActivity main = main(signIn("sara", "1234"));
        for (boolean yes : new boolean[] {false, true}) {
            // Drains started services so that the check at the end of each round sees only what
            // this exit choice started.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
            main.onBackPressed();
            Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Exit_form.class.getName(), ask.getComponent().getClassName());
            Exit_form exit = open(Exit_form.class, ask);
            tap(exit, yes ? R.id.bttcoinplay : R.id.bttfilmplay);
            assertTrue(exit.isFinishing());
            // Hands the dialog's result back to main, as the system would for
            // startActivityForResult.
            shadowOf(main).receiveResult(ask, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
            assertEquals(yes, main.isFinishing());
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(yes ? NotService.class.getName() : null,
                    service == null ? null : service.getComponent().getClassName());
        }
    }
}
