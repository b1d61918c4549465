/*
 * Shows the personal-info entries collected under a key passed in the launching intent. onCreate
 * inflates the layout and binds the views, then loadHistory fetches the list for that key from the
 * CollectKeys singleton and hands it to a HistoryAdapter on the list view. The back icon closes
 * the screen.
 */
package com.my.ggjmly.ui.peisonal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.PersonalInfo;
import com.my.ggjmly.ui.adapter.HistoryAdapter;
import com.my.ggjmly.ui.main.BaseActivity;

import java.util.List;

public class HistoryActivity extends BaseActivity {
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_history_lv)
    ListView mHistoryLv;
    String historyKey;

    HistoryAdapter adapter;
    private void loadHistory() {
        applyStatusBarFor(mRootLl);
        mTitleTv.setText("个人信息收集清单");
        // Reads the "key" string extra, which is null if the launching intent did not set it.
        historyKey =this.getIntent().getStringExtra("key");
        List<PersonalInfo> list = CollectKeys.getInstance().getList(historyKey);
        adapter = new HistoryAdapter(this);
        adapter.setData(list);
        mHistoryLv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Must follow setContentView so the views exist to look up, and precede loadHistory, which
        // uses the bound fields.
        ButterKnife.bind(this);
        loadHistory();
    }


    @OnClick(R.id.m_back_iv)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
        }
    }
}
