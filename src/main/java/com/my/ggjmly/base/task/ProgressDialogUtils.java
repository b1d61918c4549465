package com.my.ggjmly.base.task;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

import share.request.ExportTaskBase;

/** Claims coins earned by a task, e.g. the daily sign-in ("1044"); onSuccess gets the new balance. */
public class ProgressDialogUtils {

    public interface Callback {
        void onSuccess(String message);

        void onFailed(String message);
    }

    private final Context context;

    public ProgressDialogUtils(Context context) {
        this.context = context;
    }

    public void execute(final Callback callback, final int coins, final String descInfo) {
        new Thread(() -> {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("earncoins", String.valueOf(coins));
                params.put("descinfo", descInfo);
                HttpRequest.post(context, "1044", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject json = new JSONObject(body);
                            if ("0".equals(json.getString("status"))) {
                                callback.onSuccess(json.getString("coins"));
                            } else {
                                callback.onFailed(json.getString("descinfo"));
                            }
                        } catch (Exception e) {
                            callback.onFailed(context.getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        callback.onFailed(msg);
                    }
                });
            } catch (Exception e) {
                callback.onFailed(context.getString(R.string.network_error));
            }
        }).start();
    }
}
