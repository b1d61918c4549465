/*
 * Wraps six numbered server requests, each sent through HttpRequest.post on a newly started worker
 * thread, and reduces each reply to a Listener call. Every method follows the same path. It builds
 * an optional parameter map and turns it into a body with ExportTaskBase.Params.toBody, or sends
 * an empty body. It then parses the reply as JSON and branches on its "status" field. A status of
 * "0" hands the whole raw body to onSuccess, while error statuses, parse errors and exceptions
 * thrown while sending end in onFailed with a message. All methods share the Context set in the
 * constructor, both for the request and for the network error text.
 */
package com.my.ggjmly.share.user;

import android.content.Context;

import com.my.ggjmly.R;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.http.FailureHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import share.request.ExportTaskBase;

/**
 * Holds no state of its own beyond the inherited context field, so calls can overlap freely: each
 * runs on its own thread and shares only that context.
 */
public class CoinTaskClient extends ContextHolder {
    /**
     * Result sink for every request method here; onSuccess gets the full unparsed response text,
     * so the caller extracts any fields itself, and onFailed gets a single message string.
     */
    public interface Listener {
        void onSuccess(String body);
        void onFailed(String descInfo);
    }

    /**
     * The context must be set before any request runs, because the error paths call
     * context.getString on it to build the network error message.
     */
    public CoinTaskClient(Context context) {
        this.context = context;
    }

    /**
     * Sends request "1051" with an empty body, so no caller data is sent; the method returns at
     * once and the outcome arrives later through the listener.
     */
    public void queryWallet(final Listener listener) {
        // One new Thread per call keeps the network work off the caller's thread; there is no
        // pooling or cancellation, so repeated calls start parallel requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest.post(context,"1051", "", new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // getString throws JSONException when "status" is absent, which
                                // sends the reply to the catch below rather than to the
                                // server-message branch.
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    listener.onSuccess(body);
                                }else if(status.equals("100027")){
                                    listener.onFailed("请检查权限或升级版本");
                                }else {
                                    // For any other status, e.g. {"status":"3","descinfo":"x"},
                                    // the listener gets "x"; if descinfo is missing, getString
                                    // throws and the listener gets the network error string
                                    // instead.
                                    listener.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not JSON, such as an HTML error page, is reported
                                // as the generic network error rather than passed on.
                                listener.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String description) {
                            // The one-argument failure from the HTTP layer is forwarded unchanged.
                            listener.onFailed(description);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            // handleFailure receives this inner callback, whose one-argument
                            // onFailed passes the message on to the listener.
                            FailureHandler.handleFailure(this,code, msg);
                        }
                    });
                } catch (Exception e) {
                    // Catches anything thrown synchronously while building or sending the request;
                    // this call runs on the worker thread, so the listener cannot assume it is on
                    // the thread that started the request.
                    listener.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Sends request "1052" with userId under the key "bindUserid"; the listener comes first in the
     * argument order, as in every method here that takes parameters.
     */
    public void bindUser(final Listener listener,final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh map per call, so concurrent calls never share parameters.
                    HashMap params = new HashMap<String, String>();
                    params.put("bindUserid",userId);
                    // The key strings are the exact names placed in the body; renaming them
                    // changes what is sent.
                    HttpRequest.post(context,"1052", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    listener.onSuccess(body);
                                }else if(status.equals("100027")){
                                    listener.onFailed("请检查权限或升级版本");
                                }else {
                                    listener.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String description) {
                            listener.onFailed(description);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            // Same delegation as queryWallet: the two-argument failure goes to
                            // FailureHandler together with this inner callback.
                            FailureHandler.handleFailure(this,code, msg);
                        }
                    });
                } catch (Exception e) {
                    listener.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Sends request "1054" with an empty body and the same status handling as queryWallet.
     */
    public void queryStatus(final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest.post(context,"1054", "", new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    listener.onSuccess(body);
                                }else if(status.equals("100027")){
                                    listener.onFailed("请检查权限或升级版本");
                                }else {
                                    listener.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String description) {
                            listener.onFailed(description);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            FailureHandler.handleFailure(this,code, msg);
                        }
                    });
                } catch (Exception e) {
                    listener.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Sends request "1056" with four caller strings under the keys account, name, phone and cash;
     * the values go out as given, so any format checks, for example on cash, must happen before
     * calling.
     */
    public void withdrawCash(final Listener listener,final String account,final String name,final String phone,final String cash) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each value is put as passed, so a null argument reaches toBody as a null map
                    // entry.
                    HashMap params = new HashMap<String, String>();
                    params.put("account",account);
                    params.put("name",name);
                    params.put("phone",phone);
                    params.put("cash",cash);
                    HttpRequest.post(context,"1056", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    listener.onSuccess(body);
                                }else if(status.equals("100027")){
                                    listener.onFailed("请检查权限或升级版本");
                                }else {
                                    listener.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String description) {
                            listener.onFailed(description);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            FailureHandler.handleFailure(this,code, msg);
                        }
                    });
                } catch (Exception e) {
                    listener.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Sends request "1053" with an empty body; like the others, success returns the whole body and
     * leaves parsing to the listener.
     */
    public void queryCoins(final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest.post(context,"1053", "", new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    listener.onSuccess(body);
                                }else if(status.equals("100027")){
                                    listener.onFailed("请检查权限或升级版本");
                                }else {
                                    listener.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String description) {
                            listener.onFailed(description);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            FailureHandler.handleFailure(this,code, msg);
                        }
                    });
                } catch (Exception e) {
                    listener.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Sends request "1055" with the caller's type under the key "type".
     */
    public void queryByType(final Listener listener,final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap params = new HashMap<String, String>();
                    params.put("type",type);
                    HttpRequest.post(context,"1055", new ExportTaskBase.Params().toBody(params), new HttpCallback() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    listener.onSuccess(body);
                                }else if(status.equals("100027")){
                                    listener.onFailed("请检查权限或升级版本");
                                }else {
                                    // Same fallback as the other methods: a nonzero status yields
                                    // descinfo, or the network error text when descinfo is
                                    // missing.
                                    listener.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String description) {
                            listener.onFailed(description);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            FailureHandler.handleFailure(this,code, msg);
                        }
                    });
                } catch (Exception e) {
                    // Last-resort path for exceptions thrown while sending, reported with the same
                    // network error text as a parse failure.
                    listener.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
