/*
 * Feeds a chat list, drawing each message with the received-row layout when its left flag is set
 * and the sent-row layout otherwise, in the font from the "setting" preferences. Items live in a
 * private list filled by add, which also forwards each item to the base adapter; count and lookup
 * read only the private list.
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

import java.util.ArrayList;
import java.util.List;

class ChatArrayAdapterSender extends ArrayAdapter<ChatMessageSender> {

    private TextView chatText;
    /**
     * Backs getCount and getItem, so items that reach the base adapter by any route other than add
     * are not counted.
     */
    private List<ChatMessageSender> chatMessageList = new ArrayList<ChatMessageSender>();
    public SharedPreferences shp;
    public String font;
    public Typeface tf;
    private Context context;

    public ChatArrayAdapterSender(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    @Override
    public void add(ChatMessageSender object) {
        chatMessageList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    @Override
    public ChatMessageSender getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageSender chatMessageObj = getItem(position);
        View row = convertView;
        // convertView is never reused: each call inflates a new row and reloads the preferences
        // and typeface.
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        shp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), font);

        if (chatMessageObj.left) {
            row = inflater.inflate(R.layout.row_reciver, parent, false);

        }
        else {
            row = inflater.inflate(R.layout.row_sender, parent, false);
        }
        // Both row layouts have to contain a TextView with id msgr.
        chatText = (TextView) row.findViewById(R.id.msgr);
        chatText.setText(chatMessageObj.message);
        chatText.setTypeface(tf);
        return row;
    }

}
