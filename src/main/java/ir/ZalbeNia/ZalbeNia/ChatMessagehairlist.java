package ir.ZalbeNia.ZalbeNia;

public class ChatMessagehairlist {
    public int ID;
    public String pic;
    public ChatMessagehairlist(int ID,String  pic) {
        super();
        this.ID = ID;
        this.pic = pic;
    }
}
