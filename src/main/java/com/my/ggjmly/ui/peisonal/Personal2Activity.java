/*
 * Shows a list of collected-data entries, with a heading, for one category picked by the integer
 * "type" extra on the launching intent. initViews reads that extra, then loadPersonalInfo fills
 * the titles array and infoList for categories 0 to 3. Both are then handed to a PersonalAdapter
 * that backs the ListView. Counts come either from Prefs values or from the sizes of CollectKeys
 * lists. The back arrow closes the screen.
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
import com.my.ggjmly.ui.adapter.PersonalAdapter;
import com.my.ggjmly.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import common.common.config.Prefs;

/**
 * description: 用户资料
 */
public class Personal2Activity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;

    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_personal_lv)
    ListView mPersonalLv;

    // 0 基本信息  1 使用记录
    int type;
    /**
     * Row labels for the chosen category, set only by loadPersonalInfo. They are written in the
     * same order as the matching PersonalInfo objects are appended to infoList. It stays null when
     * type is outside 0 to 3.
     */
    String[] titles;
    /**
     * Built once in initViews after the data is loaded. It is never rebuilt, so later changes to
     * titles or infoList are not pushed to it here.
     */
    PersonalAdapter adapter;

    /**
     * Only ever appended to. It starts empty, so an unknown type leaves the adapter with an empty
     * list.
     */
    List<PersonalInfo> infoList = new ArrayList<>();

    /**
     * The ButterKnife binding must follow setContentView, because the annotated fields are looked
     * up in the inflated layout. initViews must follow the binding, because it writes to those
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal2);
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * Picks a branch on type, sets the heading text, and fills titles and infoList with one
     * PersonalInfo per title. For example, type 3 yields ten titles and ten entries, and type 1
     * yields two of each. Nothing clears infoList first, so a second call would append the same
     * rows again.
     */
    private void loadPersonalInfo() {
        if (type == 0) {
            mNameTv.setText("用户基本信息");
            titles = new String[]{"手机号", "第三方登录账号",};
            // 获取手机号收集情况
            int phoneCollectNum = (int) Prefs.get(this, CollectKeys.SMS_LOGIN_COUNT, 0);
            PersonalInfo phoneInfo = new PersonalInfo();
            phoneInfo.objective = "使用目的：注册创建或绑定账号,完善网络身份标识";
            phoneInfo.scene = "使用场景：创建账号,客服服务";
            // The stored count is joined into the label, so a stored value of 3 shows as
            // "收集情况：3次". The default of 0 is used when the key has no value.
            phoneInfo.collectNum = "收集情况：" + phoneCollectNum + "次";
            phoneInfo.look = "userinfo_phone";
            infoList.add(phoneInfo);
            // 获取第三方登录账号的收集情况
            int thirdPartyLoginNum = (int) Prefs.get(this, CollectKeys.WEIXIN_LOGIN_COUNT, 0);
            PersonalInfo thirdPartyLoginInfo = new PersonalInfo();
            thirdPartyLoginInfo.objective = "使用目的：利用第三方账号信息注册创建账号,完善网络身份标识";
            thirdPartyLoginInfo.scene = "使用场景：第三方账号注册/登录";
            thirdPartyLoginInfo.collectNum = "收集情况：" + thirdPartyLoginNum + "次";
            thirdPartyLoginInfo.look = "userinfo_third";
            infoList.add(thirdPartyLoginInfo);
        } else if (type == 1) {
            mNameTv.setText("使用记录");
            titles = new String[]{"配音作品", "订单信息"};
            PersonalInfo yinInfo = new PersonalInfo();
            yinInfo.objective = "使用目的：语音合成服务，售后服务";
            yinInfo.scene = "使用场景：制作作品时收集使用的发音人、参数信息、文本内容、背景音乐以进行准确的语音合成；若用户制作有问题，可根据制作信息联系客服对接优化。";
            // For this category the count is a fixed zero in the text rather than a stored value.
            yinInfo.collectNum = "收集情况：0次";
            yinInfo.look = "peiyin";
            infoList.add(yinInfo);

            PersonalInfo orderInfo = new PersonalInfo();
            orderInfo.objective = "使用目的：每次提交支付时生成订单供用户查看；若订单有疑问可根据订单信息联系客服咨询确认。";
            orderInfo.scene = "使用场景：历史订单保存和展示，售后服务";
            orderInfo.collectNum = "收集情况：0次";
            orderInfo.look = "consume";
            infoList.add(orderInfo);

        } else if (type == 2) {
            mNameTv.setText("设备内容读取");
            titles = new String[]{"设备剪切板内容读取"};
            PersonalInfo clipboardInfo = new PersonalInfo();
            clipboardInfo.objective = "使用目的：配音时粘贴内容进行制作";
            clipboardInfo.scene = "使用场景：语音合成制作";
            // 历史次数
            int clipboardSize = CollectKeys.getInstance().getList(CollectKeys.CLIPBOARD_KEY).size();
            // The count is the current size of the clipboard list held by the CollectKeys
            // singleton. It is read once when the screen opens.
            clipboardInfo.collectNum = "收集情况：" + clipboardSize + "次";
            clipboardInfo.look = "history";
            // Only the entries marked "history" get a key. That key names the CollectKeys list
            // their count was taken from. The type 0 and type 1 entries leave key unset.
            clipboardInfo.key = CollectKeys.CLIPBOARD_KEY;
            infoList.add(clipboardInfo);

        } else if (type == 3) {
            mNameTv.setText("设备属性信息");
            // Ten labels, matched by position to the ten entries appended below. Adding or
            // removing a label needs the same change to the entries, or the two will no longer
            // line up.
            titles = new String[]{"硬件型号(Model)",
                    "操作系统版本",
                    "SN",
                    "OAID",
                    "AndroidID",
                    "App安装信息",
                    "分辨率",
                    "登录IP信息",
                    "运营商",
                    "系统日志"};

            PersonalInfo info = new PersonalInfo();
            info.objective = "使用目的：适配不同机型，提高软件兼容性，保障功能稳定。";
            info.scene = "使用场景：APP稳定运行";
            // Each device-attribute entry repeats the same pattern: a fixed purpose and scene, a
            // count taken from the size of one CollectKeys list, look set to "history", and key
            // set to that same list name.
            int modelSize = CollectKeys.getInstance().getList(CollectKeys.MODEL_KEY).size();
            info.collectNum = "收集情况：" + modelSize + "次";
            info.look = "history";
            info.key = CollectKeys.MODEL_KEY;
            infoList.add(info);

            PersonalInfo info1 = new PersonalInfo();
            info1.objective = "使用目的：适配不同机型，提高软件兼容性，保障功能稳定。";
            info1.scene = "使用场景：APP稳定运行";
            int osVersionSize = CollectKeys.getInstance().getList(CollectKeys.OS_VERSION_KEY).size();
            info1.collectNum = "收集情况：" + osVersionSize + "次";
            info1.look = "history";
            info1.key = CollectKeys.OS_VERSION_KEY;
            infoList.add(info1);

            PersonalInfo info2 = new PersonalInfo();
            info2.objective = "使用目的：进行安全校验，保障服务安全稳定。";
            info2.scene = "使用场景：APP安全运行";
            // Three separate security keys back three rows that share the same purpose and scene
            // text. Their counts can differ because each reads its own list.
            int securitySize = CollectKeys.getInstance().getList(CollectKeys.SECURITY_KEY_1).size();
            info2.collectNum = "收集情况：" + securitySize + "次";
            info2.look = "history";
            info2.key = CollectKeys.SECURITY_KEY_1;
            infoList.add(info2);

            PersonalInfo info3 = new PersonalInfo();
            info3.objective = "使用目的：进行安全校验，保障服务安全稳定。";
            info3.scene = "使用场景：APP安全运行";
            int securitySize2 = CollectKeys.getInstance().getList(CollectKeys.SECURITY_KEY_2).size();
            info3.collectNum = "收集情况：" + securitySize2 + "次";
            info3.look = "history";
            info3.key = CollectKeys.SECURITY_KEY_2;
            infoList.add(info3);

            PersonalInfo info4 = new PersonalInfo();
            info4.objective = "使用目的：进行安全校验，保障服务安全稳定。";
            info4.scene = "使用场景：APP安全运行";
            int securitySize3 = CollectKeys.getInstance().getList(CollectKeys.SECURITY_KEY_3).size();
            info4.collectNum = "收集情况：" + securitySize3 + "次";
            info4.look = "history";
            info4.key = CollectKeys.SECURITY_KEY_3;
            infoList.add(info4);

            PersonalInfo info5 = new PersonalInfo();
            info5.objective = "使用目的：第三方应用安装信息判断。";
            info5.scene = "使用场景：联系客服、导出作品时";
            int appInstallSize = CollectKeys.getInstance().getList(CollectKeys.APP_INSTALL_KEY).size();
            info5.collectNum = "收集情况：" + appInstallSize + "次";
            info5.look = "history";
            info5.key = CollectKeys.APP_INSTALL_KEY;
            infoList.add(info5);

            PersonalInfo info6 = new PersonalInfo();
            info6.objective = "使用目的：界面布局适配，提升视觉体验。";
            info6.scene = "使用场景：APP稳定运行";
            int layoutSize = CollectKeys.getInstance().getList(CollectKeys.LAYOUT_KEY).size();
            info6.collectNum = "收集情况：" + layoutSize + "次";
            info6.look = "history";
            info6.key = CollectKeys.LAYOUT_KEY;
            infoList.add(info6);

            PersonalInfo info7 = new PersonalInfo();
            info7.objective = "使用目的：判断账号状态，进行安全校验，数据分析。";
            info7.scene = "使用场景：APP安全运行";
            int accountStateSize = CollectKeys.getInstance().getList(CollectKeys.ACCOUNT_STATE_KEY).size();
            info7.collectNum = "收集情况：" + accountStateSize + "次";
            info7.look = "history";
            info7.key = CollectKeys.ACCOUNT_STATE_KEY;
            infoList.add(info7);

            PersonalInfo info8 = new PersonalInfo();
            info8.objective = "使用目的：判断网络状态，统计运营商分布以做产品适配，提升用户体验。";
            info8.scene = "使用场景：APP稳定运行";
            int networkSize = CollectKeys.getInstance().getList(CollectKeys.NETWORK_KEY).size();
            info8.collectNum = "收集情况：" + networkSize + "次";
            info8.look = "history";
            info8.key = CollectKeys.NETWORK_KEY;
            infoList.add(info8);

            PersonalInfo info9 = new PersonalInfo();
            info9.objective = "使用目的：分析应用运行情况，提升服务稳定性。";
            info9.scene = "使用场景：应用崩溃时";
            int crashSize = CollectKeys.getInstance().getList(CollectKeys.CRASH_KEY).size();
            info9.collectNum = "收集情况：" + crashSize + "次";
            info9.look = "history";
            info9.key = CollectKeys.CRASH_KEY;
            infoList.add(info9);
        }
    }

    /**
     * The order of steps matters here. type must be read before loadPersonalInfo runs, and
     * loadPersonalInfo must finish before setTitles and setInfoList, or the adapter would get a
     * null array and an empty list.
     */
    private void initViews() {
        mTitleTv.setText("个人信息收集清单");
        // A missing extra falls back to 0, the basic user-info category.
        type = getIntent().getIntExtra("type", 0);
        applyStatusBarFor(mRootLl);
        loadPersonalInfo();
        adapter = new PersonalAdapter(this);
        adapter.setTitles(titles);
        // The adapter type is always 2, whatever category this screen is showing. It is separate
        // from the type field above.
        adapter.setType(2);
        adapter.setInfoList(infoList);
        mPersonalLv.setAdapter(adapter);
    }

    @OnClick(R.id.m_back_iv)
    public void onViewClicked(View view) {
        // The check repeats the id already bound by @OnClick, so only the back arrow finishes the
        // activity.
        if (view.getId() == R.id.m_back_iv) {
            finish();
        }
    }
}
