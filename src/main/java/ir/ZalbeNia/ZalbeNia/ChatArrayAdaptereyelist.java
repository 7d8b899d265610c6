/*
 * Lists eye pictures. Each row shows a drawable looked up by the item's pic name and a price
 * caption in the font from the "setting" preferences. Whether a picture is owned is read from the
 * preference keyed by the pic value as text, defaulting to "no". Rows come from a private list
 * that add fills and that count and lookup read.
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

class ChatArrayAdaptereyelist extends ArrayAdapter<ChatMessageeyelist> {

    private TextView txtprice;
    private ImageView imgeye;
    private List<ChatMessageeyelist> chatMessageList = new ArrayList<ChatMessageeyelist>();
    public SharedPreferences shp;
    public String font;
    public Typeface tf;
    public String store;

    private Context context;

    public ChatArrayAdaptereyelist(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    @Override
    public void add(ChatMessageeyelist object) {
        chatMessageList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    @Override
    public ChatMessageeyelist getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageeyelist chatMessageObj = getItem(position);

        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated for every call, so convertView is ignored.
        row = inflater.inflate(R.layout.avatar_eye, parent, false);

        shp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        // The key is String.valueOf(pic), so a pic of 12 reads the preference "12"; a missing key
        // reads as "no".
        store=shp.getString(String.valueOf(chatMessageObj.pic),"no");
        tf = Typeface.createFromAsset(context.getAssets(), font);

        txtprice=(TextView)row.findViewById(R.id.textView);
        txtprice.setTypeface(tf);

        // A price of 0 shows none. A "yes" also sets the price to 0 on the item itself, so later
        // binds take the first branch even if the preference changes. Other store values keep the
        // layout's text.
        if (chatMessageObj.price==0){
            txtprice.setText("");
        }else if (store.equals("yes")){
            chatMessageObj.price=0;
            txtprice.setText("");
        }else if (store.equals("no")){
            // With store "no" and a price of 40, the caption is "40" directly followed by the
            // suffix.
            txtprice.setText(String.valueOf(chatMessageObj.price)+"سکه");
        }

        imgeye=(ImageView)row.findViewById(R.id.eyeimg);
        // getIdentifier resolves the drawable by name within this package, so pic has to match a
        // drawable resource name.
        imgeye.setImageResource(getContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/" + chatMessageObj.pic, null, null));

        return row;
    }

}
