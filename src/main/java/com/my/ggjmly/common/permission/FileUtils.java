/*
 * Thin helpers over java.io for the app's storage. The write and copy methods create missing
 * parent folders first, log failures through LogUtils and answer false rather than throw.
 * listFiles alone reports an unreadable folder as an IOException. isPlayable combines getSize with
 * a look at the first 12 bytes of a file.
 */
package com.my.ggjmly.common.permission;

import android.content.Context;

import com.my.ggjmly.common.utils.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Files on the storage: write, copy, measure, list and delete. */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Size in bytes, 0 when the file is missing. */
    public static long getSize(Context context, String path) {
        // The context is not used here: isPlayable passes null.
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // A folder also counts as 0 here, since only regular files are measured.
        return file.isFile() ? file.length() : 0;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored. If a child stays, the folder's own delete below fails
                // and reports false.
                delete(child);
            }
        }
        return file.delete();
    }

    /** Writes (or appends) a text, creating the folders on the way. */
    public static boolean writeFile(String path, String text, boolean append) {
        File file = new File(path);
        // A bare file name has no parent, so there is no folder to make.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileWriter writer = new FileWriter(file, append)) {
            // A null text still opens the file, so without append it leaves an empty file.
            writer.write(text == null ? "" : text);
            return true;
        } catch (IOException e) {
            LogUtils.e("FileUtils", "write " + path + ": " + e.getMessage());
            return false;
        }
    }

    /** Copies a raw resource to dir/name unless that file is already there. */
    public static boolean copyRawFile(Context context, int rawId, String name, String dir) {
        File target = new File(dir, name);
        // An empty leftover, for example from a copy that failed midway, is copied again.
        if (target.exists() && target.length() > 0) {
            return true;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            // copy's IOException is caught below, logged and answered with false.
            return copy(in, target);
        } catch (Exception e) {
            LogUtils.e("FileUtils", "copy raw " + name + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean copyFile(File source, File target) {
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source)) {
            return copy(in, target);
        } catch (IOException e) {
            LogUtils.e("FileUtils", "copy " + source + ": " + e.getMessage());
            return false;
        }
    }

    private static boolean copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // Reached only when every write succeeded; errors propagate to the caller, which logs
        // them.
        return true;
    }

    /** The folder part of a path, ending with "/". */
    public static String getDirPath(String path) {
        // For "a/b/c.mp3" this gives "a/b/"; a path with no "/" gives "".
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    /** The files in a folder, sorted by name; empty when there is no such folder; IOException when it can't be read. */
    public static List<File> listFiles(String dir) throws IOException {
        File[] files = new File(dir).listFiles();
        // listFiles answers null both for a missing path and for a folder it can't read;
        // isDirectory tells the two apart.
        if (files == null && new File(dir).isDirectory()) {
            throw new IOException("cannot read " + dir);
        }
        List<File> list = new ArrayList<>();
        if (files != null) {
            // File ordering compares the path strings, so names sort by character code.
            Arrays.sort(files);
            list.addAll(Arrays.asList(files));
        }
        return list;
    }

    /** "path (n bytes)" or "path (missing)", for the log. */
    public static String describeFile(String path) {
        File file = new File(path);
        return file.exists() ? path + " (" + file.length() + " bytes)" : path + " (missing)";
    }

    /** A work's upload id is given by the server once it is uploaded; 0 means not yet. */
    public static boolean isUploaded(int uploadId) {
        return uploadId > 0;
    }

    /** True when the file holds audio the players take: an mp3 (ID3 tag or frame sync) or a wav. */
    public static boolean isPlayable(String path) {
        // Files under 128 bytes, and missing ones, which measure 0, are refused without being
        // opened.
        if (getSize(null, path) < 128) {
            return false;
        }
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            // A read shorter than 12 bytes is treated as not playable.
            if (in.read(head) < head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        boolean id3 = head[0] == 'I' && head[1] == 'D' && head[2] == '3';
        // An MPEG frame starts with 11 set sync bits: all of the first byte and the top three bits
        // of the second.
        boolean frame = (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
        // A WAV file starts with "RIFF", then a 4-byte size, then "WAVE" at bytes 8 to 11.
        boolean wav = head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'A' && head[10] == 'V' && head[11] == 'E';
        return id3 || frame || wav;
    }
}
