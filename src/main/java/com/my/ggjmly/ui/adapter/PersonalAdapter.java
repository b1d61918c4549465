/*
 * Shows one row per title, so the row count comes from titles alone; infoList adds detail only to
 * rows when type is 2. A row with matching info shows its objective, scene and collect count, and
 * its look link opens HistoryActivity with the info key or UserInfoActivity, depending on look.
 * Every other row hides the detail, and its look link opens Personal2Activity with the row
 * position as the "type" extra. The setters neither notify nor redraw, so they must be called
 * before the list is bound or be followed by a refresh.
 */
package com.my.ggjmly.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.PersonalInfo;
import com.my.ggjmly.ui.peisonal.HistoryActivity;
import com.my.ggjmly.ui.peisonal.Personal2Activity;
import com.my.ggjmly.ui.usercenter.UserInfoActivity;

import java.util.List;

/**
 * Rows of the personal-information list. Type 1: the categories (PersonalActivity), a tap opens
 * Personal2Activity on that category. Type 2: one collected item with purpose, scene and count; its
 * "查看" opens what the item's {@code look} names (the history list, the user info); the usage
 * records ("peiyin", "consume") have nothing to open here.
 */
public class PersonalAdapter extends BaseAdapter {
    Context context;
    String[] titles;
    int type;
    List<PersonalInfo> infoList;

    public PersonalAdapter(Context context) {
        this.context = context;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInfoList(List<PersonalInfo> infoList) {
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_personal, parent, false);
        }
        ((TextView) view.findViewById(R.id.m_title_tv)).setText(titles[position]);
        TextView objectiveTv = view.findViewById(R.id.m_objective_tv);
        TextView sceneTv = view.findViewById(R.id.m_scene_tv);
        TextView collectTv = view.findViewById(R.id.m_collect_tv);
        TextView lookTv = view.findViewById(R.id.m_look_tv);
        // Info is used only when type is 2 and the list reaches this position. For example, three
        // titles with two infos give the third row no detail, and that row falls back to the
        // Personal2Activity link.
        final PersonalInfo info = type == 2 && infoList != null && position < infoList.size() ? infoList.get(position) : null;
        // The three detail views are shown or hidden on every bind, so a recycled row never keeps
        // another row's detail.
        int detail = info == null ? View.GONE : View.VISIBLE;
        objectiveTv.setVisibility(detail);
        sceneTv.setVisibility(detail);
        collectTv.setVisibility(detail);
        if (info != null) {
            objectiveTv.setText(info.objective);
            sceneTv.setText(info.scene);
            collectTv.setText(info.collectNum);
            // Other look values hide the link but still get a listener, and look() does nothing
            // for them.
            lookTv.setVisibility(isLookable(info) ? View.VISIBLE : View.GONE);
            lookTv.setOnClickListener(v -> look(info));
        } else {
            lookTv.setVisibility(View.VISIBLE);
            // The extra is the row position, so row 0 opens Personal2Activity with type 0.
            lookTv.setOnClickListener(v -> context.startActivity(new Intent(context, Personal2Activity.class).putExtra("type", position)));
        }
        return view;
    }

    private static boolean isLookable(PersonalInfo info) {
        // Only these three values can be opened; any other value, including null, hides the link.
        return "history".equals(info.look) || "userinfo_phone".equals(info.look) || "userinfo_third".equals(info.look);
    }

    private void look(PersonalInfo info) {
        if ("history".equals(info.look)) {
            context.startActivity(new Intent(context, HistoryActivity.class).putExtra("key", info.key));
        } else if (isLookable(info)) {
            context.startActivity(new Intent(context, UserInfoActivity.class));
        }
    }
}
