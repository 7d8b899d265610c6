/*
 * Lists face pictures. Each row shows the drawable named by the item's pic and a price caption in
 * the font from the "setting" preferences. The caption depends on the price and on the preference
 * keyed by the pic value. Rows come from a private list filled by add and read by count and
 * lookup.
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

class ChatArrayAdapterfacelist extends ArrayAdapter<ChatMessagefacelist> {

    private TextView txtprice;
    private ImageView imgface;
    private List<ChatMessagefacelist> chatMessageList = new ArrayList<ChatMessagefacelist>();
    public SharedPreferences shp;
    public String font;
    public Typeface tf;
    public String store;

    private Context context;

    public ChatArrayAdapterfacelist(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    @Override
    public void add(ChatMessagefacelist object) {
        chatMessageList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    @Override
    public ChatMessagefacelist getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessagefacelist chatMessageObj = getItem(position);

        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated anew for every position; convertView is not reused.
        row = inflater.inflate(R.layout.avatar, parent, false);
        shp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        font = shp.getString("font", "Mj_Dimona.ttf");
        // A missing key reads as "no", so a picture with no stored entry shows its price.
        store=shp.getString(String.valueOf(chatMessageObj.pic),"no");
        tf = Typeface.createFromAsset(context.getAssets(), font);

        txtprice=(TextView)row.findViewById(R.id.textView);
        txtprice.setTypeface(tf);

        // A zero price always shows blank. "yes" blanks the caption and writes 0 into the item, so
        // later binds stay blank even if the preference changes. Values other than "yes" and "no"
        // leave the layout's text.
        if (chatMessageObj.price==0){
            txtprice.setText("");
        }else if (store.equals("yes")){
            chatMessageObj.price=0;
            txtprice.setText("");
        }else if (store.equals("no")){
            txtprice.setText(String.valueOf(chatMessageObj.price)+"سکه");
        }

        imgface=(ImageView)row.findViewById(R.id.faceimg);
        // The drawable is found by name, so pic has to equal a drawable resource name.
        imgface.setImageResource(getContext().getResources().getIdentifier("ir.ZalbeNia.ZalbeNia:drawable/" + chatMessageObj.pic, null, null));

        return row;
    }

}
