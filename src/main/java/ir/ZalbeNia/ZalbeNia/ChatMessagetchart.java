/*
 * Holds one ranking row: username, level, profile, win, draw and lose as strings, plus an int
 * rank. ChatArrayAdaptertchart reads username, level, rank and profile.
 */
package ir.ZalbeNia.ZalbeNia;

public class ChatMessagetchart {
    public String username,level,win,draw,lose;
    public String profile;
    public int rank;
    ChatMessagetchart(String username,String level, String  profile,String win,String draw,String lose,int rank) {
        super();
        this.username = username;
        this.level = level;
        this.profile = profile;
        this.win = win;
        this.draw = draw;
        this.lose=lose;
        this.rank=rank;
    }
}
