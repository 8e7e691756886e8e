/*
 * Shows and edits the user's avatar, nickname and broker application status, writing each change
 * into mAck and to the server. An avatar change runs from choicePic through the camera or gallery
 * result in onActivityResult to setHeadIcon, which previews the picture, compresses it and hands
 * it to changeFace. The upload reply's URL then goes to saveUserInfo. A nickname returned by
 * UpdateNicknameActivity goes straight to saveUserInfo. initBrokerStatus keeps the broker status
 * in mCurStatus, and onClick reads it to decide whether the application screen may open.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.Constant;
import com.quarirex.utils.FileUtils;
import com.quarirex.utils.PathUtil;
import com.quarirex.utils.PictureUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.phone.datacenter.aidl.HttpParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 个人信息设置主页 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	/** 用户信息：头像 */
	private static final int FLAG_HEAD = 5;
	/**
	 * Flag for saveUserInfo marking a nickname change, which is copied into mAck.nickName before
	 * the request is sent.
	 */
	private static final int FLAG_NAME = 1;

	/** 设置昵称：1001 */
	private static final int REQUEST_CODE_NICKNAME = 1001;
	/**
	 * Result of the broker application screen; a RESULT_OK return sets mAck.userType to
	 * USER_TYPE_COMMON.
	 */
	private static final int REQUEST_CODE_BROKER = 1002;
	/** 经纪人状态：0未申请过，1 审核中，2审核通过 ，3 审核未通过 */
	private static final int STATUS_UNAPPLY = 0;
	/**
	 * These values are matched against the status field of the server reply read in initData.
	 */
	private static final int STATUS_APPLYING = 1;
	private static final int STATUS_APPLYED = 2;
	private static final int STATUS_APPLY_FAIL = 3;

	/** 头像 */
	private CircleImageView ivAvatar;
	/** 昵称 */
	private TextView tvNickname;
	/** 经纪人状态：1 审核中，2审核通过，3 审核未通过，0未申请过 */
	private int mCurStatus = -1;
	/**
	 * Server URL of the uploaded avatar, taken from the url field of the upload reply.
	 */
	private String mUserHeadIconPath;
	/**
	 * Local picture path: first the camera target built in choicePic, then replaced in setHeadIcon
	 * by the file actually shot or picked.
	 */
	private String mHeadIconPath;
	/**
	 * Broker status label, which is also the click target that opens the application screen.
	 */
	private TextView tvBroker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initTitleBar(R.string.edit_user_info);

		ivAvatar = (CircleImageView) findViewById(R.id.avatar_iv);
		tvNickname = (TextView) findViewById(R.id.nickname_tv);
		Button btnSet = (Button) findViewById(R.id.right_btn);
		btnSet.setBackgroundResource(R.drawable.my_setting);
		btnSet.setVisibility(View.VISIBLE);
		btnSet.setOnClickListener(this);

		findViewById(R.id.account_avatar_rl).setOnClickListener(this);
		findViewById(R.id.account_name_rl).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		tvBroker = (TextView) findViewById(R.id.broker_tv);
		tvBroker.setOnClickListener(this);

		// An empty photoId shows the default icon at once, and a URL that fails to load falls back
		// to the same icon through showImageOnFail.
		String url = mAck.photoId;
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_head_icon).build();
		if (!TextUtils.isEmpty(url)) {
			BitmapCacheManager.getInstance(context).displayImage(url, ivAvatar,
					option);
		} else {
			ivAvatar.setImageResource(R.drawable.default_head_icon);
		}
		tvNickname.setText(mAck.nickName);

		// A broker is shown straight as approved without a query; any other user shows
		// STATUS_UNAPPLY first and is then replaced by the server's status.
		if (mAck.userType == UserBean.USER_TYPE_BORKER) {
			initBrokerStatus(STATUS_APPLYED);
		} else {
			initBrokerStatus(STATUS_UNAPPLY);
			initData();
		}
	}

	/**
	 * Fetches the broker application record for mAck.userId, and on retCode "0" passes data.status
	 * to initBrokerStatus. A null reply or a parse error leaves the STATUS_UNAPPLY label that
	 * onCreate set, and a non-zero retCode only shows the server message.
	 */
	private void initData() {
		CommonHelper.showProgress(this, R.string.isLoading);
		NetWorkManager.getInstance().queryApplyAgentDetail(mAck.userId,
				new NetResult() {

					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						CommonHelper.closeProgress();
						if (data != null) {
							try {
								JSONObject jo = new JSONObject(new String(data));
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								if ("0".equals(retCode)) {
									jo = jo.getJSONObject("data");
									// optInt returns 0 when status is missing, so such a reply
									// shows as STATUS_UNAPPLY.
									initBrokerStatus(jo.optInt("status"));
								} else {
									ToastUtils.showLong(context, message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_avatar_rl:
			choicePic();
			break;
		case R.id.account_name_rl:
			Intent intent = new Intent(context,
					UpdateNicknameActivity.class);
			// The current label text is passed so the editor can start from it, and the edited
			// value comes back under the same "nickname" extra.
			intent.putExtra("nickname", tvNickname.getText().toString());
			startActivityForResult(intent, REQUEST_CODE_NICKNAME);
			break;
		case R.id.confirm_btn:
			finish();
			break;
		case R.id.broker_tv:
			// Only a user who never applied or was rejected can open the application. While
			// initData is still pending mCurStatus is already STATUS_UNAPPLY, so a tap then also
			// opens it.
			if(mCurStatus == STATUS_UNAPPLY || mCurStatus == STATUS_APPLY_FAIL){
				startActivityForResult(new Intent(context,BrokerApplyActivity.class), REQUEST_CODE_BROKER);
			}
			break;
		case R.id.right_btn:
			startActivity(new Intent(context, AccountSetActivity.class));
			break;
		}
	}

	private void choicePic() {

		// Builds a unique camera target from the current millisecond time, for example <image
		// cache path>123456.jpg.
		StringBuffer sb = new StringBuffer(PathUtil.getImageCachePath(this));
		sb.append(System.currentTimeMillis());
		sb.append(".jpg");
		mHeadIconPath = sb.toString();

		if (mHeadIconPath == null || mHeadIconPath.length() <= 0) {
			return;
		}
		// The path stays in mHeadIconPath so the camera branch of onActivityResult can find the
		// shot file.
		CommonHelper.selectPictureDialog(this,null,mHeadIconPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch reads the file at mHeadIconPath rather than the result Intent, and a
		// cancelled shot deletes that prepared file.
		if(requestCode == Constant.REQUEST_CODE_CAMERA) {
			if(resultCode == RESULT_OK) {
				try {

					File cameraFile = new File(mHeadIconPath);
					if (cameraFile != null && cameraFile.exists()) {
						setHeadIcon(cameraFile.getAbsolutePath());
					}
				} catch (Exception e) {
					ToastUtils.showLong(context, R.string.photo_get_fail);
					e.printStackTrace();
				}
			} else {
				PictureUtil.deleteTempFile(mHeadIconPath);
			}

		} else if(requestCode == Constant.REQUEST_CODE_PICTURE) {
			// A gallery pick arrives as a content Uri that is turned into a file path; an empty
			// path shows a failure toast and nothing is uploaded.
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					String picPath = CommonHelper
							.getPicPathByUri(this, selectedImage);
					if(TextUtils.isEmpty(picPath)) {
						ToastUtils.showLong(context, R.string.image_path_get_fail);
					} else {
						setHeadIcon(picPath);
					}
				}
			}
		} else if(requestCode == REQUEST_CODE_NICKNAME) {
			// Any returned Intent is taken as a new nickname, which is shown and saved; resultCode
			// is not read here.
			if(data != null) {
				String nickname = data.getStringExtra("nickname");
				tvNickname.setText(nickname);
				saveUserInfo(FLAG_NAME, new HttpParam("name", nickname));
			}
		} else if (requestCode == REQUEST_CODE_BROKER) {
			if(resultCode == RESULT_OK) {
				// The application was sent, so the status shows as under review.
				mAck.userType = UserBean.USER_TYPE_COMMON;
				initBrokerStatus(STATUS_APPLYING);
			}
		}
	}

	/**
	 * Previews the picture, rotated by the angle PictureUtil.getBitmapDegree reports for the file.
	 * It then uploads the compressed copy when compressLocalPic returns a path, or the original
	 * file when it does not.
	 */
	private void setHeadIcon(final String path) {
		mHeadIconPath = path;
		/* 加入到相册中 */
		PictureUtil.galleryAddPic(this, mHeadIconPath);
		Bitmap bmp = PictureUtil.getSmallBitmap(mHeadIconPath);
		bmp = PictureUtil.rotateBitmapByDegree(bmp,PictureUtil.getBitmapDegree(path));
		// A null bitmap keeps the previous avatar on screen, while the upload still goes ahead.
		if(bmp != null) {
			ivAvatar.setImageBitmap(bmp);
		}
		String tempFilePath = PictureUtil.compressLocalPic(this,
				mHeadIconPath);
		if (!TextUtils.isEmpty(tempFilePath)) {
			changeFace(tempFilePath);
		} else {
			changeFace(mHeadIconPath);
		}

	}

	// 用户更换头像
	public void changeFace(final String filePath) {
		CommonHelper.showProgress(this, getString(R.string.uploading_head));
		NetWorkManager.getInstance().upload("p_appPic", filePath, mAck.userId,
				new NetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						CommonHelper.closeProgress();
						if(data != null) {
							try {
								JSONObject obj = new JSONObject(
										new String(data));
								int retCode = obj.getInt("retCode");
								if (retCode == 0) {
									mUserHeadIconPath = obj.getString("url");
									saveUserInfo(FLAG_HEAD, new HttpParam("photoUrl", mUserHeadIconPath));
								} else {
									ToastUtils.showLong(context, R.string.upload_head_fail);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showLong(context, R.string.upload_head_fail);
							}
						} else {
							ToastUtils.showLong(context, R.string.upload_head_fail);
						}
						
						// 删除压缩文件
						if (filePath
								.contains(PictureUtil.COMPRESS_TEMP_FILE_NAME)) {
							FileUtils.getInstance().delFile(filePath);
						}
					}
				});
	}

	/**
	 * 保存用户信息
	 * 
	 * @param flag
	 * @param item
	 */

	private void saveUserInfo(int flag, final HttpParam item) {
		// mAck is changed before the request, so the local value stays changed even when the
		// server rejects it.
		switch (flag) {
		case FLAG_NAME:
			mAck.nickName = item.getValue();
			break;
		case FLAG_HEAD:
			mAck.photoId = item.getValue();
			break;
		default:
			break;
		}
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("id", String.valueOf(mAck.userId)));
		params.add(item);
		CommonHelper.showProgress(this, getString(R.string.saveing_user_info));
		NetWorkManager.getInstance().updUserInfo(params, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				if(data != null) {
					try {
						JSONObject obj = new JSONObject(new String(data));
						// A reply lacking retCode or message throws here and is only logged, with
						// no toast.
						String resultCode = obj.getString("retCode");
						String msg = obj.getString("message");
						if (!"0".endsWith(resultCode)) {
							ToastUtils.showLong(context, msg);
						} else {
							ToastUtils.showLong(context, R.string.save_user_info_success);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.showLong(context, R.string.save_user_info_fail);
				}
			}
		});
	}

	/**
	 * 初始化申请经纪人状态
	 * 
	 * @param status
	 */
	private void initBrokerStatus(int status) {
		// mCurStatus takes any value, even one with no label: 4, for example, is stored while the
		// old text stays, and onClick then will not open the application screen.
		mCurStatus = status;
		int applyResId = -1;
		switch (mCurStatus) {
		case STATUS_UNAPPLY:
			applyResId = R.string.broker_unapply;
			break;
		case STATUS_APPLYING:
			applyResId = R.string.broker_appling;
			break;
		case STATUS_APPLYED:
			applyResId = R.string.broker_appled;
			break;
		case STATUS_APPLY_FAIL:
			applyResId = R.string.broker_apply_fail;
			break;
		}

		// -1 means the status matched no case, so the label keeps its current text and visibility.
		if (applyResId != -1) {
			tvBroker.setText(applyResId);
			tvBroker.setVisibility(View.VISIBLE);
		}
	}

}
