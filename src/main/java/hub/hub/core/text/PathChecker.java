/*
 * Checks names one char at a time. isValidName looks only for the ILLEGAL characters, while
 * isUnchecked and getSafeName also catch surrogates and control characters. A surrogate pair
 * therefore counts as two hits.
 */
package hub.hub.core.text;

/**
 * File-name checks for exported works. A valid name has no character that file systems refuse;
 * an unchecked one still holds characters that some storages and share targets reject (emoji
 * and other characters outside the Basic Multilingual Plane, control characters).
 */
public class PathChecker {
    private static final String ILLEGAL = "\\/:*?\"<>|";

    public static boolean isValidName(String name) {
        // Blank names and the directory names "." and ".." are refused before the character scan.
        if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (ILLEGAL.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUnchecked(String name) {
        // name must not be null here, unlike in the other two methods.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isSurrogate(c) || Character.isISOControl(c)) {
                return true;
            }
        }
        return false;
    }

    /** The name with refused and unchecked characters dropped and the ends trimmed. */
    public static String getSafeName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Both halves of a surrogate pair fail this test, so an emoji is dropped whole. For
            // example, "a:b?" followed by an emoji and a space becomes "ab".
            if (ILLEGAL.indexOf(c) < 0 && !Character.isSurrogate(c) && !Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        // Trimming comes last, so the result can be empty, and isValidName refuses an empty name.
        return sb.toString().trim();
    }
}
