/*
 * Checks the first-run hints on MainActivity. After the first sign-in the user-menu hint shows,
 * and one tap on its overlay removes it. After the Profile screen has been visited, a reopened
 * MainActivity skips that hint and shows the top-ranks hint. shown finds a hint by searching the
 * window's view tree for its exact text.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class PromptTest extends ScreenTest {

    /** The view, under root, that shows the text, or null. */
    static TextView shown(View root, String text) {
        // The search is depth first: the root is tested before its children, and children are
        // tested in index order. The first match wins, so a later view with the same text is never
        // returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // A leaf that is not a TextView, or one with other text, gives null, and the parent moves
        // on to its next child.
        return null;
    }

    @Test
    public void firstRunPromptsFollowTheScreensSeen() {
        register("sara", "1234");
        MainActivity main = open(MainActivity.class, signIn("sara", "1234"));
        View root = main.getWindow().getDecorView();
        TextView prompt = shown(root, "منو کاربری");
        assertNotNull(prompt);
        // The hint's text sits two levels below the view that takes the touch. Sending DOWN and
        // then UP at (1,1) gives that view a whole tap.
        View overlay = (View) prompt.getParent().getParent();
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(shown(root, "منو کاربری"));

        main.findViewById(R.id.cimg1).performClick();
        next(main, Profile.class);
        // A fresh MainActivity decides again which hint to show, now that both the first hint and
        // Profile have been seen.
        main = open(MainActivity.class, null);
        root = main.getWindow().getDecorView();
        assertNull(shown(root, "منو کاربری"));
        assertNotNull(shown(root, "رتبه های برتر"));
    }
}
