/*
 * Shows the profile tab: avatar, nickname, a broker badge, an update marker and menu entries whose
 * labels, icons and targets depend on whether the logged-in user is a broker. Views are bound in
 * onActivityCreated, and initUserInfo runs on every onResume and whenever the fragment is shown
 * again, so the header follows changes in login state. Account entries route through onClick,
 * which sends logged-out users to LoginActivity first; system entries route through clickListener
 * with no login check. User data is read from the host MainActivity's mAck field.
 */
package com.quarirex.fmm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarirex.fmm.App;
import com.quarirex.fmm.R;
import com.quarirex.fmm.activity.AboutActivity;
import com.quarirex.fmm.activity.AccountActivity;
import com.quarirex.fmm.activity.ClientReportMangerActivity;
import com.quarirex.fmm.activity.FeedbackActivity;
import com.quarirex.fmm.activity.LoginActivity;
import com.quarirex.fmm.activity.MainActivity;
import com.quarirex.fmm.activity.MyAttentionActivity;
import com.quarirex.fmm.activity.MySubscriptionActivity;
import com.quarirex.fmm.activity.MyTradeActivity;
import com.quarirex.fmm.activity.ReferralsClientActivity;
import com.quarirex.fmm.activity.SetPayPwdActivity;
import com.quarirex.fmm.activity.SettingActivity;
import com.quarirex.fmm.activity.TuanShopRecordsActivity;
import com.quarirex.fmm.activity.WalletActivity;
import com.quarirex.fmm.activity.WikiActivity;
import com.quarirex.fmm.entity.AppUpdateEntity;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MeFragment extends Fragment implements View.OnClickListener {
    /**
     * Host cast in onAttach; its mAck field supplies the user data used throughout.
     */
    private MainActivity activity;

    private View mView;
    private CircleImageView ivAvatar;
    private TextView tvNickName;
    private ImageView ivBrokerV;
    private ImageView ivVersion;

    private TextView tvWiki;
    private TextView tvReferral;

    /**
     * IDs routed to onClick; an entry without a matching case opens login when logged out and does
     * nothing when logged in.
     */
    private int[] clickViewIds = new int[] { R.id.account_detail_rl, R.id.referral_tv, R.id.wallet_tv, R.id.wiki_tv,
            R.id.my_attention_rl, R.id.my_subscription_rl, R.id.my_ubuy_rl, R.id.my_guess_rl, R.id.my_auction_rl,
            R.id.my_invest_rl, R.id.my_tuan_rl };

    /**
     * IDs routed to clickListener with no login check; an ID without a case there does nothing.
     */
    private int[] sysViewIds = new int[] { R.id.share_iv, R.id.setting_rl, R.id.my_kefu_rl, R.id.my_feedback_rl,
            R.id.about_rl };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_me, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each ID must exist in fragment_me; findViewById returning null would make
        // setOnClickListener throw.
        for (int id : clickViewIds) {
            mView.findViewById(id).setOnClickListener(this);
        }
        for (int id : sysViewIds) {
            mView.findViewById(id).setOnClickListener(clickListener);
        }

        ivAvatar = (CircleImageView) mView.findViewById(R.id.head_iv);
        tvNickName = (TextView) mView.findViewById(R.id.nickname_tv);

        tvWiki = (TextView) mView.findViewById(R.id.wiki_tv);
        tvReferral = (TextView) mView.findViewById(R.id.referral_tv);

        ivBrokerV = (ImageView) mView.findViewById(R.id.broker_v_iv);
        ivVersion = (ImageView) mView.findViewById(R.id.version_iv);

        // A flag of "0" shows the version marker; any other value, including null, hides it.
        String upgradeFlag = AppUpdateEntity.getInstance().flag;
        if ("0".equals(upgradeFlag)) {
            ivVersion.setVisibility(View.VISIBLE);
        } else {
            ivVersion.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Show and hide transactions do not call onResume, so the user header is refreshed here
        // when the fragment becomes visible.
        if (!hidden) {
            initUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initUserInfo();
    }

    /**
     * Fills the header and the broker-dependent entries from activity.mAck when App.isLogin is
     * set, and resets them to the logged-out defaults otherwise.
     */
    private void initUserInfo() {
        if (App.isLogin) {
            // Relies on mAck being non-null whenever App.isLogin is true.
            tvNickName.setText(activity.mAck.nickName);
            String url = activity.mAck.photoId;

            DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_head_icon)
                    .build();
            // An empty photoId shows the default head icon without a load; a failed load falls
            // back to the same icon through option.
            if (!TextUtils.isEmpty(url)) {
                BitmapCacheManager.getInstance(getActivity()).displayImage(url, ivAvatar, option);
            } else {
                ivAvatar.setImageResource(R.drawable.default_head_icon);
            }
            if (activity.mAck.userType == UserBean.USER_TYPE_BORKER) {
                String text = getString(R.string.my_trade);
                String referralText = getString(R.string.my_submit);

                ivBrokerV.setVisibility(View.VISIBLE);
                // Replaces text and icon only when the label differs, so repeated refreshes skip
                // reloading the drawable.
                if (!text.equals(tvWiki.getText().toString())) {
                    tvWiki.setText(text);
                    Drawable top = getResources().getDrawable(R.drawable.ic_my_trade);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size first; without this the icon would not appear.
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    tvWiki.setCompoundDrawables(null, top, null, null);
                }
                if (!referralText.equals(tvReferral.getText().toString())) {
                    tvReferral.setText(referralText);
                    Drawable top = getResources().getDrawable(R.drawable.ic_filling);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    tvReferral.setCompoundDrawables(null, top, null, null);
                }
            } else {
                // A logged-in non-broker gets the same entries as a logged-out user but keeps
                // their nickname and avatar.
                setDefaultBorker();
            }
        } else {
            setDefaultBorker();
            tvNickName.setText(R.string.click_login);
            ivAvatar.setImageResource(R.drawable.default_head_icon);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view in clickViewIds opens login while logged out, whichever entry was tapped.
        if (!App.isLogin) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            switch (v.getId()) {
            case R.id.account_detail_rl:// 账户信息
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;
            case R.id.referral_tv:// 推荐客户
                // The target matches the label initUserInfo set: brokers get the client report
                // screen, other users the referral screen.
                if (activity.mAck.userType == UserBean.USER_TYPE_BORKER) {
                    startActivity(new Intent(getActivity(), ClientReportMangerActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ReferralsClientActivity.class));
                }
                break;
            case R.id.wallet_tv:// 我的钱包
                // Users without a payment password are sent to set one before they can open the
                // wallet.
                if (activity.mAck.hasPayPwd) {
                    startActivity(new Intent(getActivity(), WalletActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), SetPayPwdActivity.class));
                }
                break;
            case R.id.wiki_tv:// 买卖问答
                if (activity.mAck.userType == UserBean.USER_TYPE_BORKER) {
                    startActivity(new Intent(getActivity(), MyTradeActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), WikiActivity.class));
                }
                break;
            case R.id.my_tuan_rl:// 我参与的团购
                startActivity(new Intent(getActivity(), TuanShopRecordsActivity.class));
                break;
            case R.id.my_attention_rl:// 我的关注
                startActivity(new Intent(getActivity(), MyAttentionActivity.class));
                break;

            case R.id.my_subscription_rl:// 我的订阅
                startActivity(new Intent(getActivity(), MySubscriptionActivity.class));
                break;
            default:
                break;
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.setting_rl:// 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.my_kefu_rl:// 我的客服
                // The number comes from a string resource; an empty value means
                // showTelephoneDialog shows nothing.
                String phoneNum = getString(R.string.kefu_mobile);
                showTelephoneDialog(phoneNum);
                break;
            case R.id.my_feedback_rl:// 意见反馈
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.about_rl:// 关于
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
            }
        }
    };

    private void showTelephoneDialog(final String phoneNum) {

        if (!TextUtils.isEmpty(phoneNum)) {
            // 弹出拨打电话对话框
            CommonHelper.showMsgDialog(getActivity(), phoneNum, getString(R.string.call), null,
                    new CommonHelper.OnDialogMsgClickListener() {

                        @Override
                        public void onConfirmClick(Dialog dialog) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // Hyphens are stripped before building the tel: URI, e.g. "12-34"
                            // becomes "tel:1234"; ACTION_DIAL only opens the dialer, so the user
                            // still places the call.
                            intent.setData(Uri.parse("tel:" + phoneNum.replace("-", "")));
                            startActivity(intent);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Restores the non-broker labels and icons and hides the broker badge, checking the current
     * text first as the broker branch does.
     */
    private void setDefaultBorker() {
        ivBrokerV.setVisibility(View.GONE);
        String text = getString(R.string.wiki);
        String referralText = getString(R.string.referral_user);
        if (!text.equals(tvWiki.getText().toString())) {
            tvWiki.setText(text);
            Drawable top = getResources().getDrawable(R.drawable.ic_wiki);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tvWiki.setCompoundDrawables(null, top, null, null);
        }
        if (!referralText.equals(tvReferral.getText().toString())) {
            tvReferral.setText(referralText);
            Drawable top = getResources().getDrawable(R.drawable.ic_referral_user);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tvReferral.setCompoundDrawables(null, top, null, null);
        }
    }
}
