/*
 * Plain holder pairing a message string with a boolean left flag, both set by the constructor.
 */
package ir.ZalbeNia.ZalbeNia;

public class ChatMessageSender {
    public boolean left;
    public String message;

    public ChatMessageSender(boolean left, String message) {
        super();
        this.left = left;
        this.message = message;
    }
}
