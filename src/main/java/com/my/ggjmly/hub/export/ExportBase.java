/*
 * Shared steps for exporters. download and downloadReal choose a source and hand it to fetch, a
 * worker thread that copies or downloads the file and reports on the main thread. A .pcm source
 * goes to FFmpeg instead. uploadExport sends a file and stores the returned link. checkAndExport
 * must run before exportWithType, because it sets the context that exportWithType uses.
 */
package com.my.ggjmly.hub.export;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.bl.tts.FFmepgManager;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.dialog.ProgressDialogUtils;
import com.my.ggjmly.hub.core.UploadClient;
import com.my.ggjmly.hub.hub.MusicManager;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.network.core.UserSession;

import com.my.ggjmly.common.download.FileDownloader;

import java.io.File;
import java.net.URL;

/**
 * Base of the exporters: where an export goes (ExportType), the work being exported, and the
 * steps they share: fetching the work's audio into the download file, uploading it, and the
 * share-link checks. Steps run on a worker thread and call back on the main thread.
 */
public class ExportBase {

    public enum ExportType {
        ExportVideoAlbumType, ExportVideoType, ExportCardType, ExportToQQ, ExportToWX, ExportToUStorage,
        ExportToOther, ExportFileType, ExportLinkType,
        RealToOther, RealToUStorage, RealToWX, RealToQQ, RealCardType, RealAlbumType, RealVideoType;

        /** This target for a real-voice record: ExportCardType gives RealCardType, and so on. */
        public ExportType forReal() {
            // Each Export target with a real-voice twin maps to it, e.g. ExportVideoAlbumType to
            // RealAlbumType; ExportFileType, ExportLinkType and the Real values map to themselves.
            switch (this) {
                case ExportVideoAlbumType: return RealAlbumType;
                case ExportVideoType: return RealVideoType;
                case ExportCardType: return RealCardType;
                case ExportToQQ: return RealToQQ;
                case ExportToWX: return RealToWX;
                case ExportToUStorage: return RealToUStorage;
                case ExportToOther: return RealToOther;
                default: return this;
            }
        }

        /** A real-voice record's target. */
        public boolean isReal() {
            // Depends on naming: any constant whose name starts with "Real" counts, so new
            // real-voice targets need that prefix.
            return name().startsWith("Real");
        }
    }

    /**
     * Set by checkAndExport and read by exportWithType.
     */
    public Context context;
    /**
     * Set by exportWithType to the record being exported.
     */
    protected ExportItem item;
    /** Shown while the work's audio is fetched. */
    protected AlertDialog loadingDialog;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Where download() leaves the fetched audio, an mp3. */
    public String getDownloadPath() {
        // One fixed file, so each download overwrites the one before.
        return AnchorJsonParser.getCacheDir() + "export.mp3";
    }

    /**
     * Fetches the work's audio into getDownloadPath(): its export file or its own file when they are
     * on the phone, else its url; a work's own PCM mix is encoded to mp3. An error code
     * "file_not_exist" when there is neither.
     */
    public void download(Context context, ExportItem item, ExportCallback callback) {
        // Local files are tried in order: exportPath, then filePath, then backupPath. If
        // exportPath is missing and filePath exists, filePath is used.
        String local = FileUtils.exists(item.exportPath) ? item.exportPath
                : FileUtils.exists(item.filePath) ? item.filePath : item.backupPath;
        // Falls back to the url when no local file exists; a null source reaches fetch, which
        // reports file_not_exist.
        String source = FileUtils.exists(local) ? local : item.url;
        // The waiting dialog opens before the work starts; the wrapper below dismisses it on
        // either outcome before calling back.
        loadingDialog = ProgressDialogUtils.show(context, "文件准备中，请稍候");
        ExportCallback done = new ExportCallback() {
            @Override
            public void onError(String code) {
                loadingDialog.dismiss();
                callback.onError(code);
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                callback.onSuccess();
            }
        };
        // A .pcm source, local or url, is encoded to mp3 by FFmpeg; any non-zero return code
        // becomes error "-1".
        if (source != null && source.endsWith(".pcm")) {
            FFmepgManager.getInstance().pcmToMp3(source, getDownloadPath(), (code, output) -> {
                if (code == 0) done.onSuccess();
                else done.onError("-1");
            });
        } else {
            // Every other source is copied or downloaded unchanged into the download path.
            fetch(source, getDownloadPath(), done);
        }
    }

    /** A sample that lives on the server (type 5) is fetched before it is charged and exported. */
    public void prepareImport(ExportItem item, ExportCallback callback, Context context) {
        // Same steps as download, including the waiting dialog.
        download(context, item, callback);
    }

    /** Fetches a real-voice order's result into the download folder and keeps its file name. */
    public void downloadReal(Context context, RealInfo info, ExportCallback callback) {
        // The file is named after the order id, so id "abc" becomes abc.mp3 in the download
        // folder; no waiting dialog is shown.
        final String name = info.id + ".mp3";
        fetch(info.resulturl, AnchorJsonParser.getDownloadDir() + name, new ExportCallback() {
            @Override
            public void onError(String code) {
                callback.onError(code);
            }

            @Override
            public void onSuccess() {
                // The name is stored and the order saved in MusicManager only after a successful
                // fetch, so queryById finds only fetched orders.
                info.mp3worksName = name;
                MusicManager.getInstance(context).save(info);
                callback.onSuccess();
            }
        });
    }

    /** Uploads the exported file; the server's link becomes the work's url. */
    public void uploadExport(ExportItem item, String path, String bucket, ExportCallback callback, Context context) {
        // The item's fields go into the upload as they are; duration is narrowed to int by the
        // cast.
        new UploadClient(context).upload(item.shareUrl, item.title, item.mediaType, item.coverPath, item.desc,
                item.extra, path, bucket, (int) item.duration, new UploadClient.UploadCallback() {
                    @Override
                    public void onSuccess(String link) {
                        // The url is replaced and the record saved on whatever thread the upload
                        // reports on; only the callback is posted to the main thread.
                        item.url = link;
                        ExportProgressManager.getInstance(context).updateRecord(item);
                        mainHandler.post(callback::onSuccess);
                    }

                    @Override
                    public void onFailed(String message) {
                        mainHandler.post(() -> callback.onError(message));
                    }
                });
    }

    /** The signed-in user, "" when signed out. */
    public String getUserId() {
        // Reads UserSession's static field directly, so no context is needed.
        return UserSession.userId;
    }

    /** A work can be shared when its audio is on the phone. */
    public void checkAndExport(Context context, ExportItem record, ExportCallback callback) {
        this.context = context;
        // Only filePath and backupPath count here; a work that has only exportPath or a url fails
        // with file_not_exist.
        if (FileUtils.exists(record.filePath) || FileUtils.exists(record.backupPath)) {
            callback.onSuccess();
        } else {
            callback.onError("file_not_exist");
        }
    }

    /** Sharing needs a signed-in user. */
    public void doExport(ExportItem record, String userId, String shareType, ExportCallback callback, Context context) {
        // A null or empty id gives not_login; otherwise success is reported at once, with no
        // request sent.
        if (userId == null || userId.isEmpty()) {
            callback.onError("not_login");
            return;
        }
        callback.onSuccess();
    }

    /** Puts the work's audio where uploads take it from (localPath), then goes on. */
    public void exportWithType(ExportItem record, String shareType, ExportSuccessCallback callback) {
        // Needs the context set by checkAndExport; ExportSuccessCallback only hears success.
        item = record;
        download(context, record, new ExportCallback() {
            @Override
            public void onError(String code) {
            }

            @Override
            public void onSuccess() {
                // localPath is set to the shared download path only after the fetch succeeds.
                record.localPath = getDownloadPath();
                callback.onSuccess();
            }
        });
    }

    /**
     * All I/O runs on a new thread, and the result goes back through mainHandler, so callbacks
     * always run on the main thread.
     */
    private void fetch(String source, String target, ExportCallback callback) {
        new Thread(() -> {
            String error = null;
            File out = new File(target);
            // Parent folders are created first; mkdirs returns false when they already exist, and
            // that result is not checked.
            out.getParentFile().mkdirs();
            try {
                if (source == null || source.isEmpty()) {
                    error = "file_not_exist";
                } else if (source.startsWith("http")) {
                    FileDownloader.getInstance().fetch(new URL(source), out.getParent(), out.getName(), null);
                } else if (!FileUtils.copyFile(new File(source), out)) {
                    error = "file_not_exist";
                }
            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O failure, becomes "-1", which
                // differs from file_not_exist.
                error = "-1";
            }
            // Copied into a final local so the posted lambda can read it.
            final String code = error;
            mainHandler.post(() -> {
                if (code == null) callback.onSuccess();
                else callback.onError(code);
            });
        }).start();
    }
}
