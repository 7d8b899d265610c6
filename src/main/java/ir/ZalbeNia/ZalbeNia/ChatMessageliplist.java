/*
 * Holds a price and pic name. ChatArrayAdapterliplist may reset price to 0 when pic is stored as
 * "yes".
 */
package ir.ZalbeNia.ZalbeNia;

public class ChatMessageliplist {
    public int price;
    public String pic;
    public ChatMessageliplist(int price,String  pic) {
        super();
        this.price = price;
        this.pic = pic;
    }
}
