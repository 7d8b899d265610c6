/*
 * Holder of eleven public fields filled once by the constructor. The constructor's parameter order
 * differs from the field order: pic comes before status, and ID comes after finalst. Callers must
 * therefore follow the parameter list, not the field list. Only flaghd and st are ints; every
 * other field is a String.
 */
package ir.ZalbeNia.ZalbeNia;

public class ChatMessagegamelist {
    public String IDG;
    public String username;
    public String status;
    public String pic;
    public String finalst;
    public String n;
    public int flaghd;
    public int st;
    public  String ID;
    public String gametime;
    public String lvl;
    public ChatMessagegamelist(String  IDG, String  username,String  pic,String  status,int flaghd, int st, String finalst,String  ID,String n,String lvl, String gametime) {
        super();
        this.ID = ID;
        this.IDG = IDG;
        this.n=n;
        this.username = username;
        this.status = status;
        this.pic=pic;
        this.flaghd = flaghd;
        this.st = st;
        this.gametime=gametime;
        this.finalst = finalst;
        this.lvl=lvl;

    }
}
