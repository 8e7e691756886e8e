/*
 * Collects a broker application (name, mobile, company, branch and one business-card picture) and
 * sends it in two network steps. onCreate binds the views and fetches the agreement page address
 * into mUrl for the agreement link. The add-picture icon opens a camera or gallery choice through
 * CommonHelper. onActivityResult passes the chosen file to addPic, which tags a preview view
 * inserted into imgLayout with the path of a compressed copy. On submit the picture at index 0 is
 * uploaded first, and only a successful upload's url reaches submit, which posts the form and
 * finishes with RESULT_OK on success.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.Constant;
import com.quarirex.utils.PathUtil;
import com.quarirex.utils.PictureUtil;
import com.quarirex.utils.ToastUtils;
import com.phone.datacenter.aidl.HttpParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrokerApplyActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Largest number of pictures kept. addPic hides the add icon once the picture count, taken as
     * imgLayout's child count minus one, reaches it, so with 1 a single picture is the limit.
     */
    private static final int MAX_SIZE = 1;
    private EditText etName;
    private EditText etMobile;
    private EditText etCompany;
    private EditText etBranch;
    private LinearLayout imgLayout;
    /**
     * Target path of the current camera shot. choicePic sets it before the picture dialog opens
     * and onActivityResult reads it back; each choice makes a new path.
     */
    private String mPhotoPath;
    private ImageView ivImgAdd;
    private CheckBox cbAgreement;
    private TextView tvAgreement;
    private Button btnSubmit;
    /**
     * Agreement page address; it stays null until the reply to the request in initData arrives and
     * sets it.
     */
    private String mUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_apply);
        initTitleBar(R.string.apply);
        initView();
        initData();
    }

    private void initView() {
        etName = (EditText) findViewById(R.id.name_et);
        etMobile = (EditText) findViewById(R.id.mobile_et);
        etCompany = (EditText) findViewById(R.id.company_et);
        etBranch = (EditText) findViewById(R.id.branch_et);
        imgLayout = (LinearLayout) findViewById(R.id.image_layout);
        ivImgAdd = (ImageView) findViewById(R.id.img_add_iv);
        cbAgreement = (CheckBox) findViewById(R.id.agreement_cb);
        tvAgreement = (TextView) findViewById(R.id.agreement_tv);
        btnSubmit = (Button) findViewById(R.id.submit_btn);

        ivImgAdd.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // The submit button's enabled state follows the agreement box from its first change on, so
        // after any toggle submitting needs the box ticked.
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                btnSubmit.setEnabled(isChecked);
            }
        });
    }

    private void initData() {
        // The reply body is parsed as JSON and its "data" field becomes mUrl; a null body or bad
        // JSON leaves mUrl as it was.
        NetWorkManager.getInstance().getApplyAgentPromise(new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, final byte[] data) {
                if (data == null) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(new String(data));
                    mUrl = jo.optString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add_iv: {
                choicePic();
                break;
            }
            case R.id.agreement_tv: {
                // Opens the agreement in WebViewActivity with the title and whatever mUrl holds at
                // the moment of the tap.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.broker_agreement));
                intent.putExtra("url", mUrl);
                startActivity(intent);
                break;
            }
            case R.id.submit_btn: {
                // Only name and mobile are checked for text, and company and branch are sent as
                // typed, even when empty. A missing field shows its own hint as the toast.
                String name = etName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showLong(context, etName.getHint());
                    return;
                }
                String mobile = etMobile.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showLong(context, etMobile.getHint());
                    return;
                }
                // Pictures are counted as the children beyond one, the same count addPic uses, so
                // one child or fewer means no picture has been added yet.
                int childCount = imgLayout.getChildCount();
                if (childCount <= 1) {
                    ToastUtils.showLong(context, R.string.car_entry_hint);
                    return;
                }
                // addPic inserts each picture at index 0, so the first child is the latest picture
                // and its tag is the compressed file path to upload.
                View childView = imgLayout.getChildAt(0);
                String filePath = (String) childView.getTag();
                uploadImg(filePath);
                break;
            }
            default:
                break;
        }

    }

    private void choicePic() {
        // The camera target is the image cache path followed by the current time in milliseconds
        // and .jpg; for example, a time of 12345 gives the cache path plus 12345.jpg.
        StringBuffer sb = new StringBuffer(
                PathUtil.getImageCachePath(BrokerApplyActivity.this));
        sb.append(System.currentTimeMillis()).append(".jpg");
        mPhotoPath = sb.toString();
        // The dialog gets the prepared path so that a camera capture is written there; the outcome
        // later arrives in onActivityResult.
        if (mPhotoPath != null && mPhotoPath.length() > 0)
            CommonHelper
                    .selectPictureDialog(BrokerApplyActivity.this, null,
                            mPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera request: on success the file at mPhotoPath is used, otherwise the
        // empty temp file is deleted.
        if (requestCode == Constant.REQUEST_CODE_CAMERA) {//拍照
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The file must exist before it is added; any exception while adding it only
                    // shows a toast.
                    File cameraFile = new File(mPhotoPath);
                    if (cameraFile != null && cameraFile.exists()) {
                        addPic(cameraFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    ToastUtils.showLong(context, R.string.photo_get_fail);
                    e.printStackTrace();
                }
            } else {
                PictureUtil.deleteTempFile(mPhotoPath);
            }
        } else if (requestCode == Constant.REQUEST_CODE_PICTURE) {//相册
            // A gallery result carries the picked content Uri in the Intent data, and it is turned
            // into a file path. An empty path shows a toast instead of adding a picture, while a
            // null intent or Uri is ignored without a message.
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    String picPath = CommonHelper.getPicPathByUri(BrokerApplyActivity.this, selectedImage);
                    if (TextUtils.isEmpty(picPath)) {
                        ToastUtils.showLong(context, R.string.image_path_get_fail);
                    } else {
                        addPic(picPath);
                    }
                }
            }
        }
    }

    private void addPic(String path) {
        // Two things are made from the same source: a compressed temp file whose path is later
        // uploaded, and a small bitmap rotated by the degree PictureUtil reads from the file, used
        // only for the preview.
        String tempFilePath = PictureUtil.compressLocalPic(
                BrokerApplyActivity.this, path);
        Bitmap bmp = PictureUtil.rotateBitmapByDegree(
                PictureUtil.getSmallBitmap(path),
                PictureUtil.getBitmapDegree(path));
        final View child = LayoutInflater.from(context).inflate(
                R.layout.item_add_pic, null);
        // The tag carries the upload path from here to the submit click.
        child.setTag(tempFilePath);
        ImageView iv = (ImageView) child.findViewById(R.id.item_add_iv);
        iv.setImageBitmap(bmp);
        child.findViewById(R.id.item_del_iv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing a preview recomputes the picture count, and dropping below
                        // MAX_SIZE shows the add icon again; removing the only picture takes the
                        // count from 1 to 0.
                        imgLayout.removeView(child);
                        if ((imgLayout.getChildCount() - 1) < MAX_SIZE) {
                            ivImgAdd.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Index 0 keeps new pictures ahead of the other child. With MAX_SIZE 1, the first picture
        // makes the count 1 and hides the add icon.
        imgLayout.addView(child, 0);
        if ((imgLayout.getChildCount() - 1) >= MAX_SIZE) {
            ivImgAdd.setVisibility(View.GONE);
        }
    }

    private void uploadImg(String filePath) {
        // The progress dialog opened here is closed first thing in the reply callback, whatever
        // the outcome.
        CommonHelper.showProgress(BrokerApplyActivity.this, R.string.uploading);
        // Uploads the file under the "p_appPic" name with the current user's id from mAck; the
        // integer retCode in the JSON reply decides whether submit runs.
        NetWorkManager.getInstance().upload("p_appPic",
                filePath, mAck.userId, new NetResult() {
                    @Override
                    public void onResult(int callingId, int reNet, byte[] data) {
                        CommonHelper.closeProgress();
                        if (data != null) {
                            try {
                                JSONObject obj = new JSONObject(new String(data));
                                int retCode = obj.getInt("retCode");
                                // Only retCode 0 carries a url; any other code, a missing body or
                                // bad JSON shows upload failure.
                                if (retCode == 0) {
                                    String url = obj.getString("url");
                                    submit(url);
                                } else {
                                    ToastUtils.showLong(context,
                                            R.string.upload_fail);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showLong(context, R.string.upload_fail);
                            }
                        } else {
                            ToastUtils.showLong(context, R.string.upload_fail);
                        }
                    }
                });
    }

    /**
     * Runs only after a successful upload and re-reads the fields at that moment, so edits made
     * during the upload are what get sent.
     */
    private void submit(String url) {
        String name = etName.getText().toString();
        String mobile = etMobile.getText().toString();
        String company = etCompany.getText().toString();
        String branch = etBranch.getText().toString();
        List<HttpParam> params = new ArrayList<HttpParam>();
        // The uploaded picture's url is sent as businesscard, which ties the two requests
        // together.
        params.add(new HttpParam("userid", String
                .valueOf(mAck.userId)));
        params.add(new HttpParam("username", name));
        params.add(new HttpParam("phoneNo", mobile));
        params.add(new HttpParam("company", company));
        params.add(new HttpParam("branch", branch));
        params.add(new HttpParam("businesscard", url));
        CommonHelper.showProgress(BrokerApplyActivity.this, R.string.sending);
        NetWorkManager.getInstance().saveApplyAgent(params, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                CommonHelper.closeProgress();
                if (data != null) {
                    try {
                        JSONObject obj = new JSONObject(new String(data));
                        // Here retCode and message are read as strings. A missing message field
                        // throws and is reported as a request error, the same as bad JSON.
                        String retCode = obj.getString("retCode");
                        String msg = obj.getString("message");
                        if ("0".endsWith(retCode)) {
                            ToastUtils.showLong(context, R.string.send_success);
                            // RESULT_OK tells the launching screen the application went through;
                            // any other code shows the server's message instead.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showLong(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showLong(context, R.string.request_error);
                    }
                } else {
                    ToastUtils.showLong(context, R.string.request_error);
                }
            }
        });
    }
}
