package ir.ZalbeNia.ZalbeNia;

public class ChatMessageeyelist {
    public int ID;
    public String pic;
    public ChatMessageeyelist(int ID,String  pic) {
        super();
        this.ID = ID;
        this.pic = pic;
    }
}
