/*
 * Holds a price and pic name. ChatArrayAdapterhairlist may reset price to 0 when pic is stored as
 * "yes".
 */
package ir.ZalbeNia.ZalbeNia;

public class ChatMessagehairlist {
    public int price;
    public String pic;
    public ChatMessagehairlist(int price,String  pic) {
        super();
        this.price = price;
        this.pic = pic;
    }
}
