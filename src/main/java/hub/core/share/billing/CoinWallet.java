/*
 * Charges coins by sending a "1043" exchange on a new thread. The calling thread blocks until the
 * answer arrives or 15 seconds pass. The body is built with ExportTaskBase.Params.
 */
package hub.core.share.billing;

import com.my.ggjmly.common.net.NetworkClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import share.request.ExportTaskBase;

/** Charges the signed-in user's coins for one export and waits for the server's answer ("1043"). */
public class CoinWallet {

    public static boolean isChargeFree(int coins) {
        // Costs of zero or less count as free.
        return coins <= 0;
    }

    /** True when the server spent the coins for itemId. */
    public static boolean charge(int itemId, int coins) {
        HashMap<String, String> params = new HashMap<>();
        params.put("consumecoins", String.valueOf(coins));
        params.put("descinfo", "export " + itemId);
        params.put("consumetype", "export");
        String body = new ExportTaskBase.Params().toBody(params);
        AtomicBoolean ok = new AtomicBoolean();
        Thread t = new Thread(() -> {
            try {
                // Only a "status" of "0" counts as charged. Any exception, including malformed
                // JSON, leaves ok false.
                ok.set("0".equals(new JSONObject(NetworkClient.exchange("1043", body)).optString("status")));
            } catch (Exception ignored) {
            }
        });
        t.start();
        try {
            // If the 15 seconds run out first, charge returns whatever ok holds at that moment.
            t.join(15000);
        } catch (InterruptedException ignored) {
        }
        return ok.get();
    }
}
