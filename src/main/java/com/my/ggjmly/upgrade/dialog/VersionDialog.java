/*
 * A message dialog that shows the app name and the installed versionName. Both of its buttons only
 * dismiss it. isValid compares the installed versionCode with the "min_version" floor read through
 * Prefs.
 */
package com.my.ggjmly.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.my.ggjmly.R;

import common.common.config.Prefs;

/**
 * Shows the installed version. The version is valid unless it is below the lowest version still
 * supported ("min_version", 0 until one is stored).
 */
public class VersionDialog extends Dialog {
    private final Activity activity;

    public VersionDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    public boolean isValid() {
        // For example, a stored floor of 12 with installed code 11 gives false. "min_version" must
        // have been stored as an Integer, because the Integer default makes Prefs read it with
        // getInt.
        return versionCode() >= (int) Prefs.get(activity, "min_version", 0);
    }

    private int versionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 makes isValid false whenever the floor is 0 or more, and that includes the
            // default of 0.
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.title)).setText(R.string.app_name);
        String name;
        try {
            name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With an empty name the current_version format still gets its argument, so the text
            // appears without a version.
            name = "";
        }
        ((TextView) findViewById(R.id.content)).setText(activity.getString(R.string.current_version, name));
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());
    }
}
