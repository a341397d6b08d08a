package text;

/**
 * Joins message parts for the error log.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    /**
     * A builder holding the parts in order, ready for more appends.
     */
    public static StringBuilder builder(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
