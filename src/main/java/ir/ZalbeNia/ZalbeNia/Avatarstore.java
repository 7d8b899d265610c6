/*
 * Lets the player build an avatar from four stacked picture layers (face, hair, eye, lip) over a
 * fixed background and buy it with coins kept in the "setting" preferences. Each list tap swaps
 * one layer, redraws the composite preview through createSingleImageFromMultipleImages and shows
 * the summed price. The buy button checks the coin balance, writes the picture to external storage
 * with save(), records the chosen ids, and starts the uppic task, which posts the image and then
 * deducts the coins. The shared fields stop and br carry state from one lifecycle callback to the
 * next, so onPause and onResume can tell in-app navigation apart from leaving the app or turning
 * the screen off, and start or stop the PlayAudio and NotService services to match.
 */
package ir.ZalbeNia.ZalbeNia;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A single activity holds all editor state in fields: the chosen drawable names, their prices, the
 * decoded layer bitmaps and the last composite, which the buy handler and the upload task read
 * later.
 */
public class Avatarstore extends AppCompatActivity {
    /**
     * Lifecycle flag: "" means no in-app navigation is pending, "crrct" is set just before this
     * activity opens another screen or the Back or Menu key is pressed, and "power" means the
     * screen went off or the app went to the background, so onResume must restart the music.
     */
    public String stop = "";
    public Typeface tf;
    private CircleImageView collageImage;
    public ImageView combineImage;
    public Bitmap back, body, hair, lip, eye, mergedImages;
    public ListView listface, listhair, listeye, listlip;
    private ChatArrayAdapterfacelist chatArrayAdapterface;
    private ChatArrayAdapterhairlist chatArrayAdapterhair;
    private ChatArrayAdaptereyelist chatArrayAdaptereye;
    private ChatArrayAdapterliplist chatArrayAdapterlip;
    /**
     * The four *id strings are drawable resource names, both used to decode layers and saved under
     * the preference keys "body", "hair", "eye" and "lip"; urluppic is the endpoint that uppic
     * posts to.
     */
    public String bodyid, hairid, eyeid, lipid, encodedImage, urluppic = "https://gameserver.example/uppic.php",
            font, coin;
    /**
     * bid, hid, eid and lid hold the price of the row last tapped in each list and stay 0 for a
     * layer that was loaded from preferences and not re-picked; total is their sum at purchase
     * time; br counts resumes so that the first one after creation skips the service swap.
     */
    public int bid = 0, hid = 0, eid = 0, lid = 0, total, br = 0;
    /**
     * One preferences file, "setting", holds the font, the sound switch "snd", the coin balance,
     * the username, the saved layer ids and the owned-item flags.
     */
    public SharedPreferences shp;
    public ByteArrayOutputStream baos;
    public Bitmap sendpic;
    JSONObject json;
    JSONParser jparser = new JSONParser();
    NetworkState isNetwork = new NetworkState();
    Intent progld;
    TextView textView;
    /**
     * Set as a side effect of getFilename(), so it only holds the saved picture path after save()
     * has run; the buy handler stores it and the upload sends it.
     */
    public String uriSting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatarstore);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Storage access is requested at start, because buying needs to write the avatar file; the
        // same check runs again on every buy tap.
        checkprimision();
        shp = getSharedPreferences("setting", MODE_PRIVATE);
        // The typeface file name comes from preferences, falling back to a bundled asset; only the
        // price label uses it here.
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(getAssets(), font);
        // Starting br at 1 means the first onResume sees br < 2 and leaves the music and
        // notification services alone, then raises br to 2 so later pauses and resumes manage
        // them.
        br = 1;
        collageImage = (CircleImageView) findViewById(R.id.imageView5);
        combineImage = (ImageView) findViewById(R.id.tickimg);
        chatArrayAdapterface = new ChatArrayAdapterfacelist(
                getApplicationContext(), R.layout.avatar);
        chatArrayAdapterhair = new ChatArrayAdapterhairlist(
                getApplicationContext(), R.layout.hair);
        chatArrayAdaptereye = new ChatArrayAdaptereyelist(
                getApplicationContext(), R.layout.avatar_eye);
        chatArrayAdapterlip = new ChatArrayAdapterliplist(
                getApplicationContext(), R.layout.avatar_lip);
        textView=(TextView)findViewById(R.id.txtshowprice);
        textView.setTypeface(tf);
        // The background is decoded once and reused as the bottom layer of every composite.
        back=BitmapFactory.decodeResource(
                getResources(),
                getApplicationContext().getResources().getIdentifier(
                        "ir.ZalbeNia.ZalbeNia:drawable/" + "avatarback", null, null));
        // getIdentifier looks drawables up by name in this package, so each stored id, including
        // the default "temp", must name an existing drawable for decodeResource to yield a bitmap
        // to draw.
        bodyid = shp.getString("body", "temp");
        hairid = shp.getString("hair", "temp");
        eyeid = shp.getString("eye", "temp");
        lipid = shp.getString("lip", "temp");
        // The first preview is built straight from the saved ids without filling the body, hair,
        // lip and eye fields, so those stay null until a list tap; this is why each click handler
        // decodes the three layers it did not change.
        mergedImages = createSingleImageFromMultipleImages(
                back,
                BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + bodyid, null, null)),
                BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + hairid, null, null)),
                BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + lipid, null, null)),
                BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + eyeid, null, null)));

        collageImage.setImageBitmap(mergedImages);
        listface = (ListView) findViewById(R.id.faceItems);
        listhair = (ListView) findViewById(R.id.hairItems);
        listeye = (ListView) findViewById(R.id.eyeItems);
        listlip = (ListView) findViewById(R.id.lipItems);

        fillbody();
        fillhair();
        filleye();
        filllip();

        listface.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A "snd" value of 0 means sound is on; each tap makes a new MediaPlayer, which
                // the completion listener releases once the click has played.
                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer mPlayer = MediaPlayer.create(Avatarstore.this, R.raw.click);
                    mPlayer.setLooping(false);
                    mPlayer.setVolume(100, 100);
                    mPlayer.setOnCompletionListener(MediaPlayer::release);
                    mPlayer.start();
                }
                // "tempred" is the entry that clears this layer
                if (chatArrayAdapterface.getItem(position).pic.equals("tempred")) {
                    // The clear row maps to the "temp" drawable and id, which stands for an empty
                    // layer in both the preview and the saved preferences.
                    body = BitmapFactory.decodeResource(
                            getResources(),
                            getApplicationContext().getResources().getIdentifier(
                                    "ir.ZalbeNia.ZalbeNia:drawable/" + "temp", null, null));
                    bodyid = "temp";

                } else {
                    body = BitmapFactory.decodeResource(
                            getResources(),
                            getApplicationContext().getResources().getIdentifier(
                                    "ir.ZalbeNia.ZalbeNia:drawable/" + chatArrayAdapterface.getItem(position).pic, null, null));
                    // The row's picture name doubles as the drawable name and as the id saved
                    // under "body" when the user buys.
                    bodyid = String.valueOf(chatArrayAdapterface.getItem(position).pic);

                }
                // Only the tapped row's price replaces bid; the other three prices keep their last
                // values, and the label shows all four added up, for example 0 + 900 + 90 + 600 =
                // 1590.
                bid = chatArrayAdapterface.getItem(position).price;
                // The three unchanged layers are decoded again from their ids because their bitmap
                // fields may still be null when this is the first tap since onCreate.
                hair = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + hairid, null, null));
                eye = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + eyeid, null, null));
                lip = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + lipid, null, null));

                // The argument order sets the stacking: background, body, hair, lip and then eye
                // on top.
                mergedImages = createSingleImageFromMultipleImages(back, body, hair, lip, eye);

                collageImage.setImageBitmap(mergedImages);
                textView.setText(String.valueOf(bid+hid+eid+lid));
            }
        });
        // Works like the face handler but swaps the hair layer and sets hid, so hair prices of 800
        // to 1000 feed the total.
        listhair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer mPlayer = MediaPlayer.create(Avatarstore.this, R.raw.click);
                    mPlayer.setLooping(false);
                    mPlayer.setVolume(100, 100);
                    mPlayer.setOnCompletionListener(MediaPlayer::release);
                    mPlayer.start();
                }
                if (chatArrayAdapterhair.getItem(position).pic.equals("tempred")) {
                    hair = BitmapFactory.decodeResource(
                            getResources(),
                            getApplicationContext().getResources().getIdentifier(
                                    "ir.ZalbeNia.ZalbeNia:drawable/" + "temp", null, null));
                    hairid = "temp";

                } else {
                    hair = BitmapFactory.decodeResource(
                            getResources(),
                            getApplicationContext().getResources().getIdentifier(
                                    "ir.ZalbeNia.ZalbeNia:drawable/" + chatArrayAdapterhair.getItem(position).pic, null, null));
                    hairid = String.valueOf(chatArrayAdapterhair.getItem(position).pic);

                }
                hid = chatArrayAdapterhair.getItem(position).price;
                // Re-decoding body, eye and lip from their ids keeps the composite in step even if
                // the other lists were never tapped.
                body = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + bodyid, null, null));
                eye = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + eyeid, null, null));
                lip = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + lipid, null, null));
                mergedImages = createSingleImageFromMultipleImages(back, body, hair, lip, eye);
                collageImage.setImageBitmap(mergedImages);
                textView.setText(String.valueOf(bid+hid+eid+lid));
            }
        });
        // Works like the face handler for the eye layer; eid takes the row price, from 0 up to
        // 100.
        listeye.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer mPlayer = MediaPlayer.create(Avatarstore.this, R.raw.click);
                    mPlayer.setLooping(false);
                    mPlayer.setVolume(100, 100);
                    mPlayer.setOnCompletionListener(MediaPlayer::release);
                    mPlayer.start();
                }
                if (chatArrayAdaptereye.getItem(position).pic.equals("tempred")) {
                    eye = BitmapFactory.decodeResource(
                            getResources(),
                            getApplicationContext().getResources().getIdentifier(
                                    "ir.ZalbeNia.ZalbeNia:drawable/" + "temp", null, null));
                    eyeid = "temp";

                } else {
                    eye = BitmapFactory.decodeResource(
                            getResources(),
                            getApplicationContext().getResources().getIdentifier(
                                    "ir.ZalbeNia.ZalbeNia:drawable/" + chatArrayAdaptereye.getItem(position).pic, null, null));
                    eyeid = String.valueOf(chatArrayAdaptereye.getItem(position).pic);

                }
                // eid replaces only the eye share of the shown price; for example switching from
                // an 80 eye to a 100 eye raises the label by 20.
                eid = chatArrayAdaptereye.getItem(position).price;
                body = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + bodyid, null, null));
                hair = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + hairid, null, null));
                lip = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + lipid, null, null));
                mergedImages = createSingleImageFromMultipleImages(back, body, hair, lip, eye);
                collageImage.setImageBitmap(mergedImages);
                textView.setText(String.valueOf(bid+hid+eid+lid));
            }
        });
        // Works like the face handler for the lip layer; lid takes the row price, from 0 up to
        // 800.
        listlip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer mPlayer = MediaPlayer.create(Avatarstore.this, R.raw.click);
                    mPlayer.setLooping(false);
                    mPlayer.setVolume(100, 100);
                    mPlayer.setOnCompletionListener(MediaPlayer::release);
                    mPlayer.start();
                }
                if (chatArrayAdapterlip.getItem(position).pic.equals("tempred")) {
                    lip = BitmapFactory.decodeResource(
                            getResources(),
                            getApplicationContext().getResources().getIdentifier(
                                    "ir.ZalbeNia.ZalbeNia:drawable/" + "temp", null, null));
                    lipid = "temp";

                } else {
                    lip = BitmapFactory.decodeResource(
                            getResources(),
                            getApplicationContext().getResources().getIdentifier(
                                    "ir.ZalbeNia.ZalbeNia:drawable/" + chatArrayAdapterlip.getItem(position).pic, null, null));
                    lipid = String.valueOf(chatArrayAdapterlip.getItem(position).pic);

                }
                lid = chatArrayAdapterlip.getItem(position).price;
                body = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + bodyid, null, null));
                hair = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + hairid, null, null));
                eye = BitmapFactory.decodeResource(
                        getResources(),
                        getApplicationContext().getResources().getIdentifier(
                                "ir.ZalbeNia.ZalbeNia:drawable/" + eyeid, null, null));
                // The lip bitmap chosen above is combined with freshly decoded body, hair and eye
                // layers.
                mergedImages = createSingleImageFromMultipleImages(back, body, hair, lip, eye);
                collageImage.setImageBitmap(mergedImages);
                textView.setText(String.valueOf(bid+hid+eid+lid));
            }
        });
        // A buy tap charges only for rows picked in this session, because any layer loaded from
        // preferences keeps a price of 0.
        combineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If access is still missing, this shows the alert and asks again, but the handler
                // goes on, and save() below then decides whether the purchase continues.
                checkprimision();
                int snd = shp.getInt("snd", 0);
                if (snd == 0) {
                    MediaPlayer mPlayer = MediaPlayer.create(Avatarstore.this, R.raw.click);
                    mPlayer.setLooping(false);
                    mPlayer.setVolume(100, 100);
                    mPlayer.setOnCompletionListener(MediaPlayer::release);
                    mPlayer.start();
                }
                // The balance is stored as a string; it must parse as a decimal integer or
                // parseInt throws, and a missing key reads as "0", which blocks any non-zero
                // purchase.
                coin = shp.getString("coin", "0");
                total = bid + hid + eid + lid;
                // Example: coin "1000" against total 800 + 90 + 600 = 1490 fails this check and
                // only shows the alert; nothing is saved or charged.
                if (Integer.parseInt(coin) < total) {
                    // Marking stop before opening the alert makes the following onPause treat it
                    // as in-app navigation and leave the music running.
                    stop = "crrct";
                    Intent intent = new Intent(
                            Avatarstore.this, Alert.class);
                    intent.putExtra("alert", "سکه شما کم است" +
                            " برای خرید سکه به فروشگاه مراجعه فرمایید");
                    startActivity(intent);
                } else {
                    // Nothing written to this editor takes effect until commit() below, so an
                    // early return drops every put in this branch.
                    SharedPreferences.Editor edi = shp.edit();
                    edi.putString("body", bodyid);
                    edi.putString("hair", hairid);
                    edi.putString("lip", lipid);
                    edi.putString("eye", eyeid);
                    // Each chosen id is also stored as its own key with the value "yes"; a cleared
                    // layer therefore writes "temp" as a key as well.
                    edi.putString(bodyid,"yes");
                    edi.putString(hairid,"yes");
                    edi.putString(lipid,"yes");
                    edi.putString(eyeid,"yes");
                    // unsaved (no storage access, which checkprimision() asks for, or no folder): nothing is bought
                    if (!save()) {
                        // Leaving here skips commit(), the upload and the coin deduction, so the
                        // saved avatar and the balance stay as they were.
                        return;
                    }
                    // This must follow save(), since uriSting only gets its value inside
                    // getFilename(), which save() calls.
                    edi.putString("picself", uriSting);

                    // commit() writes synchronously, so the new ids and flags are stored before
                    // the upload task starts.
                    edi.commit();
                    // The composite sent to the server is JPEG at quality 100, Base64-encoded with
                    // DEFAULT flags (which add line breaks) so it fits into a form field.
                    sendpic = mergedImages;
                    baos = new ByteArrayOutputStream();
                    sendpic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    encodedImage = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT);
                    // Resetting br to 0 keeps the next pause and resume (around the progress
                    // screen) from swapping the music and notification services.
                    br = 0;
                    stop = "crrct";
                    // The upload runs on a worker thread; the coin deduction and success alert
                    // follow in its onPostExecute.
                    new uppic().execute();
                }

            }
        });


    }

    /**
     * Runtime permission checks only apply above API 22; on older versions the manifest grant is
     * enough and this does nothing. When access is missing, it shows an alert and asks for write
     * access with request code 123.
     */
    public void checkprimision()

    {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            int resultWriteStorage = ContextCompat.checkSelfPermission(Avatarstore.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (resultWriteStorage != PackageManager.PERMISSION_GRANTED) {
                stop = "crrct";
                Intent intent = new Intent(
                        Avatarstore.this, Alert.class);
                intent.putExtra("alert", "برای ساخت اوتار دسترسی های " +
                        "لازم را به برنامه بدهید");
                startActivity(intent);
                String[] permissions = {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(Avatarstore.this, permissions, 123);
            }
        }
    }

    /**
     * Matches request code 123 from checkprimision(); a grant or a refusal leads to no action
     * here, and the buy handler checks access again on each tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // nothing to do once storage access is granted
            }
        }
    }

    /**
     * Saves the current composite as a PNG at the path from getFilename() and returns whether it
     * was written. The bitmap is read back from the preview view after setting it, which relies on
     * setImageBitmap wrapping it in a BitmapDrawable. Any IOException, such as the file failing to
     * open without storage access, makes it return false, which stops the purchase.
     */
    private boolean save() {
        collageImage.setImageBitmap(mergedImages);
        Bitmap bitmap = ((BitmapDrawable) collageImage.getDrawable()).getBitmap();
        try {
            FileOutputStream out = new FileOutputStream(getFilename());
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the save path inside a fixed folder at the root of external storage, creating the
     * folder first if needed, and records the full path in uriSting as well as returning it; the
     * leading dot makes the file hidden on most file browsers.
     */
    private String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "Champion Names");
        if (!file.exists()) {
            file.mkdirs();
        }
        uriSting=file.getAbsolutePath() + "/" + ".Profile.jpg";
        return uriSting;
    }

    /**
     * Back always returns to the Store screen and closes this one; stop is set first so onPause
     * does not treat the switch as leaving the app.
     */
    @Override
    public void onBackPressed() {
        stop = "crrct";
        Intent i = new Intent(Avatarstore.this, Store.class);
        startActivity(i);
        finish();

    }

    /**
     * Rows are added in display order, so a list position in the click handlers indexes straight
     * into these calls; every face row costs 0, so bid never adds to the total.
     */
    public void fillbody() {
        fill_data_face(0, "tempred");
        fill_data_face(0, "defbody");
        fill_data_face(0, "b4");
        fill_data_face(0, "b3");
        fill_data_face(0, "b5");
        fill_data_face(0, "b2");
        listface.setAdapter(chatArrayAdapterface);
    }

    /**
     * The first row clears the layer for free; the other hair rows come in three price tiers of
     * 800, 900 and 1000 coins, with eighteen rows each.
     */
    public void fillhair() {
        fill_data_hair(0, "tempred");
        fill_data_hair(800, "hair11");
        fill_data_hair(800, "hair12");
        fill_data_hair(800, "hair13");
        fill_data_hair(800, "hair31");
        fill_data_hair(800, "hair32");
        fill_data_hair(800, "hair33");
        fill_data_hair(800, "hair41");
        fill_data_hair(800, "hair42");
        fill_data_hair(800, "hair43");
        fill_data_hair(800, "hair111");
        fill_data_hair(800, "hair112");
        fill_data_hair(800, "hair113");
        fill_data_hair(800, "hair171");
        fill_data_hair(800, "hair172");
        fill_data_hair(800, "hair173");
        fill_data_hair(800, "hair181");
        fill_data_hair(800, "hair182");
        fill_data_hair(800, "hair183");
        fill_data_hair(900, "hair51");
        fill_data_hair(900, "hair52");
        fill_data_hair(900, "hair53");
        fill_data_hair(900, "hair61");
        fill_data_hair(900, "hair62");
        fill_data_hair(900, "hair63");
        fill_data_hair(900, "hair161");
        fill_data_hair(900, "hair162");
        fill_data_hair(900, "hair163");
        fill_data_hair(900, "hair101");
        fill_data_hair(900, "hair102");
        fill_data_hair(900, "hair103");
        fill_data_hair(900, "hair121");
        fill_data_hair(900, "hair122");
        fill_data_hair(900, "hair123");
        fill_data_hair(900, "hair21");
        fill_data_hair(900, "hair22");
        fill_data_hair(900, "hair23");
        fill_data_hair(1000, "hair71");
        fill_data_hair(1000, "hair72");
        fill_data_hair(1000, "hair73");
        fill_data_hair(1000, "hair81");
        fill_data_hair(1000, "hair82");
        fill_data_hair(1000, "hair83");
        fill_data_hair(1000, "hair91");
        fill_data_hair(1000, "hair92");
        fill_data_hair(1000, "hair93");
        fill_data_hair(1000, "hair131");
        fill_data_hair(1000, "hair132");
        fill_data_hair(1000, "hair133");
        fill_data_hair(1000, "hair141");
        fill_data_hair(1000, "hair142");
        fill_data_hair(1000, "hair143");
        fill_data_hair(1000, "hair151");
        fill_data_hair(1000, "hair152");
        fill_data_hair(1000, "hair153");

        listhair.setAdapter(chatArrayAdapterhair);
    }

    /**
     * After the free clear and default rows, eye prices rise in tiers of 80, 85, 90 and 100.
     */
    public void filleye() {

        fill_data_eye(0, "tempred");
        fill_data_eye(0, "defeye");
        fill_data_eye(80, "eye1");
        fill_data_eye(80, "eye2");
        fill_data_eye(80, "eye3");
        fill_data_eye(80, "eye5");
        fill_data_eye(80, "eye6");
        fill_data_eye(80, "eye7");
        fill_data_eye(80, "eye8");
        fill_data_eye(80, "eye9");
        fill_data_eye(80, "eye10");
        fill_data_eye(80, "eye11");
        fill_data_eye(80, "eye12");
        fill_data_eye(80, "eye51");
        fill_data_eye(80, "eye52");
        fill_data_eye(85, "eye13");
        fill_data_eye(85, "eye14");
        fill_data_eye(85, "eye15");
        fill_data_eye(85, "eye16");
        fill_data_eye(85, "eye17");
        fill_data_eye(85, "eye18");
        fill_data_eye(85, "eye19");
        fill_data_eye(85, "eye20");
        fill_data_eye(85, "eye21");
        fill_data_eye(85, "eye22");
        fill_data_eye(85, "eye23");
        fill_data_eye(90, "eye24");
        fill_data_eye(90, "eye25");
        fill_data_eye(90, "eye26");
        fill_data_eye(90, "eye27");
        fill_data_eye(90, "eye28");
        fill_data_eye(90, "eye29");
        fill_data_eye(90, "eye30");
        fill_data_eye(90, "eye31");
        fill_data_eye(90, "eye32");
        fill_data_eye(90, "eye33");
        fill_data_eye(90, "eye34");
        fill_data_eye(90, "eye35");
        fill_data_eye(100, "eye36");
        fill_data_eye(100, "eye37");
        fill_data_eye(100, "eye38");
        fill_data_eye(100, "eye39");
        fill_data_eye(100, "eye40");
        fill_data_eye(100, "eye41");
        fill_data_eye(100, "eye42");
        fill_data_eye(100, "eye43");
        fill_data_eye(100, "eye44");
        fill_data_eye(100, "eye45");
        fill_data_eye(100, "eye46");
        fill_data_eye(100, "eye47");
        fill_data_eye(100, "eye48");
        fill_data_eye(100, "eye49");
        fill_data_eye(100, "eye50");
        listeye.setAdapter(chatArrayAdaptereye);
    }

    /**
     * After the free clear and default rows, lip prices rise in tiers of 500, 600, 700 and 800.
     */
    public void filllip() {
        fill_data_lip(0, "tempred");
        fill_data_lip(0, "deflip");
        fill_data_lip(500, "lip18");
        fill_data_lip(500, "lip19");
        fill_data_lip(500, "lip20");
        fill_data_lip(500, "lip21");
        fill_data_lip(500, "lip22");
        fill_data_lip(500, "lip23");
        fill_data_lip(600, "lip3");
        fill_data_lip(600, "lip4");
        fill_data_lip(600, "lip5");
        fill_data_lip(600, "lip6");
        fill_data_lip(600, "lip7");
        fill_data_lip(600, "lip8");
        fill_data_lip(600, "lip9");
        fill_data_lip(600, "lip10");
        fill_data_lip(600, "lip11");
        fill_data_lip(600, "lip12");
        fill_data_lip(600, "lip13");
        fill_data_lip(700, "lip14");
        fill_data_lip(700, "lip15");
        fill_data_lip(700, "lip16");
        fill_data_lip(700, "lip17");
        fill_data_lip(700, "lip2");
        fill_data_lip(800, "lip1");
        fill_data_lip(800, "lip24");
        fill_data_lip(800, "lip25");
        fill_data_lip(800, "lip26");
        fill_data_lip(800, "lip27");
        fill_data_lip(800, "lip28");
        fill_data_lip(800, "lip29");
        fill_data_lip(800, "lip30");
        fill_data_lip(800, "lip31");
        fill_data_lip(800, "lip32");
        fill_data_lip(800, "lip33");
        fill_data_lip(800, "lip34");
        fill_data_lip(800, "lip35");
        fill_data_lip(800, "lip36");
        fill_data_lip(800, "lip37");
        fill_data_lip(800, "lip38");
        fill_data_lip(800, "lip39");
        fill_data_lip(800, "lip40");
        fill_data_lip(800, "lip41");
        listlip.setAdapter(chatArrayAdapterlip);
    }

    /**
     * Each fill_data_* method wraps a price and drawable name in its list's message type and
     * appends it to the matching adapter; the return value is always true and no caller reads it.
     */
    private boolean fill_data_face(int price, String pic) {
        chatArrayAdapterface.add(new ChatMessagefacelist(price, pic));
        return true;
    }

    private boolean fill_data_hair(int price, String pic) {
        chatArrayAdapterhair.add(new ChatMessagehairlist(price, pic));
        return true;
    }

    private boolean fill_data_eye(int price, String pic) {
        chatArrayAdaptereye.add(new ChatMessageeyelist(price, pic));
        return true;

    }

    private boolean fill_data_lip(int price, String pic) {
        chatArrayAdapterlip.add(new ChatMessageliplist(price, pic));
        return true;

    }

    // Draws the background and the four layers on top of each other, sized like the first layer
    private Bitmap createSingleImageFromMultipleImages(Bitmap back,Bitmap firstImage, Bitmap secondImage
            ,Bitmap thirthImage,Bitmap forthImage) {

        // Layers after the first are drawn at the origin and clipped to this size, so a larger
        // background only shows its top-left part and a smaller layer leaves the rest uncovered.
        Bitmap result = Bitmap.createBitmap(firstImage.getWidth(), firstImage.getHeight(), firstImage.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(back, 0f, 0f, null);
        canvas.drawBitmap(firstImage, 0f, 0f, null);
        canvas.drawBitmap(secondImage, 0f, 0f, null);
        canvas.drawBitmap(thirthImage, 0f, 0f, null);
        canvas.drawBitmap(forthImage, 0f, 0f, null);
        canvas.save();
        return result;
    }

    /**
     * Decides whether a pause means the screen went off, the app left the foreground, or in-app
     * navigation, and adjusts the PlayAudio and NotService services to match. On API 20 and up,
     * every display is checked and any one in the off state counts; older versions ask
     * PowerManager instead.
     */
    @Override
    public void onPause() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {

            DisplayManager dm = (DisplayManager)getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF) {
                    Intent objIntent = new Intent(this, PlayAudio.class);
                    stopService(objIntent);
                    stop = "power";
                }
            }

        }
        else {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                stopService(objIntent);
                stop = "power";
            }

        }
        // The background check runs after the screen check, so either can set "power"; the else
        // branch then only fires when neither did, stop is still "", and at least one resume has
        // passed since creation.
        if (isApplicationSentToBackground(this)) {
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            stop = "power";
        } else

        if (stop.equals("") && br >= 2) {
            // For a pause not caused by this app's own navigation, the music stops and the
            // notification service starts in its place.
            Intent objIntent = new Intent(this, PlayAudio.class);
            stopService(objIntent);
            Intent i = new Intent(Avatarstore.this, NotService.class);
            startService(i);
        }
        super.onPause();
    }

    /**
     * Reverses what onPause did: with a plain resume (stop "" and br >= 2) the music restarts if
     * sound is on and the notification service stops; after a "power" pause only the music
     * restarts.
     */
    @Override
    public void onResume() {
        int snd = shp.getInt("snd", 0);
        if (stop.equals("") && br >= 2) {
            if (snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
            Intent i = new Intent(Avatarstore.this, NotService.class);
            stopService(i);
        } else if (stop.equals("power"))

        {
            if (snd == 0) {
                Intent objIntent = new Intent(this, PlayAudio.class);
                startService(objIntent);
            }
        }
        // br grows on every resume and stop is cleared, so each pause starts from a neutral state;
        // for example br goes 1 to 2 on the first resume after creation.
        br++;
        stop = "";
        super.onResume();
    }

    /**
     * Key codes 4 and 82 are the platform's Back and Menu keys; these mark stop as in-app
     * navigation, while any other key clears it so the next pause is judged as leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        stop = String.valueOf(event.getKeyCode());
        if (stop.equals("4") || stop.equals("82")) {

            stop = "crrct";
        } else {
            stop = "";
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Returns true when the top activity of the most recent task belongs to another package; an
     * empty task list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads the bought avatar while a progress screen is shown, then deducts the coins and
     * reports success.
     */
    class uppic extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starting the progress screen with request code 1 lets finishActivity(1) close it
            // later from either branch.
            progld = new Intent(Avatarstore.this, Login_progressbar.class);
            startActivityForResult(progld, 1);

        }

        @Override
        protected String doInBackground(String... params) {
            // The request is sent only when NetworkState reports a connection; the response is
            // kept in json.
            if (isNetwork.isNetworkConnected(getApplicationContext())) {
                // The username is read again here, and a missing one is sent as "".
                shp = getSharedPreferences("setting", MODE_PRIVATE);
                String usrnem = shp.getString("username", "");
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("username", usrnem));
                param.add(new BasicNameValuePair("pic", encodedImage));
                // The server receives the picture, the total price and the saved file path.
                param.add(new BasicNameValuePair("total", String.valueOf(total)));
                param.add(new BasicNameValuePair("picmb", uriSting));
                json = jparser.makeHttpRequest(urluppic, "POST", param);
            } else {
                // Without a network, the progress screen is closed and an alert is shown, and null
                // is returned as in the connected path.
                finishActivity(1);
                stop = "crrct";
                Intent intent = new Intent(
                        Avatarstore.this, Alert.class);
                intent.putExtra("alert", "خطا در اتصال به شبکه");
                startActivity(intent);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, whichever branch it took; it
            // subtracts the total from the balance read at the buy tap, for example "2000" minus
            // 880 leaves "1120".
            coin= String.valueOf(Integer.parseInt(coin)-total);
            SharedPreferences.Editor edi = shp.edit();
            edi.putString("coin",coin);
            edi.commit();
            // The progress screen is closed and stop is set before the success alert opens, so
            // onPause treats it as in-app navigation.
            finishActivity(1);
            stop = "crrct";
            Intent intent = new Intent(
                    Avatarstore.this, Alert.class);
            intent.putExtra("alert", "با موفقیت ذخیره شد");
            startActivity(intent);

        }
    }
}
