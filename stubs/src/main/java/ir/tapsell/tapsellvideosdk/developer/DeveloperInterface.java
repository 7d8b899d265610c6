// Stand-in for the Tapsell video-ad SDK, which no registry serves: the app only
// initialises it and asks for a rewarded video, whose answer comes back to the
// calling screen's onActivityResult in the int extra "TAPSELL_DIRECT_AWARD_RESPONSE".
package ir.tapsell.tapsellvideosdk.developer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DeveloperInterface {

    private static final DeveloperInterface INSTANCE = new DeveloperInterface();

    private DeveloperInterface() {
    }

    public static DeveloperInterface getInstance(Context context) {
        return INSTANCE;
    }

    public void init(String key, Context context) {
        // No ad server is reached here, so there is nothing to set up.
    }

    // The two Integer arguments (may be null) are not needed here.
    public void showNewVideo(Activity activity, int requestCode, Integer a, Integer b) {
        activity.startActivityForResult(new Intent(activity, VideoActivity.class), requestCode);
    }
}
