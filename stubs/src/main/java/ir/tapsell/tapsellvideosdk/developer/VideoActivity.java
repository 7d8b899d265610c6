// Stand-in for the Tapsell video-ad SDK's ad screen, which no registry serves:
// no ad can be shown here, so it answers at once "not watched to the end"
// (TAPSELL_DIRECT_AWARD_RESPONSE 0) and finishes.
package ir.tapsell.tapsellvideosdk.developer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("TAPSELL_DIRECT_AWARD_RESPONSE", 0));
        finish();
    }
}
