/*
 * Fills rows of the row_layoutchartmain layout from ChatMessagetchart items: username, level, a
 * rank number and a round profile image. Items go through add into a private list that getCount
 * and getItem read. getView inflates a new row each time and applies the font named in the
 * "setting" preferences to all three text fields. It then chooses between a bundled drawable and a
 * Picasso load for the image.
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

class ChatArrayAdaptertchart  extends ArrayAdapter<ChatMessagetchart> {
    private TextView username,lvl,rowc;
    /**
     * add fills this list, and getCount and getItem read it.
     */
    private List<ChatMessagetchart> chatMessagetchart = new ArrayList<ChatMessagetchart>();
    private Context context;
    private CircleImageView circleImageView;
    public SharedPreferences shp;
    public Typeface tf;
    public String font;
    @Override
    public void add(ChatMessagetchart object) {
        chatMessagetchart.add(object);
        super.add(object);
    }
    public  ChatArrayAdaptertchart(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }
    @Override
    public int getCount() {
        return this.chatMessagetchart.size();
    }

    @Override
    public ChatMessagetchart getItem(int index) {
        return this.chatMessagetchart.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessagetchart chatMessageObj = getItem(position);
        shp=context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font","Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), font);
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.row_layoutchartmain, parent, false);
        username = (TextView) row.findViewById(R.id.txt1chrtmain);
        username.setTypeface(tf);
        lvl = (TextView) row.findViewById(R.id.txt2chrtmian);
        lvl.setTypeface(tf);
        rowc =(TextView) row.findViewById(R.id.txtrc);
        rowc.setTypeface(tf);
        circleImageView = (CircleImageView) row.findViewById(R.id.crimgchrtmain);
        username.setText(chatMessageObj.username);
        lvl.setText(chatMessageObj.level);
        // rank is an int, so it is turned into a String first; passing the int straight to setText
        // would make TextView treat it as a string resource id.
        rowc.setText(String.valueOf(chatMessageObj.rank));
        // profile must not be null here, because equals is called on it.
        if(chatMessageObj.profile.equals("boyframe"))
        {
            // Only the exact value "boyframe" is resolved as a local drawable by name.
            circleImageView.setImageResource(getContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/" + chatMessageObj.profile.toString(), null, null));
        }else {
            // Any other profile value is given to Picasso as the image source, with boyframe as
            // the placeholder while it loads.
            Picasso.with(context).load(chatMessageObj.profile).placeholder(R.drawable.boyframe).into(circleImageView);
        }

        return row;
    }
}
