/*
 * Stateless holder whose toBody serializes a raw map with JSONObject, as CoinWallet uses it.
 */
package share.request;

import org.json.JSONObject;

import java.util.HashMap;

/** Request body helpers of the share.user clients. */
public class ExportTaskBase {
    /** Turns a parameter map into the JSON body of a request. */
    public static class Params {
        public String toBody(HashMap params) {
            return new JSONObject(params).toString();
        }
    }
}
