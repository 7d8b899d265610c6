/*
 * Renders conversation rows of the row_meslist layout, one per ChatMessagelist, each showing the
 * username, a round avatar and an optional badge. Items are appended through add to a private list
 * that getCount and getItem read. For every position getView inflates a fresh row and applies the
 * font from the "setting" preferences. It then loads the avatar through Picasso and decides
 * whether the badge is shown.
 */
package ir.ZalbeNia.ZalbeNia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

class ChatArrayAdaptermessagelist  extends ArrayAdapter<ChatMessagelist> {
    private TextView username;
    /**
     * This list is filled only by add and read by getCount and getItem.
     */
    private List<ChatMessagelist> chatMessageList = new ArrayList<ChatMessagelist>();
    private Context context;
    public SharedPreferences shp;
    public Typeface tf;
    public String font;
    @Override
    public void add(ChatMessagelist object) {
        chatMessageList.add(object);
        super.add(object);
    }
    public  ChatArrayAdaptermessagelist(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }
    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    @Override
    public ChatMessagelist getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessagelist chatMessageObj = getItem(position);
        // Preferences and the Typeface are read again on every getView call, and the font falls
        // back to the default name when none is stored.
        shp=context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font","Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), font);
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.row_meslist, parent, false);
        username = (TextView) row.findViewById(R.id.txt1meslist);
        username.setTypeface(tf);
        username.setText(chatMessageObj.username);
        final CircleImageView circleImageView = (CircleImageView) row.findViewById(R.id.crimgmesicon);
        // pic is passed to Picasso as the image source, with the boyframe drawable shown until the
        // load completes.
        Picasso.with(context).load(chatMessageObj.pic).placeholder(R.drawable.boyframe).into(circleImageView);
       final   TextView t=(TextView) row.findViewById(R.id.badge);
        // The badge is only ever made visible here, so a hidden badge depends on the layout's
        // default state of each freshly inflated row. For example, with usme "a", newsender "b"
        // and r "false" it shows; with usme equal to newsender, or r anything other than "false",
        // it stays at the layout's default.
        if(!chatMessageObj.usme.equals(chatMessageObj.newsender)  && chatMessageObj.r.equals("false")){
            t.setVisibility(View.VISIBLE);
        }
         return row;
    }
}
