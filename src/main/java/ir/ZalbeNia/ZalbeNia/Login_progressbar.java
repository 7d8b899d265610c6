/*
 * A full-screen, portrait-only busy screen that spins an image with the rotateinf animation. The
 * Login and Insert_name tasks open it with request code 1 and close it with finishActivity(1).
 */
package ir.ZalbeNia.ZalbeNia;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class Login_progressbar extends AppCompatActivity {
    CircleImageView circleImageView;
    private Animation rotate;
    TextView textView;
    public Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_progressbar);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Always uses Mj_Dimona.ttf, unlike the other screens, which read the font name from
        // preferences.
        tf = Typeface.createFromAsset(getAssets(), "Mj_Dimona.ttf");
        textView=(TextView)findViewById(R.id.progtext);
        textView.setTypeface(tf);
        rotate= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotateinf);
        circleImageView=(CircleImageView)findViewById(R.id.prog);
        circleImageView.startAnimation(rotate);
    }
    @Override
    public void onBackPressed()
    {

    }
}
