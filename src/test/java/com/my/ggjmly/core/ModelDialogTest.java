/*
 * Exercises the app's dialogs on a bare Activity: ConfirmDialog shown through DialogUtils, the
 * progress and tip forms of DialogCallback, and LoadingDialog's back handling. One listener
 * appends "confirm;" or "cancel;" to heard, so the order of presses can be checked as a single
 * string. Each check reads the most recently shown dialog through ShadowDialog.getLatestDialog.
 */
package com.my.ggjmly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.dialog.ConfirmDialog;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.dialog.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ModelDialogTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so heard starts empty every time.
     */
    private final StringBuilder heard = new StringBuilder();
    private final DialogCallback.Listener listener = new DialogCallback.Listener() {
        @Override
        public void onConfirm() {
            heard.append("confirm;");
        }

        @Override
        public void onCancel() {
            heard.append("cancel;");
        }
    };

    @Test
    public void aConfirmDialogTellsWhichButtonWasPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The message and OK label passed here are read back from the dialog's own views.
        DialogUtils.showConfirm(activity, "温馨提示", "是否要清除文本？", "清除", "取消", listener);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否要清除文本？", ((TextView) dialog.findViewById(R.id.confirm_message_tv)).getText().toString());
        assertEquals("清除", ((TextView) dialog.findViewById(R.id.confirm_ok_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_ok_tv).performClick();
        // Pressing OK reaches the listener and also closes the dialog.
        assertFalse(dialog.isShowing());

        DialogUtils.showTip(activity, listener, "请先登陆后再做任务!");
        // A tip given a listener has a cancel button; pressing it appends cancel after the earlier
        // confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_tv).performClick();
        assertEquals("confirm;cancel;", heard.toString());

        // a tip nobody listens to has only its OK button
        DialogUtils.showTip(activity, null, "最多支持5000字");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_tv).getVisibility());
    }

    @Test
    public void progressDialogShowsProgressAndItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogCallback progress = new DialogCallback(activity, listener);
        // A null button text leaves the progress button hidden, as the GONE check shows.
        progress.show("合成中，请稍候", null);
        // With arguments 100 and 40, the bar is expected to read 40.
        progress.setProgress(100, 40);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        android.widget.ProgressBar bar = shown.findViewById(R.id.progress_bar);
        assertEquals(40, bar.getProgress());
        assertEquals(View.GONE, shown.findViewById(R.id.progress_button_tv).getVisibility());
        progress.dismiss();
        assertFalse(progress.isShowing());

        // Built from a style with no listener; giving it a button text shows the button, and
        // pressing it closes the dialog.
        DialogCallback tip = new DialogCallback(activity, R.style.DialogStyle);
        tip.show("编辑技巧", "我知道了");
        ShadowDialog.getLatestDialog().findViewById(R.id.progress_button_tv).performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void loadingDialogStaysOnBackWhenItsListenerSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(activity, "加载中...");
        // The dismiss listener's return value decides back handling: true keeps the dialog
        // showing, false lets back close it.
        loading.setOnDismissListener(() -> true);
        loading.showLoading();
        loading.onBackPressed();
        assertTrue(loading.isShowing());
        loading.setOnDismissListener(() -> false);
        loading.onBackPressed();
        assertFalse(loading.isShowing());
    }
}
