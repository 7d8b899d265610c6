package ir.ZalbeNia.ZalbeNia;

public class ChatMessageliplist {
    public int ID;
    public String pic;
    public ChatMessageliplist(int ID,String  pic) {
        super();
        this.ID = ID;
        this.pic = pic;
    }
}
