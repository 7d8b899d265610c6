/*
 * Exercises the Gift screen reached from the main screen: the rewarded video, invites by email and
 * SMS, and the channel button that leads to Gift_code. Video outcomes are faked by answering the
 * started activity with a result carrying the award extra. Coin balances are read back from the
 * server with coins, so a credit counts only when the server recorded it. Resolve entries are
 * added to the package manager so share intents find a handler. A null active network in the
 * connectivity manager makes the app see no connection.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;

import ir.tapsell.tapsellvideosdk.developer.VideoActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GiftTest extends ExtrasScreenTest {

    /**
     * Registers ali, opens the main screen as ali and taps giftcircle; returns the Gift activity
     * that tap started.
     */
    private Gift gift() {
        register("ali", "1");
        MainActivity main = main("ali");
        main.findViewById(R.id.giftcircle).performClick();
        return next(main, Gift.class);
    }

    /** Taps the clip and answers for the ad: 1 watched to the end, 0 not. */
    private static void watch(Gift gift, int award) {
        gift.findViewById(R.id.clip).performClick();
        // The clip tap starts an activity for result. That intent is answered with RESULT_OK and
        // TAPSELL_DIRECT_AWARD_RESPONSE set to award, and idle then runs the follow-up.
        Intent video = shadowOf(gift).getNextStartedActivityForResult().intent;
        shadowOf(gift).receiveResult(video, Activity.RESULT_OK, new Intent().putExtra("TAPSELL_DIRECT_AWARD_RESPONSE", award));
        idle(0);
    }

    @Test
    public void aWatchedVideoAddsCoinsAndAnUnfinishedOneBringsItsAlert() {
        // Both permissions are granted up front, so the clip tap goes straight to the video.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Gift gift = gift();
        watch(gift, 1);
        assertEquals(List.of("سکه به حساب شما واریز شد"), alerts(gift));
        // One fully watched video leaves ali with 220 coins, and the unfinished one that follows
        // leaves it at 220.
        assertEquals("220", coins("ali"));
        watch(gift, 0);
        assertEquals(List.of("فیلم را تا پایان مشاهده نکردید"), alerts(gift));
        assertEquals("220", coins("ali"));

        // credited only when the server says so: an unknown user, then offline
        prefs().edit().putString("username", "nobody").commit();
        watch(gift, 1);
        assertEquals(List.of("خطا در اتصال به شبکه"), alerts(gift));
        prefs().edit().putString("username", "ali").commit();
        shadowOf((ConnectivityManager) gift.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        watch(gift, 1);
        assertEquals(List.of("خطا در اتصال به شبکه"), alerts(gift));
        assertEquals("220", coins("ali"));
    }

    @Test
    public void theClipWaitsForThePermissionsAndShowsOneVideoOnceTheyAreGranted() {
        Gift gift = gift();
        gift.findViewById(R.id.clip).performClick();
        // Without the permissions the tap starts no VideoActivity, and granting them starts
        // exactly that activity.
        assertNull(started(gift, VideoActivity.class));
        grantVideoPermissions(gift);
        assertNotNull(started(gift, VideoActivity.class));
    }

    /** A messaging app that takes intents like this one. */
    private static void installFor(Intent intent) {
        // Builds a ResolveInfo for a made-up package and registers it for the intent, so that
        // intent can now be resolved.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "messenger.example";
        app.activityInfo.name = "messenger.example.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void theInviteByEmailAndSmsSendsItsIntentOrBringsTheAlert() {
        Gift gift = gift();
        // With checkActivities(true), starting an intent nothing resolves fails, so both invite
        // buttons show the no-messenger alert until handlers are installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        gift.findViewById(R.id.imginfrr1).performClick();
        gift.findViewById(R.id.imginfrr2).performClick();
        assertEquals(List.of("متاسفانه پیام رسانی روی دسنگاه شما نصب نیست", "متاسفانه پیام رسانی روی دسنگاه شما نصب نیست"),
                alerts(gift));

        installFor(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        installFor(new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms"));
        gift.findViewById(R.id.imginfrr1).performClick();
        Intent email = shadowOf(gift).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The invite text carries the current user name, ali.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("ali"));
        gift.findViewById(R.id.imginfrr2).performClick();
        Intent sms = shadowOf(gift).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("ali"));
    }

    @Test
    public void theChannelLeadsToGift_codeWhichTakesEachValidCodeOnce() {
        Gift gift = gift();
        gift.findViewById(R.id.gcode).performClick();
        // The first gcode tap starts an intent for the Telegram package, and the second finishes
        // Gift and starts Gift_code.
        assertEquals("org.telegram.messenger", shadowOf(gift).getNextStartedActivity().getPackage());
        gift.findViewById(R.id.gcode).performClick();
        assertTrue(gift.isFinishing());
        Gift_code screen = next(gift, Gift_code.class);
        EditText code = screen.findViewById(R.id.input_code);

        // An empty code only sets an error on the field. After that, NOPE is rejected, ZN100 is
        // accepted and clears the field, and ZN100 again is refused as already used.
        screen.findViewById(R.id.button2).performClick();
        assertEquals("خالی است", code.getError().toString());
        code.setText("NOPE");
        screen.findViewById(R.id.button2).performClick();
        idle(0);
        code.setText("ZN100");
        screen.findViewById(R.id.button2).performClick();
        idle(0);
        assertEquals("", code.getText().toString());
        code.setText("ZN100");
        screen.findViewById(R.id.button2).performClick();
        idle(0);
        assertEquals(List.of("کدتو اشتباه زدی", "با موفقیت هدیه خودتو گرفتی", "از این کد قبلا استفاده کرده اید"),
                alerts(screen));
        assertEquals("300", coins("ali"));

        // Offline, another code brings only the network alert, and the balance stays at 300.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        code.setText("ZN250");
        screen.findViewById(R.id.button2).performClick();
        idle(0);
        assertEquals(List.of("خطا در اتصال به شبکه"), alerts(screen));
        assertEquals("300", coins("ali"));
    }
}
