/*
 * Shows a list of priced items as rows of the hair layout, each with a price label and an image
 * found by drawable name. Items enter through add, which keeps a private list in step with the
 * base adapter's, and getCount and getItem read only that private list. getView inflates a new row
 * on each call. It reads the font and a per-item flag from the "setting" preferences to decide
 * what the price label shows.
 */
package ir.ZalbeNia.ZalbeNia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class ChatArrayAdapterhairlist extends ArrayAdapter<ChatMessagehairlist> {
    private TextView txtprice;
    private ImageView imghair;
    /**
     * This list backs getCount and getItem, so only items passed to add are counted or returned.
     */
    private List<ChatMessagehairlist> chatMessageList = new ArrayList<ChatMessagehairlist>();
    private Context context;
    public SharedPreferences shp;
    public Typeface tf;
    public String font;
    public String store;
    @Override
    public void add(ChatMessagehairlist object) {
        chatMessageList.add(object);
        super.add(object);
    }
    public ChatArrayAdapterhairlist(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }
    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    @Override
    public ChatMessagehairlist getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessagehairlist chatMessageObj = getItem(position);
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.hair, parent, false);
        shp=context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font","Mj_Dimona.ttf");
        // The item's pic string is the preference key, and a key with no stored value reads as
        // "no".
        store=shp.getString(String.valueOf(chatMessageObj.pic),"no");
        tf = Typeface.createFromAsset(context.getAssets(), font);
        txtprice = (TextView) row.findViewById(R.id.textView);
        txtprice.setTypeface(tf);
        // Branch order matters. A price of 0 blanks the label. Otherwise a stored "yes" sets the
        // model's price to 0, so later calls take the first branch, and blanks the label. A stored
        // "no" shows, for example, 50 followed by the suffix. Any other stored value leaves the
        // layout's own text.
        if(chatMessageObj.price==0 )
        {
            txtprice.setText("");

        }else if(store.equals("yes"))
        {
            chatMessageObj.price=0;
            txtprice.setText("");
        }else if(store.equals("no")) {
            txtprice.setText(String.valueOf(chatMessageObj.price) + "سکه");
        }
        imghair = (ImageView) row.findViewById(R.id.hairimg);
        // getIdentifier looks up the drawable by the pic name and returns 0 when no such drawable
        // exists.
        imghair.setImageResource(getContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/" + chatMessageObj.pic, null, null));
       return row;
    }
}
