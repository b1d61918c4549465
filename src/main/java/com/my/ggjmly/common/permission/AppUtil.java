/*
 * Static helpers shared across the app, holding no state except the last accepted click time.
 * Helpers without a Context argument take the application context from UserManager, while those
 * that open screens or dialogs take a Context or Activity. The text helpers turn failures into a
 * fallback value instead of throwing, while divide lets number errors through. The storage helpers
 * work together: hasPermission, requestStoragePermission, requestPermission and openSettings
 * control access, initAppDirs creates the folders named by AnchorJsonParser, and insertMediaFile
 * with copyToMedia publish a video to the gallery.
 */
package com.my.ggjmly.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.my.ggjmly.ActivityStackManager;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.common.callback.DialogClickListener;
import com.my.ggjmly.common.user.UserManager;
import com.my.ggjmly.common.utils.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** App-wide helpers: version and channel, permissions, dates and prices, small dialogs, app dirs. */
public class AppUtil {
    /**
     * Returned by getChannel when the meta-data entry is absent or the lookup throws.
     */
    public static final String DEFAULT_CHANNEL = "baidu";
    /**
     * Shared by every caller of isFastClick, so an accepted click anywhere also holds back clicks
     * on other buttons; 0 means no click has been taken yet.
     */
    private static long lastClickTime;

    private static Context app() {
        return UserManager.INSTANCE.getContext();
    }

    /** The installed version code; a stored lower one means the app was updated since. */
    public static int getLatestVersion() {
        try {
            Context context = app();
            // Any failure, including a missing context, gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The distribution channel from the manifest meta-data UMENG_CHANNEL. */
    public static String getChannel() {
        try {
            Context context = app();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // Meta-data may hold a number, and String.valueOf turns it into text: a channel of
                // 123 is returned as "123".
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_CHANNEL;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string, so callers can always append it.
        return id == null ? "" : id;
    }

    /** All-files access counts as granted when the system says this app manages the storage. */
    public static boolean hasPermission(Context context, String permission) {
        // A normal runtime grant is checked first; only MANAGE_EXTERNAL_STORAGE gets the extra
        // check below, and only from Android 11.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
    }

    /** Creates the app's folders on the storage. */
    public static void initAppDirs() {
        String[] dirs = {AnchorJsonParser.getRootPath(), AnchorJsonParser.getCacheDir(),
                AnchorJsonParser.getDataDir(), AnchorJsonParser.getSignDir(), AnchorJsonParser.getLrcDir(),
                AnchorJsonParser.getLogDir(), AnchorJsonParser.getAppDir(), AnchorJsonParser.getDownloadDir()};
        for (String dir : dirs) {
            // The result is ignored: existing folders stay as they are, and mkdirs also creates
            // the storage path and other parents.
            new File(dir).mkdirs();
        }
    }

    /** An epoch time in seconds (as text) in the given pattern; the text itself if it is no number. */
    public static String formatTime(String seconds, String pattern) {
        try {
            // Seconds are multiplied by 1000 for Date. Surrounding spaces are trimmed. Null input
            // is caught and returned as null. Locale.CHINA fixes the month and day names, while
            // the time zone is the device's.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
        } catch (Exception e) {
            return seconds;
        }
    }

    /** A date text in the given pattern as epoch seconds (text); "0" if it does not parse. */
    public static String parseTime(String text, String pattern) {
        try {
            // Milliseconds are divided by 1000 with integer division, so any fraction of a second
            // is dropped.
            return String.valueOf(new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim()).getTime() / 1000L);
        } catch (Exception e) {
            return "0";
        }
    }

    /** A number text in a DecimalFormat pattern ("#.##": 78.0 gives "78"); the text itself if it is no number. */
    public static String formatDecimal(String pattern, String number) {
        try {
            // DecimalFormat rounds half-even and uses the default locale's symbols: "9.999" with
            // "#.##" gives "10".
            return new DecimalFormat(pattern).format(Double.parseDouble(number));
        } catch (Exception e) {
            return number;
        }
    }

    /** A price in yuan for display: "¥" and at most two decimals. */
    public static String formatPrice(String price) {
        // Examples: "19.90" gives "¥19.9", and text that is not a number is kept, as in "¥abc".
        return "¥" + formatDecimal("#.##", price);
    }

    /**
     * True (the click is too fast and dropped) when the previous accepted click was less than
     * intervalMillis ago; false (and the click is taken) otherwise. Callers go on when it is false.
     */
    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        // Example with interval 500: a click at 1000 is taken, one at 1300 is dropped, and since a
        // dropped click leaves lastClickTime at 1000, one at 1600 is taken. elapsedRealtime is
        // used because it does not jump when the wall clock changes.
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isPhoneNumber(String phone) {
        // The whole string must match: 11 digits, a leading 1, then a second digit from 3 to 9.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String readAssetString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // A missing asset or a read error gives an empty string.
            return readAll(in);
        } catch (IOException e) {
            return "";
        }
    }

    /** A text file's content, or the default when it cannot be read. */
    public static String readText(String path, String defaultText) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            return defaultText;
        }
    }

    /**
     * Reads until read returns 0 or less, then decodes once, so UTF-8 characters split across
     * buffers decode correctly; the caller closes the stream.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The music file when there is one at the path, else the bundled raw sound. */
    public static InputStream openStream(String path, int rawId) throws IOException {
        // A null or empty path, or a path that is a folder, falls back to the raw resource. The
        // caller must close the stream returned.
        if (path != null && path.length() > 0 && new File(path).isFile()) {
            return new FileInputStream(path);
        }
        return app().getResources().openRawResource(rawId);
    }

    /**
     * The MediaStore row of a video file, for the gallery. From Android 10 a row names no file path:
     * the gallery keeps its own copy (Movies/), which {@link #copyToMedia} fills.
     */
    public static ContentValues insertMediaFile(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // MediaStore dates are in seconds, while time is given in milliseconds.
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Before Android 10 the row points at the file itself, so no copy is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return values;
    }

    /** Puts the file's bytes in the gallery row made from {@link #insertMediaFile} (Android 10 and later). */
    public static void copyToMedia(Context context, File file, Uri uri) {
        // Below Android 10, or without a row URI, there is nothing to copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || uri == null) return;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        } catch (Exception e) {
            // Failures are only logged; the gallery row may then stay empty.
            LogUtils.e("AppUtil", "gallery copy: " + e.getMessage());
        }
    }

    /** Starts the app afresh from its launcher screen, closing every open screen. */
    public static void restartApp(Activity activity) {
        if (activity == null) {
            return;
        }
        // The launch intent is looked up before the screens close. If there is none, every screen
        // is closed and nothing new starts.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        ActivityStackManager.getInstance().finishAllActivities();
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK starts the launcher screen in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    public static void openLogin(Activity activity) {
        if (activity != null) {
            // Opened by class name string, so renaming that class breaks this call without a
            // compile error.
            activity.startActivity(new Intent().setClassName(activity, "com.my.ggjmly.ui.usercenter.LoginActivity"));
        }
    }

    /** The system screen where the user grants this app access to all files. */
    public static void openSettings(Context context) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Asks for storage access: the settings screen from Android 11, the permission dialog before. */
    public static void requestPermission(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openSettings(activity);
        } else {
            // Request code 0: the answer arrives in the activity's onRequestPermissionsResult with
            // that code.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /** Explains why the storage is needed; "去授权" goes on with the callback, "取消" drops it. */
    public static void requestStoragePermission(Context context, final ActionCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("保存和导出作品需要读取手机存储权限，请允许访问所有文件。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去授权", (dialog, which) -> {
                    // A null callback is allowed; the dialog then just closes.
                    if (callback != null) {
                        callback.onAction();
                    }
                })
                .show();
    }

    public static void showPermissionTip(Context context, String permissionName) {
        ToastUtils.show(context, "请在系统设置中开启" + permissionName);
    }

    /** A message with two buttons: the left one reports 0, the right one 1. */
    public static void showDialog(Context context, String message, String left, String right,
                                  final DialogClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(left, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelect(0);
                    }
                })
                .setPositiveButton(right, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelect(1);
                    }
                })
                .show();
    }

    /** Confirms the payment way (1 WeChat, else Alipay): "取消" reports 0, "确认支付" 1. */
    public static void choosePayWay(Context context, int payWay, DialogClickListener listener) {
        // Any payWay other than 1 is treated as Alipay.
        showDialog(context, "确认使用" + (payWay == 1 ? "微信" : "支付宝") + "支付？", "取消", "确认支付", listener);
    }

    /**
     * Makes the speed the editor starts with, as long as the user has not chosen one: the
     * "VoiceSpeed" int of AppPrefs' "iflytts" file.
     */
    public static void setDefaultSpeed(float speed) {
        android.content.SharedPreferences prefs = app().getSharedPreferences("iflytts", Context.MODE_PRIVATE);
        // Writes only while the key is absent, so a stored choice is never overwritten; the float
        // is truncated, so 1.9 is stored as 1.
        if (!prefs.contains("VoiceSpeed")) {
            prefs.edit().putInt("VoiceSpeed", (int) speed).apply();
        }
    }

    /** The progress (of 100) the editor's dialog may show before the server's own progress comes, for this text. */
    public static int getDuration(String voiceId, int textLength) {
        // Examples: a length of 0 gives 50, 200 gives 70, and 500 gives 100, which is capped to
        // 95.
        return Math.min(95, 50 + textLength / 10);
    }

    /** How many 2-second ticks that simulated progress takes: longer texts take longer (5 to 60). */
    public static int getTicks(String voiceId, int textLength) {
        // Examples: 40 characters give 2, raised to 5; 600 give 30; 2000 give 100, capped to 60.
        return Math.max(5, Math.min(60, textLength / 20));
    }

    /** a / b rounded half up to scale decimals. */
    public static float divide(String a, String b, int scale) {
        // Exact decimal division before the float conversion: ("2", "3", 2) gives 0.67. A divisor
        // of "0" throws ArithmeticException, and text that is not a number throws
        // NumberFormatException.
        return new java.math.BigDecimal(a).divide(new java.math.BigDecimal(b), scale,
                java.math.RoundingMode.HALF_UP).floatValue();
    }
}
