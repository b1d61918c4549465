/*
 * Shows one anchor's details, and lets the user swipe to other anchors in the list held by
 * RealAnchorManager, play their samples and go on to MakeActivity. onCreate sets the layout, then
 * initViews reads the "id" extra, turns it into a list index, builds the pager and sample list,
 * and fills the text through updateContent. Selecting a page changes currentPosition, stops audio
 * and refreshes the intro, samples and price. Sample playback goes through AudioPlayer, with this
 * activity as its prepared and completion listener. Both "make" paths build a RealInfo from the
 * anchor at currentPosition, open MakeActivity and close this screen.
 */
package com.my.ggjmly.ui.real;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.bl.tts.RealAnchorManager;
import com.my.ggjmly.common.listener.SampleActionListener;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.common.permission.ViewPagerTransformer;
import com.my.ggjmly.ui.adapter.AnchorPagerAdapter;
import com.my.ggjmly.ui.adapter.SampleAdapter;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class RealAnchorDetailActivity extends BaseActivity implements View.OnClickListener,
        AnchorPagerAdapter.HandlerHost, ViewPager.OnPageChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    ImageView backImage;
    TextView titleText;
    ViewPager viewPager;
    TextView introText, priceText;
    ListViewForScrollView sampleListView;
    Button makeButton;

    AnchorPagerAdapter pagerAdapter;    // viewpager的适配器；
    SampleAdapter sampleAdapter;    // 试听列表的适配器；

    String anchorId;    // 声优ID
    List<AnchorDetails.AnchorsBean> anchors = new ArrayList<>();    // 主播列表，总；
    List<AnchorDetails.AnchorsBean.SampleBean> samples;    // 主播的试听列表

    /**
     * Index into anchors of the anchor on screen. It is set from the intent id at start and on
     * each page selection; updateContent and both make paths read it.
     */
    int currentPosition;    // 位置

    private void initViews() {
        anchorId = getIntent().getStringExtra("id");
        backImage = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);
        viewPager = findViewById(R.id.viewpager);
        introText = findViewById(R.id.m_intro_tv);
        priceText = findViewById(R.id.m_anchor_price_tv);
        sampleListView = findViewById(R.id.m_sample_lv);
        makeButton = findViewById(R.id.m_make_btn);

        titleText.setText("主播详情");
        backImage.setOnClickListener(this);
        makeButton.setOnClickListener(this);

        // The pager gets this same list, so a page index is also an index into anchors and into
        // the manager's list.
        anchors = RealAnchorManager.instance().getAnchors().getAnchors();    // 主播的列表
        currentPosition = RealAnchorManager.instance().getPositionById(anchorId);   // 初始位置

        pagerAdapter = new AnchorPagerAdapter(this, this);
        pagerAdapter.setAnchors(anchors);

        // Keeps up to four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new ViewPagerTransformer()); // transformer
        // The page change listener is added after this jump, so the jump fires no onPageSelected;
        // updateContent is called directly at the end of initViews instead.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(this);

        /****** 设置试听 ******/
        sampleAdapter = new SampleAdapter(this);
        sampleAdapter.setListener(new SampleActionListener() {
            @Override
            public void onPlayToggle(String url, boolean isPlay) {
                // A play request is dropped when shouldSkip returns true; a stop request stops
                // whatever AudioPlayer is playing.
                if (isPlay) {
                    if (!common.common.audio.check.PlaybackCheck.shouldSkip(url)) {
                        playSample(url);
                    }
                } else {
                    AudioPlayer.stop();
                }
            }

            @Override
            public void onMakeClick(int position) {
                // 来配音，点此页面下的配音按钮；
                Intent intent = new Intent(RealAnchorDetailActivity.this, MakeActivity.class);
                // 主播信息集
                AnchorDetails.AnchorsBean anchorBean = RealAnchorManager.instance().getAnchors().getAnchors().get(currentPosition);
                // 主播信息
                AnchorDetails.AnchorsBean.AnchorBean bean = anchorBean.getAnchor();
                // Unlike the make button, this path also carries the chosen sample: position
                // indexes the current anchor's sample list, so tapping the third row copies the
                // name and url of sample 2.
                RealInfo realInfo = new RealInfo();
                realInfo.anchorid = bean.getId();   // 主播的ID
                realInfo.anchorname = bean.getName();
                realInfo.anchorprice = bean.getPrice();
                realInfo.anchorPic = bean.getIcon();
                // 样例
                realInfo.samplename = anchorBean.getSample().get(position).getName();
                realInfo.sampleurl = anchorBean.getSample().get(position).getUrl();
                intent.putExtra("realInfo", realInfo);
                startActivity(intent);
                // Finishing removes this screen, so going back from MakeActivity does not return
                // here.
                finish();
            }
        });

        sampleListView.setAdapter(sampleAdapter);

        updateContent();
    }

    /**
     * Reads the anchor at currentPosition and fills the intro text, sample list and price.
     */
    private void updateContent() {
        introText.setText(anchors.get(currentPosition).getAnchor().getDesc());  // desc
        // Sample 样例
        samples = RealAnchorManager.instance().getAnchors().getAnchors().get(currentPosition).getSample();
        sampleAdapter.setSamples(samples);
        // Clears the selected row, so no row of the previous anchor's samples stays marked as
        // selected after a page change.
        sampleAdapter.setSelectedPosition(-1);
        sampleAdapter.notifyDataSetChanged();
        // 价格
        String price = RealAnchorManager.instance().getAnchors().getAnchors().get(currentPosition).getAnchor().getPrice();
        // The raw price string is formatted by AppUtil before display.
        priceText.setText(AppUtil.formatPrice(price));
    }

    /**
     * Callback required by the pager adapter's host interface; it does nothing here.
     */
    @Override
    public void onPagerReady() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Audio is stopped before the content changes, so a sample of the previous anchor does not
        // keep playing under the new one.
        currentPosition = position;
        AudioPlayer.stop();
        updateContent();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                RealAnchorDetailActivity.this.finish();
                break;
            // 来配音
            case R.id.m_make_btn:
                Intent intent = new Intent(this, MakeActivity.class);
                // 主播信息集
                AnchorDetails.AnchorsBean anchorBean = RealAnchorManager.instance().getAnchors().getAnchors().get(currentPosition);
                // 主播信息
                AnchorDetails.AnchorsBean.AnchorBean bean = anchorBean.getAnchor();
                // This path fills only the anchor fields; the sample name and url stay unset.
                RealInfo realInfo = new RealInfo();
                realInfo.anchorid = bean.getId();   // 主播的ID
                realInfo.anchorname = bean.getName();
                realInfo.anchorprice = bean.getPrice();
                realInfo.anchorPic = bean.getIcon();
                intent.putExtra("realInfo", realInfo);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 播放样例
     *
     * @param sampleUrl
     */
    private void playSample(String sampleUrl) {
        // The activity is passed as both listeners, so playback begins in onPrepared and is
        // stopped in onCompletion.
        AudioPlayer.play(sampleUrl, this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_anchor_detail);
        applyStatusBarFor(findViewById(R.id.m_root_ll));
        initViews();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 播放；
        AudioPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the player once a sample has played to its end.
        AudioPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback so a sample does not keep playing after the screen is destroyed.
        AudioPlayer.stop();
    }
}
