/*
 * Classifies a path by its leading slash alone.
 */
package audio.mixer.ExportHelperFactory.PathUtil;

/**
 * Tells a music file path from the bundled raw sound, which has no path.
 */
public class ResourcePath {

    public static boolean isFilePath(String path) {
        // Null is not a file path, so isRawResource(null) is true.
        return path != null && path.startsWith("/");
    }

    public static boolean isRawResource(String path) {
        return !isFilePath(path);
    }
}
