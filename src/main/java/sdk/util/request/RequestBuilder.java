/*
 * Merges parameter maps into one HashMap, where a later value for the same key replaces the
 * earlier one. It serializes them with JSONObject, so the key order follows the map rather than
 * the order of the calls.
 */
package sdk.util.request;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Collects a request's parameters; the body is their JSON object. */
public class RequestBuilder {
    private final Map<String, Object> params = new HashMap<>();

    public RequestBuilder params(HashMap<String, Object> values) {
        params.putAll(values);
        return this;
    }

    public String toBody() {
        return new JSONObject(params).toString();
    }
}
