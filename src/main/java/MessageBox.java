/**
 * Holds the id of the message line that the stage select last asked for.
 */
public final class MessageBox {
    /**
     * Static, so one value is shared by every reader; it starts at 0.
     */
    public static int messageId = 0;
}
