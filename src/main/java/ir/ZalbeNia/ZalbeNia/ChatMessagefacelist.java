package ir.ZalbeNia.ZalbeNia;

public class ChatMessagefacelist {
    public  int ID;
    public String pic;
    public ChatMessagefacelist(int ID,String  pic) {
        super();
        this.ID = ID;
        this.pic = pic;
    }
}
