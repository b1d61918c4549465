/*
 * isBlank trims through String.trim, so only characters up to U+0020 count as white space, not
 * wider Unicode spaces.
 */
package toolkit.core.util.text;

/** Empty checks for texts; null counts as empty. */
public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** Empty, or only white space. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }
}
