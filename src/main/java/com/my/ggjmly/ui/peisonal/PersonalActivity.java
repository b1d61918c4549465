/*
 * Lists the four categories of collected personal information and opens Personal2Activity for the
 * tapped row, passing its position as the "type" extra.
 */
package com.my.ggjmly.ui.peisonal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.my.ggjmly.R;
import com.my.ggjmly.ui.adapter.PersonalAdapter;
import com.my.ggjmly.ui.main.BaseActivity;

/**
 * 个人信息收集清单: the four categories; a row opens Personal2Activity with its "type".
 */
public class PersonalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        PersonalAdapter adapter = new PersonalAdapter(this);
        // The array order sets the type values: basic info is 0, usage records 1, device content 2
        // and device properties 3.
        adapter.setTitles(new String[]{"用户基本信息", "使用记录", "设备内容读取", "设备属性信息"});
        // The adapter is put in mode 1 here; this is the only value this screen sets.
        adapter.setType(1);
        ListView listView = findViewById(R.id.m_personal_lv);
        listView.setAdapter(adapter);
        // Passes the row position directly, so reordering the titles changes which list
        // Personal2Activity shows.
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, Personal2Activity.class).putExtra("type", position)));
    }
}
