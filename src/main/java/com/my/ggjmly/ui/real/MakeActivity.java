/*
 * Takes the real-voice order details and shows a live fee while the user types. The "realInfo"
 * extra is read in onCreate and must be present. submit checks the input and login, fills in the
 * order fields and passes the same object on, then closes this screen.
 */
package com.my.ggjmly.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.main.BaseActivity;

/**
 * Order a recording from a real voice actor (extra "realInfo": the actor and maybe a sample): the
 * user gives the text, a phone number and wishes; the price is the actor's price for every started
 * hundred characters. Submitting goes on to RealPayActivity.
 */
public class MakeActivity extends BaseActivity {
    RealInfo realInfo;
    EditText textEt, phoneEt, noteEt;
    TextView feeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        // All display code below dereferences realInfo, so a start without this extra crashes.
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        ((TextView) findViewById(R.id.m_title_tv)).setText("真人配音下单");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.m_anchor_tv)).setText(realInfo.anchorname
                + (TextUtils.isEmpty(realInfo.samplename) ? "" : "  样音：" + realInfo.samplename));
        ((TextView) findViewById(R.id.m_price_tv)).setText(AppUtil.formatPrice(realInfo.anchorprice) + "/百字");
        textEt = findViewById(R.id.m_text_et);
        phoneEt = findViewById(R.id.m_phone_et);
        noteEt = findViewById(R.id.m_note_et);
        feeTv = findViewById(R.id.m_fee_tv);
        textEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit from the trimmed length, the same count that submit
                // charges.
                feeTv.setText("合计：" + AppUtil.formatPrice(feeOf(s.toString().trim().length())));
            }
        });
        // Starts at zero before any text is typed; the watcher only fires on a change.
        feeTv.setText("合计：" + AppUtil.formatPrice("0"));
        findViewById(R.id.m_submit_tv).setOnClickListener(this::submit);
    }

    /** The actor's price for every started hundred characters. */
    String feeOf(int length) {
        // The price is a string and must parse as a number, or this throws NumberFormatException
        // on the first keystroke.
        double price = Double.parseDouble(realInfo.anchorprice);
        // Integer division rounds up to whole hundreds: 0 characters gives 0, 100 gives 1, and 150
        // gives (249)/100 = 2, so a price of 5 makes 10.0.
        return String.valueOf(price * ((length + 99) / 100));
    }

    private void submit(View view) {
        String text = textEt.getText().toString().trim();
        String phone = phoneEt.getText().toString().trim();
        // Checks run in order: text, then phone format, then login, and each failure shows a toast
        // and stops.
        if (text.isEmpty()) {
            toast("请输入配音文本");
            return;
        }
        if (!AppUtil.isPhoneNumber(phone)) {
            toast("请输入正确的手机号码");
            return;
        }
        if (!UserSession.getInstance(this).isLogin()) {
            toast("请先登录");
            // Opens login and returns; the entered text stays in the fields for another submit.
            AppUtil.openLogin(this);
            return;
        }
        realInfo.text = text;
        // Counts the trimmed text, the same value feeOf receives just below.
        realInfo.textlength = String.valueOf(text.length());
        realInfo.telephone = phone;
        realInfo.note = noteEt.getText().toString().trim();
        realInfo.fee = feeOf(text.length());
        // The order starts with status "0" before payment.
        realInfo.status = "0";
        Intent intent = new Intent(this, RealPayActivity.class);
        intent.putExtra("type", "make");
        intent.putExtra("realInfo", realInfo);
        startActivity(intent);
        // Finishing means back from the payment screen does not return to this form.
        finish();
    }
}
