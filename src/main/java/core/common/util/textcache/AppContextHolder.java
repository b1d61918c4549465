/*
 * A single static text slot shared across the whole process. Saving null stores an empty string,
 * so getSavedText never returns null. getShareContent always returns one fixed suffix.
 */
package core.common.util.textcache;

/** The text being edited, handed between the editor and the full-screen text input. */
public class AppContextHolder {
    private static String savedText = "";

    public static String getSavedText() {
        return savedText;
    }

    public static void saveText(String text) {
        savedText = text == null ? "" : text;
    }

    /** The line added after a group's name when it is shared to WeChat. */
    public static String getShareContent() {
        return "，邀请你加入配音交流群";
    }
}
