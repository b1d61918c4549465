/*
 * Reads the star rating and, when at least one star is chosen, sends it as "score" with request
 * "1061". The page closes on success and stays, showing the server's message, on failure.
 */
package com.my.ggjmly.ui.usercenter;

import android.os.Bundle;
import android.widget.RatingBar;

import com.my.ggjmly.R;
import com.my.ggjmly.ui.main.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 给我们评分: 1-5 stars, sent to the server ("1061"). */
public class EvaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eva);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        final RatingBar ratingBar = findViewById(R.id.m_rating_rb);
        findViewById(R.id.m_submit_tv).setOnClickListener(v -> {
            // The cast drops any fraction: 3.5 stars is sent as 3, and 0.5 becomes 0, which is
            // refused below.
            int stars = (int) ratingBar.getRating();
            if (stars < 1) {
                toast("请选择评分");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("score", String.valueOf(stars));
            AccountRequest.post(this, "1061", params, new AccountRequest.Callback() {
                @Override
                public void onSuccess(JSONObject reply) {
                    toast("感谢您的评分");
                    finish();
                }

                @Override
                public void onFailed(String message) {
                    toast(message);
                }
            });
        });
    }
}
