/*
 * A process-wide singleton that caches the coin balance. refresh updates the cache from the
 * server. checkBalance shows a price prompt and, on confirmation, spends the coins through the
 * share.user ConfirmDialog. Results are posted to the main thread, where the cache is updated and
 * the ConsumeCallback is told.
 */
package com.my.ggjmly.hub.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.dialog.ConfirmDialog;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.ConfirmDialog.Callback;

import org.json.JSONObject;

/**
 * The signed-in user's coin balance as the server last reported it ("1053"), and the charge of
 * an export: the user confirms the price, then the server spends the coins ("1043").
 */
public class CoinManager {
    public static final String EXPORT_TAG = "export";

    /**
     * Created lazily and never cleared; only the stored context changes.
     */
    private static CoinManager instance;
    private Context context;
    private int coins;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CoinManager(Context context) {
        this.context = context;
    }

    public static synchronized CoinManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoinManager(context);
        } else {
            // Each call replaces the context, so later requests and dialogs use the latest
            // caller's context.
            instance.context = context;
        }
        return instance;
    }

    /** The balance last read; 0 when signed out. */
    public int getCoins() {
        // The login state is checked on every read, so a signed-out user sees 0 even before
        // refresh resets the cache.
        return UserSession.getInstance(context).isLogin() ? coins : 0;
    }

    public void refresh() {
        refresh(null);
    }

    /** Reads the balance from the server; done (may be null) runs once the answer came. */
    public void refresh(final Runnable done) {
        // When signed out, the balance resets and done runs at once, with no request sent.
        if (!UserSession.getInstance(context).isLogin()) {
            coins = 0;
            if (done != null) done.run();
            return;
        }
        NetworkClient.post(context, "1053", "", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The "coins" string is parsed as an int; a JSON or number error keeps the
                    // previous balance, and done still runs.
                    coins = Integer.parseInt(new JSONObject(result).getString("coins"));
                } catch (Exception ignored) {
                }
                if (done != null) done.run();
            }

            @Override
            public void onFailed(String msg) {
                // A failed request keeps the old balance; done runs either way, so the caller is
                // never left waiting.
                if (done != null) done.run();
            }
        });
    }

    /** Asks the user to spend price coins on the item, then has the server spend them. */
    public void checkBalance(ExportItem item, final int price, String title, final String consumeType,
                             final ConsumeCallback callback) {
        // desc defaults to the item's title; String.valueOf turns a null title into "null".
        final String desc = title == null ? String.valueOf(item.title) : title;
        // The prompt uses the cached balance: price 30 with balance 100 reads 导出将消耗30金币，当前余额100金币.
        // The server's answer decides whether the spend succeeds.
        ConfirmDialog dialog = new ConfirmDialog(context, "温馨提示",
                "导出将消耗" + price + "金币，当前余额" + getCoins() + "金币，是否继续?", "确定", "取消");
        dialog.setListener(new DialogCallback.Listener() {
            @Override
            public void onConfirm() {
                // This is share.user.ConfirmDialog, a different class from the dialog above; the
                // price is passed as a string, together with desc and consumeType.
                new com.my.ggjmly.share.user.ConfirmDialog(context).consumeCoins(new Callback() {
                    @Override
                    public void onSuccess(String left) {
                        // Posted to the main looper, so the balance update and callback.onConfirm
                        // run on the UI thread, in that order.
                        handler.post(() -> {
                            coins = Integer.parseInt(left);
                            callback.onConfirm();
                        });
                    }

                    @Override
                    public void onFailed(String descInfo) {
                        // On failure the server's message is toasted and the charge reports
                        // onCancel.
                        handler.post(() -> {
                            ToastUtils.show(context, descInfo);
                            callback.onCancel();
                        });
                    }
                }, String.valueOf(price), desc, consumeType);
            }

            @Override
            public void onCancel() {
                // Declining the prompt spends nothing and only forwards onCancel.
                callback.onCancel();
            }
        });
        dialog.show();
    }
}
