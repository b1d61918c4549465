/*
 * A ViewPager adapter that inflates one page per anchor on demand and adds it to the container.
 * The page view itself is the pager's key, so isViewFromObject is an identity check and
 * destroyItem removes that same view. finishUpdate waits for the first update that leaves at least
 * one child in the container and then tells the host, once.
 */
package com.my.ggjmly.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.network.util.ImageLoader;

import java.util.List;

/** One card per real voice actor (picture and name); the host hears once the first cards are up. */
public class AnchorPagerAdapter extends PagerAdapter {
    /** Told when the pager has made its first pages. */
    public interface HandlerHost {
        void onPagerReady();
    }

    private final Context context;
    private final HandlerHost host;
    private List<AnchorDetails.AnchorsBean> anchors;
    /**
     * Set to true on the first notification and never reset, so replacing the anchors does not
     * notify the host again.
     */
    private boolean ready;

    public AnchorPagerAdapter(Context context, HandlerHost host) {
        this.context = context;
        this.host = host;
    }

    public void setAnchors(List<AnchorDetails.AnchorsBean> anchors) {
        this.anchors = anchors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view, so the key and the view are the same object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_anchor_page, container, false);
        AnchorDetails.AnchorsBean.AnchorBean anchor = anchors.get(position).getAnchor();
        ((TextView) page.findViewById(R.id.m_name_tv)).setText(anchor.getName());
        // The cast requires the constructor's context to be an Activity; any other context throws
        // ClassCastException here.
        ImageLoader.with((Activity) context).placeholder(R.mipmap.icon_real_anchor).load(anchor.getIcon())
                .into((ImageView) page.findViewById(R.id.m_icon_iv));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        // finishUpdate runs after every pager update, including ones with no pages yet; the child
        // count skips those, e.g. before setAnchors the count is 0.
        if (!ready && container.getChildCount() > 0) {
            ready = true;
            host.onPagerReady();
        }
    }
}
