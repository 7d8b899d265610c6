/*
 * Drives the Setting screen under Robolectric, starting each test from a registered user who opens
 * Setting through MainActivity's settings button. The tests follow what Setting's buttons lead to
 * and check the result in three places: alerts, service intents, and saved preferences or the
 * server's coin count. The sound toggle stops and starts PlayAudio. The font choice is saved and
 * reused on later screens. Words sent to the bank come back later as help inside a Game_page
 * round. The about, questions and feedback-email buttons are also covered.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingTest extends ExtrasScreenTest {

    /**
     * Registers "ali" with password "1", opens MainActivity for him and taps the settings button,
     * so next() returns the Setting screen that tap started.
     */
    private Setting setting() {
        register("ali", "1");
        MainActivity main = main("ali");
        main.findViewById(R.id.flbtnset).performClick();
        return next(main, Setting.class);
    }

    /** "start PlayAudio" / "stop PlayAudio" for each service intent sent since the last call. */
    private static List<String> music(Activity from) {
        List<String> sent = new ArrayList<>();
        // Started intents are drained before stopped ones, so within one call every start is
        // listed ahead of every stop, whatever their real order. Intents for other services are
        // dropped, so a call also clears them from the queue.
        for (Intent i; (i = shadowOf(from).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(PlayAudio.class.getName())) sent.add("start PlayAudio");
        }
        for (Intent i; (i = shadowOf(from).getNextStoppedService()) != null; ) {
            if (i.getComponent().getClassName().equals(PlayAudio.class.getName())) sent.add("stop PlayAudio");
        }
        return sent;
    }

    @Test
    public void soundGoesOffAndOnWithItsAlertEachWay() {
        Setting setting = setting();
        // Drains the service intents sent before the toggle, so the checks below see only what
        // each tap sends.
        music(setting);
        setting.findViewById(R.id.sounds).performClick();
        assertEquals(List.of("صدای بازی غیرفعال شد"), alerts(setting));
        assertEquals(List.of("stop PlayAudio"), music(setting));
        // The default 0 differs from the expected 1, so this passes only if the tap wrote the
        // flag. The check after the second tap uses default 1 for the same reason.
        assertEquals(1, prefs().getInt("snd", 0));
        setting.findViewById(R.id.sounds).performClick();
        assertEquals(List.of("صدای بازی فعال شد"), alerts(setting));
        assertEquals(List.of("start PlayAudio"), music(setting));
        assertEquals(0, prefs().getInt("snd", 1));
    }

    private static String font(Activity screen, int view) {
        return shadowOf(((TextView) screen.findViewById(view)).getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void theChosenFontIsSavedAndUsedByTheNextScreen() {
        Setting setting = setting();
        setting.findViewById(R.id.fonts).performClick();
        Font_select fonts = next(setting, Font_select.class);
        // Choosing this font saves its file name under "font" and applies it at once to this
        // screen's own text, as the txt11store check shows.
        fonts.findViewById(R.id.txt3store).performClick();
        assertEquals("font2.TTF", prefs().getString("font", ""));
        assertEquals("font2.TTF", font(fonts, R.id.txt11store));
        fonts.onBackPressed();
        // Back from Font_select starts a fresh Setting, whose sound button must already use the
        // saved font.
        assertEquals("font2.TTF", font(next(fonts, Setting.class), R.id.sounds));
    }

    @Test
    public void aWordSentToTheBankIsGame_pagesHelpForItsLetter() {
        Setting setting = setting();
        setting.findViewById(R.id.bttaddname).performClick();
        Insert_name bank = next(setting, Insert_name.class);
        // Each word goes into the field at the same index, so etxt5 (index 5) holds "برزیل". The
        // help check below relies on this pairing.
        int[] fields = {R.id.edtxt2, R.id.etxt1, R.id.edtxt4, R.id.etxt3, R.id.edtxt6, R.id.etxt5, R.id.edtxt8,
                R.id.etxt7, R.id.edtxt10, R.id.etxt9};
        String[] words = {"بهرام", "بهرامی", "باقلوا", "به", "بم", "برزیل", "بنفش", "بز", "بنز", "بشقاب"};
        for (int i = 0; i < fields.length; i++) ((EditText) bank.findViewById(fields[i])).setText(words[i]);
        bank.findViewById(R.id.relativeLayout4).performClick();
        idle(0);
        assertEquals(List.of("با موفقیت ثبت شد و پس از تایید 10 سکه به حساب شما اضافه خواهد شد"), alerts(bank));

        // the help is for the letter's field last touched
        Game_page game = round("ب");
        // A bare ACTION_DOWN on etxt5 makes it the field last touched, so help asks for that
        // field's entry and the answer is the word typed into etxt5 above.
        game.findViewById(R.id.etxt5).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        game.clhelp(null);
        idle(0);
        assertEquals(List.of("برزیل"), alerts(game));
        // Help costs 60 coins: the starting 200 less 60 gives 140, both in the saved preference
        // and on the server.
        assertEquals("140", prefs().getString("coin", ""));
        assertEquals("140", coins("ali"));
        // No bank word begins with this letter, so help finds nothing and no coins are taken.
        game = round("ت");
        game.clhelp(null);
        idle(0);
        // With the saved balance lowered to 50, the next help request ends in the second alert
        // below. No idle(0) is run before it is read, and the server still holds 140.
        prefs().edit().putString("coin", "50").commit();
        game.clhelp(null);
        // Both help attempts' alerts are read together, in the order they appeared.
        assertEquals(List.of("کلمه ای پیدا نشد سکه ای از شما کسر نگردید", "سکه شما کم است"), alerts(game));
        assertEquals("140", coins("ali"));

        // a second word sent offline brings only the network error, not the earlier answer again
        offline(() -> bank.findViewById(R.id.relativeLayout4).performClick());
        idle(0);
        assertEquals(List.of("خطا در اتصال به شبکه"), alerts(bank));
    }

    /** A round on the letter, as Word_selector opens it. */
    private static Game_page round(String letter) {
        // The word extra carries the round's letter, and help returns only bank entries beginning
        // with it, as the two rounds in the test show.
        Game_page game = open(Game_page.class, new Intent().putExtra("ID", "ali").putExtra("IDG", "0")
                .putExtra("gs", "0").putExtra("n", "1").putExtra("finflg", "0").putExtra("word", letter)
                .putExtra("rowcnt", "0").putExtra("score", "0").putExtra("time", "120000"));
        // Reads off the alerts that opening the round shows, so later checks see only the help
        // alerts.
        alerts(game);
        return game;
    }

    @Test
    public void aboutHelpAndTheFeedbackEmail() {
        Setting setting = setting();
        setting.findViewById(R.id.bttabs).performClick();
        Activity page = next(setting, Aboutus.class);
        page.onBackPressed();
        setting = next(page, Setting.class);
        setting.findViewById(R.id.qusti).performClick();
        page = next(setting, Loopques.class);
        page.onBackPressed();
        setting = next(page, Setting.class);

        // From here on, an intent that no installed activity answers makes startActivity throw
        // instead of being recorded. The first tap, with no mail app present, therefore ends in
        // the alert checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        setting.findViewById(R.id.btterr).performClick();
        assertEquals(List.of("هیچ رایانامه ای رو گوشی شما نصب نیست"), alerts(setting));
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        // Registering a mail activity for ACTION_SEND with type text/plain lets the second tap's
        // intent resolve and be recorded as started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        setting.findViewById(R.id.btterr).performClick();
        Intent email = shadowOf(setting).getNextStartedActivity();
        assertArrayEquals(new String[]{"feedback@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
