/*
 * Robolectric tests of the avatar shop. They build an avatar from face, hair, eye and lip lists
 * and check its summed price and the refusal when coins are short. They also check that a failed
 * save buys nothing, that a successful purchase charges the server and uploads the picture, and
 * that the reopened shop remembers the bought parts. A second test checks that the click sound of
 * a list item releases its player. Native graphics mode gives bitmaps real pixels for the colour
 * comparison in shows.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends ExtrasScreenTest {

    private static void pick(Avatarstore store, int list, int position) {
        // Clicks the list row at the given position through the ListView shadow, as a user tap
        // would.
        shadowOf((ListView) store.findViewById(list)).performItemClick(position);
    }

    /** Where the part's own drawable is opaque, the composed avatar shows the part's colour. */
    private static boolean shows(Avatarstore store, int part) {
        Bitmap avatar = ((BitmapDrawable) ((ImageView) store.findViewById(R.id.imageView5)).getDrawable()).getBitmap();
        Bitmap layer = BitmapFactory.decodeResource(store.getResources(), part);
        for (int y = 0; y < layer.getHeight(); y++) {
            for (int x = 0; x < layer.getWidth(); x++) {
                // The >>> 24 shift leaves the alpha byte, so 0xff finds the first fully opaque
                // pixel in row order; only that one pixel is compared, and a layer with no opaque
                // pixel throws.
                if (layer.getPixel(x, y) >>> 24 == 0xff) return avatar.getPixel(x, y) == layer.getPixel(x, y);
            }
        }
        throw new AssertionError("empty layer");
    }

    @Test
    public void theAvatarIsComposedPricedAndBoughtWithEnoughCoins() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register("ali", "1");
        MainActivity main = main("ali");
        main.findViewById(R.id.flbtnstore).performClick();
        Store shop = next(main, Store.class);
        shop.findViewById(R.id.bttavatar).performClick();
        Avatarstore store = next(shop, Avatarstore.class);
        TextView price = store.findViewById(R.id.txtshowprice);

        pick(store, R.id.faceItems, 2);  // b4, free
        pick(store, R.id.hairItems, 1);  // hair11, 800
        pick(store, R.id.eyeItems, 2);   // eye1, 80
        pick(store, R.id.lipItems, 2);   // lip18, 500
        // 0 + 800 + 80 + 500 = 1380, well above the 200 coins a new account holds, so the tick is
        // refused and the server count stays at 200.
        assertEquals("1380", price.getText().toString());
        for (int part : new int[]{R.drawable.b4, R.drawable.hair11, R.drawable.eye1, R.drawable.lip18}) {
            assertTrue(shows(store, part));
        }
        store.findViewById(R.id.tickimg).performClick();
        assertEquals(List.of("سکه شما کم است برای خرید سکه به فروشگاه مراجعه فرمایید"), alerts(store));
        assertEquals("200", coins("ali"));

        pick(store, R.id.hairItems, 0);  // no hair
        pick(store, R.id.lipItems, 0);   // no lip
        // With hair and lip cleared, only the eye costs anything: 0 + 80 = 80.
        assertEquals("80", price.getText().toString());
        assertTrue(!shows(store, R.drawable.hair11) && shows(store, R.drawable.eye1));
        // a file stands where the picture's folder goes, so the picture can't be saved: nothing is bought
        File folder = new File(Environment.getExternalStorageDirectory(), "Champion Names");
        String picself = prefs().getString("picself", "");
        // createNewFile must succeed, so the file really blocks the folder; after the failed save
        // no alert shows, and neither the coins nor picself change.
        assertTrue(folder.createNewFile());
        store.findViewById(R.id.tickimg).performClick();
        idle(0);
        assertEquals(List.of(), alerts(store));
        assertEquals("200", coins("ali"));
        assertEquals(picself, prefs().getString("picself", ""));
        // Removing the file lets the same click save: 200 - 80 leaves 120 coins both on the server
        // and in the coin setting.
        assertTrue(folder.delete());
        store.findViewById(R.id.tickimg).performClick();
        idle(0);
        assertEquals(List.of("با موفقیت ذخیره شد"), alerts(store));
        assertEquals("120", coins("ali"));
        assertEquals("120", prefs().getString("coin", ""));
        File saved = new File(prefs().getString("picself", ""));
        assertTrue(saved.length() > 0);
        String pic = post("selectalert.php", "username", "ali").getJSONArray("profile").getJSONObject(0).getString("pic");
        Bitmap uploaded = BitmapFactory.decodeStream(new java.net.URL(pic).openStream());
        // The uploaded picture is read back from the URL held in the server's profile, and it must
        // be 120 pixels wide.
        assertEquals(120, uploaded.getWidth());

        // opened again: the bought avatar is back, and bought parts cost nothing
        Avatarstore again = open(Avatarstore.class, new Intent());
        assertTrue(shows(again, R.drawable.eye1) && shows(again, R.drawable.b4));
        ListView eyes = again.findViewById(R.id.eyeItems);
        // A bought part's row shows no price while an unbought row shows its price, so picking the
        // bought eye again prices the avatar at 0.
        assertEquals("", ((TextView) eyes.getChildAt(2).findViewById(R.id.textView)).getText().toString());
        assertEquals("80سکه", ((TextView) eyes.getChildAt(3).findViewById(R.id.textView)).getText().toString());
        pick(again, R.id.eyeItems, 2);
        assertEquals("0", ((TextView) again.findViewById(R.id.txtshowprice)).getText().toString());
    }

    @Test
    public void theClickSoundOfAListItemReleasesItsPlayerWhenItEnds() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created during the test, so the one made by the click can be
        // found.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        pick(open(Avatarstore.class, new Intent()), R.id.faceItems, 2);
        idle(200);
        assertEquals(1, players.size());
        // After idle(200) exactly one player was made, and it has reached END, the state it enters
        // after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
