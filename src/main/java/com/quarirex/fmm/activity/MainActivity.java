/*
 * Hosts the app's four main tabs and runs the app-wide background work behind them: location
 * updates, the city list, the upgrade check and the APK download. Tab changes from MainTabView go
 * through switchContent, which adds each fragment once and afterwards only hides and shows it.
 * Location fixes and download progress reach mHandler, which updates the download notification,
 * installs a verified APK and matches the located city against mCityList to set App.cityId.
 * checkUpdate fills the shared AppUpdateEntity that upgrade and the handler later read. logout is
 * the common exit for a double back press, a refused forced upgrade and an offline push.
 */
package com.quarirex.fmm.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseFragmentActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.AppUpdateEntity;
import com.quarirex.fmm.entity.CityBean;
import com.quarirex.fmm.entity.LocationInfo;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.fmm.fragment.CommunityFragment;
import com.quarirex.fmm.fragment.FinanceFragment;
import com.quarirex.fmm.fragment.HomeFragment;
import com.quarirex.fmm.fragment.MeFragment;
import com.quarirex.fmm.mediautils.DownladManager;
import com.quarirex.fmm.mediautils.MediaUitl;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.FileUtils;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.UserTempData;
import com.quarirex.view.MainTabView;
import com.quarirex.view.MainTabView.MainTabType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements MainTabView.OnTabChangeListener {

	private MainTabView tabView;

	private FragmentManager mFragmentManager;

	private HomeFragment mHomeFragment;

	private FinanceFragment mFinanceFragment;

	private CommunityFragment mCommunityFragment;

	private MeFragment mMeFragment;

	/**
	 * Fragment currently visible in content_frame; null until the first switchContent call adds
	 * one.
	 */
	private Fragment mContent;

	private App mApp;

	public UserBean mAck;

	/**
	 * One notification id is shared by notify and cancel, so each progress update replaces the
	 * same entry instead of stacking new ones.
	 */
	private static final int ID_UPDATE = 6001;
	NotificationManager mDownloadNM;
	Notification mDownloadNotification;

	/**
	 * Time of the last back press that did not log out; it starts at 0, so the first press is
	 * always treated as a new one.
	 */
	private long oldMillis;

	/**
	 * Last reported coordinates, written only by the location branch of mHandler; they stay 0
	 * until the first fix.
	 */
	public double mLat = 0;
	public double mLon = 0;
	public String mCity;
	public String mAddress;

	/**
	 * Lets the home fragment receive a located city name once, on the first fix that carries a
	 * non-empty city.
	 */
	private boolean isInitCity = true;

	private boolean isFirstLocation = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mAck = UserBean.getInstance();
		mFragmentManager = getSupportFragmentManager();
		mHomeFragment = new HomeFragment();
		mFinanceFragment = new FinanceFragment();
		mCommunityFragment = new CommunityFragment();
		mMeFragment = new MeFragment();

		mApp = (App) getApplication();
		// The handler is registered before location starts so the first fix is not lost; onDestroy
		// unregisters the same instance.
		mApp.regestMyLocationListenerHandler(mHandler);
		mApp.startLocation(true);

		tabView = (MainTabView) findViewById(R.id.main_tab);
		tabView.setOnTabChangeListener(this);
		tabView.selectCurTab(MainTabType.HOME);
		// These requests run asynchronously, so location fixes can arrive before the city list is
		// filled.
		getCityList();
		getAppModeList();
		checkUpdate();
		initReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location runs only while the activity is in the foreground; onPause stops it again.
		mApp.startLocation(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mApp.stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initReceiver in onCreate; the receiver exists only between those two calls.
		unregisterReceiver(mMainReceiver);
		mApp.unRegestMyLocationListenerHandler(mHandler);
	}

	private void getAppModeList() {
		NetWorkManager.getInstance().getAppModelList(-1, 1, 0, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				// Only a non-zero retCode is acted on, shown as a toast; a missing retCode counts
				// as -1, and the rest of the payload is ignored.
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						int retCode = jo.optInt("retCode", -1);
						String message = jo.optString("message");
						if (retCode != 0) {
							ToastUtils.showLong(context, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private List<CityBean> mCityList = new ArrayList<CityBean>();
	private Gson gson = new Gson();

	private void getCityList() {
		NetWorkManager.getInstance().getCitys(1, 10000, null, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						// A missing "data" key throws JSONException, which is caught, so the
						// previous list is kept.
						List<CityBean> tempList = gson.fromJson(jo.getString("data"), new TypeToken<List<CityBean>>() {
						}.getType());
						// An empty or absent result leaves mCityList unchanged rather than
						// clearing it.
						if (tempList != null && tempList.size() > 0) {
							mCityList.clear();
							mCityList.addAll(tempList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onTabChange(MainTabType type) {
		switch (type) {
		case HOME:
			switchContent(mContent, mHomeFragment);
			break;
		case FINANCE:
			switchContent(mContent, mFinanceFragment);
			break;
		case COMMUNITY:
			switchContent(mContent, mCommunityFragment);
			break;
		case ME:
			switchContent(mContent, mMeFragment);
			break;
		}
	}

	public void switchContent(Fragment from, Fragment to) {
		// Picking the tab that is already shown does nothing. Fragments stay added and are only
		// hidden, so each keeps its views and state across tab switches.
		if (mContent != to) {
			if (from != null) {
				mContent = to;
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				if (!to.isAdded()) { // 先判断是否被add过
					transaction.hide(from).add(R.id.content_frame, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
				} else {
					transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
				}
			} else {
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.add(R.id.content_frame, to).commit();
				mContent = to;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long nowMillis = System.currentTimeMillis();
			// Example: a press at t followed by one at t+2500 ms logs out; a second press at
			// t+3500 ms only resets the timer and shows the toast again.
			if (nowMillis - oldMillis <= 3 * 1000) {
				logout();
				return true;
			} else {
				oldMillis = nowMillis;
				ToastUtils.showLong(this, R.string.exit_try_again);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message codes for mHandler; they share a switch with App.MSG_LOCATION, so their values must
	 * stay distinct from it.
	 */
	private static final int TYPE_UPDATE_ING = 1;
	private static final int TYPE_UPDATE_SUCCESS = 2;
	private static final int TYPE_UPDATE_FAILURE = 3;
	private static final int TYPE_SKIP_PAGE = 4;

	/**
	 * Created in a field initializer on the main thread, so download callbacks from DownladManager
	 * reach the notification and the install intent through the main looper.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_UPDATE_ING:
				// Draws into the notification built by showNotification; the bar's maximum is 100.
				int progress = (Integer) msg.obj;
				mDownloadNotification.contentView.setProgressBar(R.id.progress, 100, progress, false);
				mDownloadNotification.contentView.setTextViewText(R.id.tv_progress, new StringBuilder().append(progress).append("%").toString());
				mDownloadNM.notify(ID_UPDATE, mDownloadNotification);
				break;
			case TYPE_UPDATE_SUCCESS:
				if (mDownloadNM != null) {
					mDownloadNM.cancel(ID_UPDATE);
				}
				// The install intent starts only when the file at the download path passes
				// verifyApkAvailability and carries this app's package name and signatures.
				// Otherwise the FMM_apk_unfull broadcast is sent.
				if (ContextUtil.verifyApkAvailability(context, MediaUitl.getNetworkDownloadPath(context, AppUpdateEntity.getInstance().packPath))
						&& isSignedAsThisApp(MediaUitl.getNetworkDownloadPath(context, AppUpdateEntity.getInstance().packPath))) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						File file = new File(MediaUitl.getNetworkDownloadPath(context, AppUpdateEntity.getInstance().packPath));
						Log.i(TAG, "apk_file:" + file.getAbsolutePath());
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					sendBroadcast(new Intent("FMM_apk_unfull"));
				}
				break;
			case TYPE_UPDATE_FAILURE:
				if (mDownloadNM != null) {
					mDownloadNM.cancel(ID_UPDATE);
				}
				ToastUtils.showLong(context, R.string.download_fail);
				if (!ContextUtil.isNetworkConnected(context)) {
					ToastUtils.showLong(context, R.string.network_connection_is_broken);
				}
				break;
			case TYPE_SKIP_PAGE:
				// Opened from the home tab, so the picked city reaches its onActivityResult (request 1).
				mHomeFragment.startActivityForResult(new Intent(context, CityListActivity.class), 1);
				break;
			case App.MSG_LOCATION:
				LocationInfo info = (LocationInfo) msg.obj;
				mLat = info.lat;
				mLon = info.lon;
				mCity = info.city;
				mAddress = info.addr;
				App.curLocCity = mCity;
				// Matching works only once getCityList has filled mCityList. App.cityId is set
				// only while it is empty, so a later matching entry does not replace a city
				// already chosen.
				Iterator<CityBean> cityIterator = mCityList.iterator();
				while (cityIterator.hasNext()) {
					CityBean city = cityIterator.next();
					if (city.cityName.equals(mCity)) {
						if (TextUtils.isEmpty(App.cityId)) {
							App.cityId = city.id;
							mHomeFragment.initData();
							System.out.println("MainActivity mHandler");
						}
					}
				}
				if (mHomeFragment != null && !TextUtils.isEmpty(mCity) && isInitCity) {
					mHomeFragment.setCurCity(mCity);
					isInitCity = false;
				}
				// If the first result has no city, the city picker opens after five seconds.
				// isFirstLocation makes sure this is scheduled at most once, and a first result
				// that has a city prevents it from ever being scheduled.
				if (TextUtils.isEmpty(mCity)) {
					if (isFirstLocation) {
						mHandler.sendEmptyMessageDelayed(TYPE_SKIP_PAGE, 5000);
						isFirstLocation = false;
					}
				} else {
					isFirstLocation = false;
				}
				break;
			}
		}
	};

	/**
	 * Checks that the archive has this app's package name and the same signature array as the
	 * installed app. Order matters, since Arrays.equals compares the arrays element by element. An
	 * unreadable archive, or one with no signatures, gives false.
	 */
	private boolean isSignedAsThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void checkUpdate() {
		String versonName = ContextUtil.getAppVersionName(this);
		if (!TextUtils.isEmpty(versonName)) {
			// The dots are stripped and the digits are padded or cut to four characters. For
			// example, "1.2.3" becomes "1230" and "12.3.45" becomes "1234". An empty or null name
			// skips this step and is used as it stands.
			versonName = versonName.replace(".", "");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				if (i < versonName.length()) {
					sb.append(versonName.charAt(i));
				} else {
					sb.append("0");
				}
			}
			versonName = sb.toString();
		}
		String verson = "[{\"packType\":\"138\",\"version\":\"" + versonName + "\"}]";
		NetWorkManager.getInstance().checkUpgrade(ContextUtil.getIMEI(context), verson, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				// Stays "0" unless a valid update entry sets it, so the forced dialog appears only
				// when the server marks the update as forced.
				String isForced = "0";
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						if (jo != null) {
							String retCode = jo.getString("retCode");
							if ("0".equals(retCode)) {
								JSONArray array = jo.getJSONArray("data");
								if (array != null && array.length() > 0) {
									AppUpdateEntity update = AppUpdateEntity.getInstance();
									jo = array.getJSONObject(0);
									// A missing flag defaults to "1", so AppUpdateEntity is filled
									// only when the first entry explicitly reports flag "0".
									String flag = jo.optString("flag", "1");
									if ("0".equals(flag)) {
										update.flag = flag;
										jo = jo.getJSONObject("info");
										update.fileName = jo.optString("fileName");
										update.verson = jo.optString("version");
										update.packPath = jo.optString("packPath");
										update.versionDesc = jo.optString("versionDesc");
										isForced = jo.optString("isforced", "0");
										// An earlier download is deleted when its package info
										// cannot be read, or when its version code is below the
										// running app's. For example, cached 5 with running 7 is
										// deleted, while cached 8 is kept.
										PackageInfo apkInfo = ContextUtil.getApkInfo(context, update.packPath);
										if (apkInfo != null) {
											int curApkVersonCode = apkInfo.versionCode;
											if (curApkVersonCode < ContextUtil.getAppVersionCode(context)) {
												FileUtils.getInstance().delFile(MediaUitl.getNetworkDownloadPath(context, update.packPath));
											}
										} else {
											FileUtils.getInstance().delFile(MediaUitl.getNetworkDownloadPath(context, update.packPath));
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if ("1".equals(isForced)) {
					showForceUpgradeDialog();
				}
			}
		});
	}

	private void showForceUpgradeDialog() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
		((TextView) dialogView.findViewById(R.id.dialog_msg)).setText(R.string.must_upgrade_msg);
		Button btnConfirm = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
		Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
		// The key listener swallows the first back press and setCancelable(false) blocks
		// dismissal, so the user can only upgrade or log out.
		final AlertDialog upgradeDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		}).setCancelable(false).create();
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download starts before the dialog closes. Declining logs the user out
				// instead.
				upgrade();
				upgradeDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
				upgradeDialog.dismiss();
			}
		});
		upgradeDialog.show();
	}

	private MainReceiver mMainReceiver;

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("FMM_action_upgrade");
		filter.addAction("FMM_action_push_msg");
		mMainReceiver = new MainReceiver();
		registerReceiver(mMainReceiver, filter);
	}

	class MainReceiver extends BroadcastReceiver {
		/**
		 * Registered at runtime in initReceiver, so it receives these two actions only while the
		 * activity exists.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The upgrade action starts the same download as the forced dialog, using the packPath
			// that checkUpdate stored.
			if ("FMM_action_upgrade".equals(action)) {
				upgrade();
			} else if ("FMM_action_push_msg".equals(action)) {
				// The account went offline: the pushed content is shown and the user is logged out.
				ToastUtils.showLong(context, intent.getStringExtra("content"));
				logout();
			}
		}
	}

	public void upgrade() {
		final AppUpdateEntity update = AppUpdateEntity.getInstance();
		// Every callback posts to mHandler instead of touching the notification directly. packPath
		// must already hold checkUpdate's value.
		DownladManager.getInstance(MainActivity.this).downloadFile(update.packPath, 3, new DownladManager.VideoCacheManagerDownLoadListener() {

			int lastProgress = -1;

			@Override
			public void onDownLoadSucceed() {
				Log.i(TAG, "onDownLoadSucceed");
				// The success message is handled three seconds after success is reported.
				mHandler.sendEmptyMessageDelayed(TYPE_UPDATE_SUCCESS, 3000);
			}

			@Override
			public void onDownLoadFailure() {
				Log.i(TAG, "onDownLoadFailure");
				mHandler.sendEmptyMessage(TYPE_UPDATE_FAILURE);
				if (!TextUtils.isEmpty(update.packPath)) {
					File file = new File(MediaUitl.getNetworkDownloadPath(context, update.packPath));
					if (file != null && file.exists()) {
						// The partial file is removed, so the next check in checkUpdate or upgrade
						// does not see a leftover download.
						file.delete();
					}
				}
			}

			@Override
			public void onDonwLoading(int progress) {
				Log.i(TAG, "progress:" + progress);
				// Skips repeats and values over 99. For example, 42, 42, 43 posts two updates, and
				// 100 is never posted because the success path cancels the notification.
				if (progress <= 99 && progress != lastProgress) {
					Message msg = mHandler.obtainMessage();
					msg.what = TYPE_UPDATE_ING;
					msg.obj = progress;
					mHandler.sendMessage(msg);
					lastProgress = progress;
				}
			}

		});
		File file = new File(MediaUitl.getNetworkDownloadPath(context, AppUpdateEntity.getInstance().packPath));
		// The progress notification is created only when no file exists yet at the download path.
		if (!file.exists()) {
			showNotification();
		}
	}

	private void showNotification() {
		mDownloadNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mDownloadNotification = new Notification();
		mDownloadNotification.icon = R.drawable.ic_logo;
		// Legacy Notification fields with a custom RemoteViews layout. The TYPE_UPDATE_ING branch
		// later updates this same contentView.
		mDownloadNotification.tickerText = getString(R.string.app_name, getString(R.string.downloading));
		mDownloadNotification.when = System.currentTimeMillis();
		mDownloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.layout_update_notification);
		mDownloadNotification.contentView.setTextViewText(R.id.tv_title, getString(R.string.download_app_title, getString(R.string.app_name)));
		mDownloadNotification.contentView.setProgressBar(R.id.progress, 100, 0, false);
		mDownloadNotification.contentView.setTextViewText(R.id.tv_progress, "0%");
		mDownloadNM.notify(ID_UPDATE, mDownloadNotification);
	}

	public void logout() {
		// Clears the notification and the stored user data first, then asks the server to log out.
		// The finish-all broadcast is sent before this activity finishes itself.
		hideNotification();
		UserTempData.clearValue(context);
		NetWorkManager.getInstance().requestLoginOut(this);
		sendBroadcast(new Intent("FMM_action_finish_all_activity"));
		finish();
	}

}
