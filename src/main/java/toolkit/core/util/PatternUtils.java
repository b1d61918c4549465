/*
 * Returns a new Matcher over the text and matches null as empty text. A digit must come before any
 * dot, so "[.5秒]" does not match.
 */
package toolkit.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The pause tags of the editor's text: "[1秒]", "[0.5秒]"; group 1 is the number of seconds. */
public class PatternUtils {
    private static final Pattern PAUSE = Pattern.compile("\\[(\\d+(?:\\.\\d+)?)秒\\]");

    public static Matcher getPattern(String text) {
        return PAUSE.matcher(text == null ? "" : text);
    }
}
