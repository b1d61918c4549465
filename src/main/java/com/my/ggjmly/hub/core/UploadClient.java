/*
 * Sends one upload request through HttpRequest under its request code. The work's metadata, plus
 * the local file and cover as Base64 when they exist, go to the server. The "link" from the answer
 * is passed to the callback.
 */
package com.my.ggjmly.hub.core;

import android.content.Context;
import android.util.Base64;

import com.my.ggjmly.share.user.HttpRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Puts a work on the server for sharing ("1086"): the local file (or the server URL it already
 * has) with its title and description; onSuccess gets the share link.
 */
public class UploadClient {

    public interface UploadCallback {
        void onSuccess(String link);

        void onFailed(String message);
    }

    private final Context context;

    public UploadClient(Context context) {
        this.context = context;
    }

    public void upload(String shareUrl, String title, String mediaType, String coverPath, String description,
                       String extra, String localPath, String bucket, int duration, final UploadCallback callback) {
        // The parameters come from a lambda given to HttpRequest.start, so the files are read when
        // that lambda runs, not before the call.
        HttpRequest.start(context, "1086", () -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", shareUrl);
            params.put("title", title);
            params.put("mediatype", mediaType);
            params.put("description", description);
            params.put("extra", extra);
            params.put("bucket", bucket);
            params.put("duration", String.valueOf(duration));
            // The file is attached only when localPath names an existing regular file; otherwise
            // the server gets only the url and the metadata.
            File file = localPath == null ? null : new File(localPath);
            if (file != null && file.isFile()) {
                params.put("name", file.getName());
                // The whole file is read into memory and Base64-encoded without line breaks, so
                // the text is about 4/3 the size of the file.
                params.put("file", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
            }
            File cover = coverPath == null ? null : new File(coverPath);
            if (cover != null && cover.isFile()) {
                // The cover is attached the same way but without a name parameter.
                params.put("cover", Base64.encodeToString(Files.readAllBytes(cover.toPath()), Base64.NO_WRAP));
            }
            return params;
        }, json -> callback.onSuccess(json.getString("link")), (code, msg) -> callback.onFailed(msg));
    }
}
