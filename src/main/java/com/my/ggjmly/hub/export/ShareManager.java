/*
 * Shares an ExportItem by making sure it has a share link and then opening an ExportDialog for it.
 * Export reads the record: one that already has a shareLink goes straight to the dialog, one with
 * a "sharenew" shareUrl and a title is uploaded first, and any other record runs checkAndExport,
 * then doExport, and sometimes exportWithType, before the upload. The shared context is replaced
 * by each getInstance and export call, and the cancelled flag is checked between the asynchronous
 * steps. Upload results come back through a Handler that closes the progress dialog and either
 * continues the chain or shows the failure message.
 */
package com.my.ggjmly.hub.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.my.ggjmly.R;
import com.my.ggjmly.ActivityStackManager;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.dialog.ProgressDialogUtils;
import com.my.ggjmly.dialog.ExportDialog;
import com.my.ggjmly.hub.core.UploadClient;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.hub.hub.StatsReporter;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.FileUtils;

public class ShareManager extends ExportBase implements DialogCallback.DialogEventListener {
    /**
     * Reset by export and read after each asynchronous step, so once set, the pending steps stop
     * before any upload or dialog.
     */
    boolean cancelled;
    /**
     * Created lazily on the first upload and reused after that, so it keeps whichever context was
     * current at that moment.
     */
    private UploadClient uploadClient;

    private DialogCallback dialogCallback;

    public ShareManager(Context context) {
        this.context = context;
    }

    final void showExportDialog(final ExportItem record) {
        ExportDialog shareDialog = new ExportDialog(this.context);
        shareDialog.setRecord(record);
        shareDialog.show();
    }

    final void uploadRecord(final ExportItem record, final ExportSuccessCallback callback) {
        // The progress dialog stays open until the Handler gets a success or failure message from
        // the upload.
        final AlertDialog progressDialog = ProgressDialogUtils.show(this.context, this.context.getString(R.string.UploadDataToCloud));
        // what 0: upload succeeded, 1: upload failed with the message in obj
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        callback.onSuccess();
                        break;
                    case 1:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // If the context is gone or the Activity is finishing, the failure alert
                        // is skipped, because a dialog cannot be shown in a closing window.
                        if (ShareManager.this.context == null || (ShareManager.this.context instanceof Activity
                                && ((Activity) ShareManager.this.context).isFinishing())) {
                            return false;
                        }
                        final String prompt = (String) msg.obj;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShareManager.this.context);
                        // Pressing OK asks for permissions from the current Activity, or from the
                        // top of the activity stack when the context is not an Activity.
                        builder.setTitle(null).setMessage(prompt).setPositiveButton(ShareManager.this.context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 用户点击确定后的操作
                                if (ShareManager.this.context instanceof Activity) {
                                    AppUtil.requestPermission((Activity) ShareManager.this.context);
                                } else {
                                    AppUtil.requestPermission(ActivityStackManager.getInstance().getTopActivity());
                                }
                            }
                        }).show();
                        break;
                }
                return false;
            }
        });
        if (this.uploadClient == null) {
            this.uploadClient = new UploadClient(this.context);
        }
        // Sends the record's fields with the fixed tag "default" and the duration narrowed to an
        // int.
        this.uploadClient.upload(record.shareUrl, record.title, record.mediaType, record.coverPath, record.desc, record.extra, record.localPath, "default", (int) record.duration, new UploadClient.UploadCallback() {
            @Override
            public void onSuccess(String link) {
                // The link is stored on the record and saved before signalling success, so a later
                // export of the same record skips straight to the dialog.
                record.shareLink = link;
                ExportProgressManager.getInstance(ShareManager.this.context).updateRecord(record);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String message) {
                // The failure text goes in obj, and case 1 of the Handler shows it as the alert
                // message.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        });
    }

    private static ShareManager instance;

    /**
     * Returns one shared instance, and every call after the first replaces its context with the
     * caller's.
     */
    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    @Override
    public void onDismiss() {
        if (dialogCallback != null && dialogCallback.isShowing()) {
            dialogCallback.dismiss();
        }
    }

    /**
     * Example: a record with no shareLink, a shareUrl containing "sharenew" and the title "Trip"
     * takes the upload branch, while the same record with a null shareUrl runs the full export
     * chain first.
     */
    public void export(final ExportItem record, Context context) {
        // Cleared at the start of each export so a cancel from an earlier run does not stop this
        // one.
        cancelled = false;
        this.context = context;
        if (record.shareLink == null || record.shareLink.length() <= 0) {
            if (record.shareUrl == null || record.shareUrl.length() <= 0 || !record.shareUrl.contains("sharenew")
                    || record.title == null || record.title.length() <= 0) {
                checkAndExport(this.context, record, new ExportCallback() {
                    @Override
                    public void onSuccess() {
                        if (cancelled) {
                            return;
                        }
                        // Runs only after checkAndExport succeeds, passing the current user id and
                        // the "sharenew" type.
                        doExport(record, getUserId(), "sharenew", new ExportCallback() {
                            @Override
                            public void onSuccess() {
                                // The export is tracked before the cancel check, so it is counted
                                // even when the chain stops here.
                                StatsReporter.Share.Tracker.trackExport(getUserId());
                                if (cancelled) {
                                    return;
                                }
                                // When FileUtils reports the upload id as not uploaded, the record
                                // is uploaded directly; otherwise exportWithType runs first and
                                // the upload follows it.
                                if (!FileUtils.isUploaded(record.uploadId)) {
                                    if (cancelled) {
                                        return;
                                    }
                                    uploadRecord(record, new ExportSuccessCallback() {
                                        @Override
                                        public void onSuccess() {
                                            showExportDialog(record);
                                        }
                                    });
                                } else {
                                    exportWithType(record, "sharenew", new ExportSuccessCallback() {

                                        @Override
                                        public void onSuccess() {
                                            if (cancelled) {
                                                return;
                                            }

                                            uploadRecord(record, new ExportSuccessCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    showExportDialog(record);
                                                }
                                            });
                                        }

                                    });
                                }

                            }

                            // The error reason is dropped, so a failed export ends the chain with
                            // no dialog or message.
                            @Override
                            public void onError(String reason) {
                            }
                        }, context);
                    }

                    // A failed checkAndExport also ends the chain silently.
                    @Override
                    public void onError(String reason) {

                    }
                });
            } else {
                uploadRecord(record, new ExportSuccessCallback() {

                    @Override
                    public void onSuccess() {
                        showExportDialog(record);
                    }
                });
            }

        } else {
            showExportDialog(record);
        }
    }

    @Override
    public void onCancel() {
        // A user who is not logged in is sent to the permission request and the dialog is closed;
        // the check below then dismisses it too if it is still showing.
        if (!UserSession.getInstance(context).isLogin()) {
            if (this.context instanceof Activity) {
                AppUtil.requestPermission((Activity) this.context);
            } else {
                AppUtil.requestPermission(ActivityStackManager.getInstance().getTopActivity());
            }
            if (dialogCallback != null) {
                dialogCallback.dismiss();
            }
        }
        if (dialogCallback != null && dialogCallback.isShowing()) {
            dialogCallback.dismiss();
        }
    }
}
