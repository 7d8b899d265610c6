/*
 * Builds rows for a list of games. An item whose st is 1 gets the in-progress layout: name,
 * whole-hour countdown, turn banner and a remote picture loaded by Picasso. Any other st gets the
 * finished layout with a win, draw or lose badge. In both layouts a card is hidden when flaghd is
 * 0, and text uses the font from the "setting" preferences. Items live in a private list that add
 * fills and that count and lookup read.
 */
package ir.ZalbeNia.ZalbeNia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

class ChatArrayAdaptergamelist extends ArrayAdapter<ChatMessagegamelist> {

    private TextView username,timegame,baner,ban;
    private Animation bheart;
    private RelativeLayout cardView,cardView2;
    private CircleImageView circleImageView;
    private ImageView imageView;
    private List<ChatMessagegamelist> chatMessageList = new ArrayList<ChatMessagegamelist>();
    public Typeface tf;
    public SharedPreferences shp;
    public String font;

    private Context context;

    public ChatArrayAdaptergamelist(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    @Override
    public void add(ChatMessagegamelist object) {
        chatMessageList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    @Override
    public ChatMessagegamelist getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessagegamelist chatMessageObj = getItem(position);

        View row = convertView;

        // Preferences, typeface and the heartbeat animation are reloaded for each row, and the row
        // is always inflated anew, so convertView goes unused.
        shp = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), font);
        //Load animation
        bheart = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.heartbeat);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (chatMessageObj.st==1) {
            row = inflater.inflate(R.layout.row_game_status, parent, false);

            cardView = (RelativeLayout) row.findViewById(R.id.cw1gamest);
            cardView2 = (RelativeLayout) row.findViewById(R.id.cw1game);
            username = (TextView) row.findViewById(R.id.txt1gamest);
            username.setTypeface(tf);
            baner = (TextView) row.findViewById(R.id.txt1gamestatus);
            baner.setTypeface(tf);
            timegame=(TextView)row.findViewById(R.id.timegame);
            timegame.setTypeface(tf);

            circleImageView=(CircleImageView)row.findViewById(R.id.img1game);

            // flaghd 0 hides only the first card; the turn card stays visible.
            if (chatMessageObj.flaghd==0){
                cardView.setVisibility(View.GONE);
            }

            // gametime is parsed as whole seconds and truncated to hours: "7199" gives 1 and
            // "3599" gives 0. A non-numeric value throws NumberFormatException.
            String time=String.valueOf(Integer.parseInt(chatMessageObj.gametime)/3600);
            username.setText(chatMessageObj.username);
            timegame.setText(time+" ساعت تا پایان بازی ");

            // When status equals the row's username, the first banner text is set; otherwise the
            // second is set and the card may pulse.
            if (chatMessageObj.status.equals(chatMessageObj.username)){
                baner.setText("نوبت حریف");
            }
            else {

                // Fewer than 3600 seconds left makes time "0", which starts the heartbeat
                // animation on the turn card.
                if (Integer.parseInt(time)==0){
                    //Attach animation to the card
                    cardView2.startAnimation(bheart);
                }
                baner.setText("نوبت شما");
            }

            // A pic of "0" is replaced on the item itself by the default picture address, and
            // Picasso loads that address instead.
            if (chatMessageObj.pic.equals("0")){
                chatMessageObj.pic="http://server.example/uppic/defpic.png";
            }

            //load image from url and setting it into imageview
            Picasso.with(context)
                    .load(chatMessageObj.pic)
                    .placeholder(R.drawable.boyframe)
                    .into(circleImageView);

        } else {

            // Any st other than 1 lands here.
            row = inflater.inflate(R.layout.row_game_status_finish, parent, false);

            cardView = (RelativeLayout) row.findViewById(R.id.relativeLayout7);
            imageView=(ImageView)row.findViewById(R.id.wdl);
            circleImageView=(CircleImageView)row.findViewById(R.id.img1gamefin);
            username = (TextView) row.findViewById(R.id.txt1gamestfin);
            username.setTypeface(tf);
            ban = (TextView) row.findViewById(R.id.txt1gamestatus);
            ban.setTypeface(tf);

            if (chatMessageObj.flaghd==0){
                cardView.setVisibility(View.GONE);
            }

            // Only "win", "draw" and "lose" set a badge; any other finalst leaves the layout's
            // image.
            if (chatMessageObj.finalst.equals("win")){
                imageView.setImageResource(getContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/win", null, null));
            }
            if (chatMessageObj.finalst.equals("draw")){
                imageView.setImageResource(getContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/draw", null, null));
            }
            if (chatMessageObj.finalst.equals("lose")){
                imageView.setImageResource(getContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/lose", null, null));
            }

            username.setText(chatMessageObj.username);

            // Both "0" and the default address, which the in-progress branch may have written into
            // pic, use the bundled boyframe drawable instead of a network load.
            if (chatMessageObj.pic.equals("0") | chatMessageObj.pic.equals("http://server.example/uppic/defpic.png")){
                circleImageView.setImageResource(getContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/boyframe", null, null));
            }else {
                //load image from url and setting it into imageview
                Picasso.with(context)
                        .load(chatMessageObj.pic)
                        .placeholder(R.drawable.boyframe)
                        .into(circleImageView);
            }


        }

        return row;
    }

}
