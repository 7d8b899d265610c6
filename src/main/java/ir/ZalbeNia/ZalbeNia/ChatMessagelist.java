/*
 * Six public strings behind one conversation row, with a package-private constructor that takes
 * username before ID. ChatArrayAdaptermessagelist compares usme with newsender and checks whether
 * r is "false".
 */
package ir.ZalbeNia.ZalbeNia;

public class ChatMessagelist {
    public String  ID, username,pic,newsender,r,usme;
    ChatMessagelist(String username,String  ID, String  pic,String newsender,String r,String usme) {
        super();
        this.username = username;
        this.ID = ID;
        this.pic=pic;
        this.newsender=newsender;
        this.r=r;
        this.usme=usme;

    }
}
