/*
 * A list dialog: setList turns each InviteInfo into one text row. onCreate binds those rows to a
 * ListView through a simple ArrayAdapter, and the ok view closes the dialog.
 */
package com.my.ggjmly.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.InviteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells a new user who invited them: one row per inviter, its name and the time.
 */
public class InviteDialog extends Dialog {
    /**
     * Rows are name and time separated by two spaces; the adapter is given this same list object.
     */
    private final List<String> rows = new ArrayList<>();

    public InviteDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
    }

    /**
     * Call this before the first show, because onCreate builds the adapter only once.
     */
    public void setList(List<InviteInfo> list) {
        rows.clear();
        for (InviteInfo info : list) {
            rows.add(info.name + "  " + info.time);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());
    }
}
