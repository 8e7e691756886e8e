/*
 * Settings screen that reads the update state once in onCreate from the shared AppUpdateEntity
 * instance, where flag "0" means a newer version exists, and splits its description into lines for
 * a list adapter. onResume shows or hides the push and logout rows from App.isLogin each time the
 * screen returns. Tapping the version row runs checkUpgrade, which can pass through a non-Wi-Fi
 * warning dialog and then a description dialog before the "FMM_action_upgrade" broadcast is sent.
 */
package com.quarirex.fmm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.AppUpdateEntity;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends BaseActivity implements OnClickListener {

    private View mPushSwitchLayout;
    private View mLogoutLayout;
    private TextView tvVersion;
    /**
     * Copy of AppUpdateEntity.flag taken in onCreate; checkUpgrade compares against this copy, so
     * a flag changed later is not seen until the activity is created again.
     */
    private String upgradeFlag;
    private ImageView ivVersion;
    /**
     * Filled only when flag is "0" and a description exists, in the same step that builds adapter,
     * so a non-empty list means adapter is set.
     */
    private List<String> contentList = new ArrayList<String>();
    private CommonAdapter<String> adapter;
    /**
     * Starts true; upgrade shows the description dialog only while this is true and contentList
     * has lines.
     */
    private boolean isFirstShow = true;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // 标题
        initTitleBar(R.string.setting);

        // 在线推送
        mPushSwitchLayout = findViewById(R.id.push_switch_ll);

        // 退出登录
        mLogoutLayout = findViewById(R.id.logout_ll);
        findViewById(R.id.logout_rl).setOnClickListener(this);

        // 版本更新
        findViewById(R.id.version_upgrade_rl).setOnClickListener(this);
        tvVersion = (TextView) findViewById(R.id.version_tv);

        // 版本更新标记
        ivVersion = (ImageView) findViewById(R.id.version_iv);

        upgradeFlag = AppUpdateEntity.getInstance().flag;

        if ( "0".equals(upgradeFlag)) {
            // 版本更新描述
            String versionDesc = AppUpdateEntity.getInstance().versionDesc;
            if ( !TextUtils.isEmpty(versionDesc)) {
                // Splitting "<p>A</p><p>B</p>" on the closing tag gives "<p>A" and "<p>B";
                // String.split drops the trailing empty piece, and the opening tags stay in each
                // line as shown text.
                String[] desc = versionDesc.split("</p>");
                if ( desc != null && desc.length > 0 ) {
                    contentList.clear();
                    contentList.addAll(Arrays.asList(desc));
                    initAdapter();
                }
            }

            ivVersion.setVisibility(View.VISIBLE);
            tvVersion.setText(R.string.find_new_verson);
        } else {
            ivVersion.setVisibility(View.GONE);
            tvVersion.setText(R.string.dont_have_upgrade);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a login state changed while this screen was in the background
        // shows when it returns.
        if ( App.isLogin ) {
            mPushSwitchLayout.setVisibility(View.VISIBLE);
            mLogoutLayout.setVisibility(View.VISIBLE);
        } else {
            mPushSwitchLayout.setVisibility(View.GONE);
            mLogoutLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.version_upgrade_rl:
                checkUpgrade();
                break;
            case R.id.logout_rl:
                logout();
                break;
        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<String>(context, contentList, R.layout.item_upgrade_text) {
            @Override
            public void convert( ViewHolder holder, String item ) {
                holder.setTextView(R.id.content_tv, item);
            }
        };
    }

    /**
     * Goes on only when flag is "0"; on Wi-Fi it calls upgrade directly, otherwise the warning
     * dialog's OK button calls upgrade after closing itself.
     */
    private void checkUpgrade() {
        if ( "0".equals(upgradeFlag) ) { // 需要升级
            if ( ContextUtil.isWifiConnected(context) ) {
                upgrade();
            } else {
                showUnWifiUpgradeDialog();
            }
        } else {
            ToastUtils.showLong(context, R.string.dont_have_upgrade);
        }
    }

    /**
     * With description lines the dialog's Confirm button sends the broadcast; without them it is
     * sent at once, and this activity does not wait for any reply.
     */
    private void upgrade() {
        if ( contentList.size() > 0 && isFirstShow ) {
            // 有更新描述时先显示升级内容
            showUpgradeDialog();
        } else {
            sendBroadcast(new Intent("FMM_action_upgrade"));
        }
    }

    /**
     * Only reached from upgrade with a non-empty contentList, so initAdapter has run and adapter
     * is non-null; the list is sized before the dialog is built.
     */
    private void showUpgradeDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_content, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.upgrade_lv);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
        listView.setAdapter(adapter);
        setListViewHeight(listView, 600);
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).create();
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v ) {
                sendBroadcast(new Intent("FMM_action_upgrade"));
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 按所有子项的总高度设置listview高度，高度不能超过listViewMaxHeight
     */
    public void setListViewHeight( ListView listView, int listViewMaxHeight ) {
        ListAdapter listAdapter = listView.getAdapter();
        if ( listAdapter != null ) {
            int totalheight = 0;
            for ( int i = 0; i < listAdapter.getCount(); i++ ) {
                View itemView = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each freshly inflated row reports its
                // natural height rather than one limited by the list.
                itemView.measure(0, 0);
                totalheight += itemView.getMeasuredHeight();
            }
            // n rows have n - 1 dividers. Example: three rows of 150 px with a 2 px divider give
            // 450 + 4 = 454, under the 600 cap; five such rows give 758 and are cut to 600.
            totalheight += (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            if ( totalheight >= listViewMaxHeight ) {
                totalheight = listViewMaxHeight;
            }
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = totalheight;
            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(10, 10, 10, 10);
            listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * OK dismisses this warning first and then calls upgrade, which may open the description
     * dialog next; Cancel drops the upgrade.
     */
    private void showUnWifiUpgradeDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        ((TextView) dialogView.findViewById(R.id.dialog_msg)).setText(R.string.un_wifi_download_hint);
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).create();
        dialogView.findViewById(R.id.dialog_ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.dismiss();
                upgrade();
            }
        });
        dialogView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
