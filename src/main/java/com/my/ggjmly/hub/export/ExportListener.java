/*
 * Callback for an export's progress value and for its final outcome, path and message.
 */
package com.my.ggjmly.hub.export;

public interface ExportListener {
    // 更新导出进度
    void onProgress(float percent);
    // 导出结果
    void onResult(boolean success, String path, String mgs);
}
