/*
 * Toasts a fixed Chinese prefix followed by the path, which is shown unchanged.
 */
package hub.hub.core;

import android.content.Context;

import com.my.ggjmly.common.permission.ToastUtils;

/** Tells the user where an exported file was saved. */
public class PathTips {
    public static void show(Context context, String path) {
        ToastUtils.show(context, "文件已保存到: " + path);
    }
}
