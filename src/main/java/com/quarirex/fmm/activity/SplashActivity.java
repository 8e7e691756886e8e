/*
 * Launch screen that starts DataCenterService, then after a two-second delay optionally starts an
 * auto-login with stored credentials and opens either the guide or the main screen before
 * finishing itself. Navigation follows the login call at once, without waiting for its result.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.service.DataCenterService;
import com.quarirex.utils.ConfigurationData;
import com.quarirex.utils.DesUtil;
import com.quarirex.utils.TagDefine;
import com.quarirex.utils.ToastUtils;

public class SplashActivity extends Activity {
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initStartOver();
    }

    private void initStartOver() {
        final ImageView startoverIv = (ImageView) findViewById(R.id.startover_iv);
        Intent dataCenterService = new Intent(this, DataCenterService.class);
        startService(dataCenterService);
        int delayMillis = 2000;
        // View.postDelayed runs the task on the main thread after 2000 ms.
        startoverIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 自动登录
                boolean isAutoLogin = ConfigurationData.readSpDataBoolean(getApplicationContext(),
                        "if_aouto_login", false);
                if (isAutoLogin) {
                    String account = DesUtil.getDecryptByKey(context, "account");
                    String password = DesUtil.getDecryptByKey(context, "password");
                    // A missing stored value skips auto-login silently, without the toasts login
                    // would show.
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                        login(account, password);
                    }
                }
                // The guide is shown on the first start only; its last page enters the main screen.
                boolean showGuid = ConfigurationData.readSpDataBoolean(context, TagDefine.IFSHOWGUID, true);
                // Cleared right after reading, so only the first launch routes to the guide.
                ConfigurationData.saveSpDataBoolean(context, TagDefine.IFSHOWGUID, false);
                startActivity(new Intent(context, showGuid ? GuidActivity.class : MainActivity.class));
                startoverIv.setVisibility(View.GONE);
                // Finishing takes the splash off the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
        }, delayMillis);
    }

    /**
     * With both values non-empty only the last branch runs, handing the request to NetWorkManager
     * with the application context.
     */
    private void login(String account, String password) {
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            ToastUtils.showShort(context, R.string.account_pwd_is_empty);
        } else if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(context, R.string.account_is_empty);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(context, R.string.password_is_empty);
        } else {
            NetWorkManager.getInstance().requestLogin(account, password, getApplicationContext());
        }
    }
}
