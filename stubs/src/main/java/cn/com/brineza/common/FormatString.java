/*
 * Stand-in for the maker's utility library (cn.com.brineza.common), which is not to be had:
 * only the members that Security calls, written from what its callers expect.
 */
package cn.com.brineza.common;

public class FormatString {

    /** The text broken into lines of lineLength characters, for logs. */
    public static String format(String text, int lineLength) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i += lineLength) {
            out.append(text, i, Math.min(i + lineLength, text.length())).append('\n');
        }
        return out.toString();
    }
}
