/*
 * Checks messaging between users. Conversations seeded by direct server posts appear in the
 * conversation list with an unread badge and open in Send_message with their messages in order. A
 * message typed and sent there reaches the other user's list and conversation. Sending is captured
 * with heldBack, so the test can require exactly one background task and then run it by hand. A
 * second test opens a conversation from the result-page message button for each side of a game,
 * and both sides get the same ID.
 */
package ir.ZalbeNia.ZalbeNia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

public class MessageTest extends SocialScreens {

    /** The conversation's messages in order, each as "<" (from the other user) or ">" (own) and its text. */
    private static String messages(Send_message conversation) {
        // Reads ChatMessageSender items straight from the adapter, where left marks a message from
        // the other user.
        ListAdapter adapter = ((ListView) conversation.findViewById(R.id.msgview)).getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ChatMessageSender m = (ChatMessageSender) adapter.getItem(i);
            s.append(s.length() == 0 ? "" : " ").append(m.left ? "<" : ">").append(m.message);
        }
        return s.toString();
    }

    /** Row i of the conversation list: the other user's name, and "*" when its badge shows. */
    private static String conversationRow(Message_list list, int i) {
        ListView view = list.findViewById(R.id.gmlist1);
        View row = view.getAdapter().getView(i, null, view);
        // Renders row i through the adapter to reach its badge view, while row supplies the name
        // text from txt1meslist.
        return row(view, i, R.id.txt1meslist) + (row.findViewById(R.id.badge).getVisibility() == View.VISIBLE ? "*" : "");
    }

    private static Send_message openConversation(Message_list list, int i) {
        tap((ListView) list.findViewById(R.id.gmlist1), i);
        Send_message conversation = next(list, Send_message.class);
        idle(0);
        return conversation;
    }

    @Test
    public void messageSentInAConversationReachesTheOtherUsersListAndConversation() {
        register("alice", "pw");
        register("bob", "pw");
        register("carol", "pw");
        // alicebob gets two messages from alice and carolbob gets one from bob, so only the alice
        // conversation has something new for bob.
        post("MessageShowListAddItem.php", "ID", "alicebob", "usernameme", "alice", "usernameyou", "bob", "picme", "0", "picyou", "0");
        post("messageadd.php", "ID", "alicebob", "sender", "alice", "mes", "سلام");
        post("messageadd.php", "ID", "alicebob", "sender", "alice", "mes", "خوبی؟");
        post("MessageShowListAddItem.php", "ID", "carolbob", "usernameme", "carol", "usernameyou", "bob", "picme", "0", "picyou", "0");
        post("messageadd.php", "ID", "carolbob", "sender", "bob", "mes", "بازی؟");

        Message_list bobs = fromMain("bob", R.id.mesmainicon, Message_list.class);
        assertEquals(2, ((ListView) bobs.findViewById(R.id.gmlist1)).getAdapter().getCount());
        // alice's conversation is listed first with the badge, and carol's second without it.
        assertEquals("alice*", conversationRow(bobs, 0));
        assertEquals("carol", conversationRow(bobs, 1));
        Send_message conversation = openConversation(bobs, 0);
        assertEquals("alicebob", conversation.getIntent().getStringExtra("ID"));
        assertEquals("alice", text(conversation, R.id.txtyoulvlres));
        assertEquals("<سلام <خوبی؟", messages(conversation));

        ((EditText) conversation.findViewById(R.id.msg)).setText("مرسی");
        // heldBack collects the tasks the click starts instead of running them. Exactly one must
        // appear, and running it sends the message and adds it to the list.
        List<Runnable> background = heldBack(() -> conversation.findViewById(R.id.send).performClick());
        assertEquals("the message goes out in a background task, not on the UI thread", 1, background.size());
        background.get(0).run();
        assertEquals("<سلام <خوبی؟ >مرسی", messages(conversation));
        // The input field is emptied once the message is sent.
        assertEquals("", text(conversation, R.id.msg));

        Message_list alices = fromMain("alice", R.id.mesmainicon, Message_list.class);
        assertEquals("bob*", conversationRow(alices, 0));
        // Seen from alice, the sides swap: her own messages show as >, and bob's reply as <.
        assertEquals(">سلام >خوبی؟ <مرسی", messages(openConversation(alices, 0)));
        // Opening the conversation cleared the badge, so a freshly opened list shows bob without
        // it.
        assertEquals("bob", conversationRow(fromMain("alice", R.id.mesmainicon, Message_list.class), 0));
    }

    @Test
    public void resultPageMessageTapOpensTheConversationWithTheOpponent() {
        register("alice", "pw");
        register("bob", "pw");
        String id = game("alice", "bob");
        signIn("bob", "pw");
        // bob opens the page as player 2 against alice, and the conversation ID comes out as
        // bobalice.
        Result_page bobs = resultPage(id, "alice", "2");
        bobs.findViewById(R.id.pmes).performClick();
        idle(0);
        Send_message conversation = next(bobs, Send_message.class);
        assertEquals("bobalice", conversation.getIntent().getStringExtra("ID"));
        assertEquals("alice", text(conversation, R.id.txtyoulvlres));

        signIn("alice", "pw");
        // From alice's side as player 1 the ID is also bobalice, so both players open the same
        // conversation.
        Result_page alices = resultPage(id, "bob", "1");
        alices.findViewById(R.id.pmes).performClick();
        idle(0);
        conversation = next(alices, Send_message.class);
        assertEquals("bobalice", conversation.getIntent().getStringExtra("ID"));
        assertEquals("bob", text(conversation, R.id.txtyoulvlres));
    }
}
