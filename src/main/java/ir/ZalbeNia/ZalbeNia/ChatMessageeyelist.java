/*
 * Plain holder of an int price and a pic string, both public and mutable.
 */
package ir.ZalbeNia.ZalbeNia;

public class ChatMessageeyelist {
    public int price;
    public String pic;
    public ChatMessageeyelist(int price,String  pic) {
        super();
        this.price = price;
        this.pic = pic;
    }
}
