/*
 * Loads the character packages with request "1063" (type "character") through AccountRequest and
 * lists each as quantity and promotion price in a single-choice list. On pay it starts a payment
 * for the checked one. The packages list and the list rows share positions, so the checked row
 * indexes straight into packages.
 */
package com.my.ggjmly.ui.usercenter;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.ChargeInfo;
import com.my.ggjmly.pay.wechat.ExportShareHelper;
import com.my.ggjmly.ui.main.BaseActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买字符: character packages for synthesis by characters (from the server, "1063" type
 * "character"), paid through WeChat pay (the order stays unpaid until WeChat reports a payment).
 */
public class CharacterActivity extends BaseActivity {
    /**
     * Filled once from the reply; row i of the list is package i.
     */
    private final List<ChargeInfo> packages = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        listView = findViewById(R.id.m_package_lv);
        findViewById(R.id.m_pay_tv).setOnClickListener(v -> pay());
        Map<String, String> params = new HashMap<>();
        params.put("type", "character");
        AccountRequest.post(this, "1063", params, new AccountRequest.Callback() {
            @Override
            public void onSuccess(JSONObject reply) {
                packages.addAll(ChargeInfo.plansOf(reply));
                List<String> rows = new ArrayList<>();
                for (ChargeInfo info : packages) {
                    rows.add(info.getQuantity() + "字    ￥" + info.getPromotionPrice());
                }
                listView.setAdapter(new ArrayAdapter<>(CharacterActivity.this,
                        android.R.layout.simple_list_item_single_choice, rows));
                // The first package is checked by default, so pay works without a tap.
                if (!rows.isEmpty()) {
                    listView.setItemChecked(0, true);
                }
            }

            @Override
            public void onFailed(String message) {
                toast(message);
            }
        });
    }

    private void pay() {
        int position = listView.getCheckedItemPosition();
        // getCheckedItemPosition gives -1 when nothing is checked, and before the reply arrives
        // packages is empty, so both cases end in the prompt.
        if (position < 0 || position >= packages.size()) {
            toast("请选择字符包");
            return;
        }
        ChargeInfo info = packages.get(position);
        // The promotion price is read as a number and passed as both price arguments, with the
        // product id as both id arguments.
        double price = Double.parseDouble(info.getPromotionPrice());
        ExportShareHelper.getInstance(this).startPay(info.getProductId(), info.getProductId(), price, price, 5, this);
    }
}
