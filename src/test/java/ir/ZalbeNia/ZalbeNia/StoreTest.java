/*
 * Tests the Store screen opened from MainActivity's store button. It covers the avatar store link
 * and buying a coin pack while the BazaarBilling stub answers unpaid, paid, or paid with the
 * network down. A shared MainActivity is signed in before each test.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import android.widget.TextView;

import ir.cafebazaar.billing.BazaarBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StoreTest extends ScreenTest {
    private MainActivity main;

    @Before
    public void openStore() {
        register("sara", "1234");
        prefs().edit().putInt("Coinuserform", 1).commit();
        main = open(MainActivity.class, signIn("sara", "1234"));
        idle(0);
    }

    /**
     * The paid flag in BazaarBilling is static, so it is reset after every test and the next test
     * starts unpaid.
     */
    @After
    public void unpaid() {
        BazaarBilling.setPaid(false);
    }

    private Store store() {
        main.findViewById(R.id.flbtnstore).performClick();
        return next(main, Store.class);
    }

    @Test
    public void storeOpensTheAvatarStore() {
        Store store = store();
        assertEquals(1, prefs().getInt("storeshow", 0));
        store.findViewById(R.id.bttavatar).performClick();
        next(store, Avatarstore.class);
    }

    @Test
    public void anUnpaidCoinPackBringsTheBazaarAlertAndNoCoin() {
        Store store = store();
        store.findViewById(R.id.bttcoin1).performClick();
        MainActivity back = next(store, MainActivity.class);
        next(back, Login_progressbar.class);
        Alert alert = next(back, Alert.class);
        assertEquals("شما برنامه بازار را نصب کرده اید لطفا بازی را پاک کرده و مجددا نصب نمایید",
                ((TextView) alert.findViewById(R.id.txtalert)).getText().toString());
        // The default 1 differs from the expected 0, so the check passes only if the failed
        // purchase wrote the flag.
        assertEquals(0, prefs().getInt("bazaarerr", 1));
        // The balance stays at the server's starting 200.
        assertEquals("200", prefs().getString("coin", ""));
    }

    @Test
    public void aPaidCoinPackAddsItsCoinsOnTheServer() {
        BazaarBilling.setPaid(true);
        Store store = store();
        store.findViewById(R.id.bttcoin2).performClick();
        idle(0);
        // The second pack is worth 1200 coins, so reopening MainActivity with the same sign-in
        // intent shows 200 + 1200 = 1400.
        assertEquals("1200 سکه به حساب شما اضافه شد", alert(store));
        MainActivity again = open(MainActivity.class, main.getIntent());
        idle(0);
        assertEquals("1400 سکه", text(again, R.id.txtcntcin));
    }

    @Test
    public void aPaidCoinPackOfflineBringsTheNetworkErrorAndNoCoin() {
        BazaarBilling.setPaid(true);
        Store store = store();
        // The network is cut only after Store has opened, so only the purchase request meets it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        store.findViewById(R.id.bttcoin2).performClick();
        idle(0);
        assertEquals("خطا در اتصال به شبکه", alert(store));
        assertEquals("200", prefs().getString("coin", ""));
    }
}
