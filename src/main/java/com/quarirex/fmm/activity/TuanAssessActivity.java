/*
 * Lets the user rate an order's product, write a comment and attach pictures, then publish the
 * appraisal. Pictures from the camera or gallery come back through onActivityResult, go through
 * addPic into mList as TeampFile entries, and appear as removable thumbnails in llComment.
 * Publishing shows progress and posts TYPE_UPLOAD to mHandler, which uploads the first entry not
 * yet uploaded. Each successful upload stores the returned URL, marks the entry and posts
 * TYPE_UPLOAD again, so files go one at a time until none are left and TYPE_UPLOAD_COMPLIRE calls
 * publishComment with the collected URLs. A failed upload closes the progress dialog and ends the
 * chain.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.Constant;
import com.quarirex.utils.FileUtils;
import com.quarirex.utils.PathUtil;
import com.quarirex.utils.PictureUtil;
import com.quarirex.utils.ToastUtils;
import com.google.gson.Gson;
import com.phone.datacenter.aidl.HttpParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuanAssessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for mHandler: the first uploads the next pending picture, the second publishes
     * the comment.
     */
    private static final int TYPE_UPLOAD = 1;
    private static final int TYPE_UPLOAD_COMPLIRE = 2;
    private EditText etComment;
    private RadioGroup radioGroup;
    private ImageView ivAddPic;
    private LinearLayout llComment;
    private ImageView ivShow;
    private View vShow;

    private String mProductId;
    private String mOrderNo;
    /**
     * Pictures in the order they were added; each entry's state and url are filled in once its
     * upload succeeds.
     */
    private List<TeampFile> mList = new ArrayList<TeampFile>();
    /**
     * Target file for the camera, set in choicePic and read back in onActivityResult.
     */
    private String mHeadIconPath;
    private Gson gson = new Gson();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuan_assess);
        initTitleBar(R.string.publish_comment);

        // Both extras are passed unchanged to addAppraise.
        mOrderNo = getIntent().getStringExtra("orderNo");
        mProductId = getIntent().getStringExtra("productId");
        etComment = (EditText) findViewById(R.id.comment_et);
        radioGroup = (RadioGroup) findViewById(R.id.comment_rg);
        llComment = (LinearLayout) findViewById(R.id.comment_layout);
        ivAddPic = (ImageView)findViewById(R.id.comment_add_iv);
        ivAddPic.setOnClickListener(this);
        findViewById(R.id.publish_comment_btn).setOnClickListener(this);

        vShow = findViewById(R.id.show_iv_v);
        vShow.setOnClickListener(this);
        ivShow = (ImageView) findViewById(R.id.imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_add_iv:
                choicePic();
                break;
            case R.id.publish_comment_btn:
                // The progress shown here is closed by publishComment or by uploadFile on failure,
                // so every branch of the upload chain must close it.
                CommonHelper.showProgress(this, R.string.sending);
                mHandler.sendEmptyMessage(TYPE_UPLOAD);
                break;
            case R.id.show_iv_v:
                vShow.setVisibility(View.GONE);
                break;
        }
    }

    public void choicePic() {
        // Each call builds a fresh name from the image cache folder, the current milliseconds and
        // ".jpg", so a new capture does not overwrite an earlier one.
        StringBuffer sb = new StringBuffer(PathUtil.getImageCachePath(this));
        sb.append(System.currentTimeMillis());
        sb.append(".jpg");
        mHeadIconPath = sb.toString();

        if (mHeadIconPath != null && mHeadIconPath.length() > 0) {
            CommonHelper.selectPictureDialog(this, getString(R.string.add_pic), mHeadIconPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to mHeadIconPath, so the picture is added only if that file now
        // exists; a cancelled capture has its temp file deleted.
        if (requestCode == Constant.REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                try {
                    File cameraFile = new File(mHeadIconPath);
                    if (cameraFile != null && cameraFile.exists()) {
                        addPic(cameraFile.getAbsolutePath());
                    }
                } catch (Exception e) {
                    ToastUtils.showLong(this, R.string.photo_get_fail);
                    e.printStackTrace();
                }
            } else {
                PictureUtil.deleteTempFile(mHeadIconPath);
            }
        } else if (requestCode == Constant.REQUEST_CODE_PICTURE && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String picPath = CommonHelper.getPicPathByUri(this, selectedImage);
                if (TextUtils.isEmpty(picPath)) {
                    Toast toast = Toast.makeText(this, R.string.cant_find_pictures, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    addPic(picPath);
                }
            }
        }
    }

    /**
     * Prefers the compressed copy and falls back to the original path when compression returns an
     * empty path. The thumbnail is decoded from the original path, while the full-size preview
     * reads temp.filePath. The view's tag holds its TeampFile, so the delete button removes the
     * same entry from mList that it removes from llComment.
     */
    private void addPic(String path) {
        final TeampFile temp = new TeampFile();
        String tempFilePath = PictureUtil.compressLocalPic(this, path);
        if (!TextUtils.isEmpty(tempFilePath)) {
            temp.filePath = tempFilePath;
        } else {
            temp.filePath = path;
        }
        temp.state = false;
        temp.url = null;
        // This type is sent to the upload call and also checked in uploadFile before the
        // compressed copy is deleted.
        temp.type = "p_appPic";
        mList.add(temp);
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_add_pic, null);
        view.setTag(temp);
        ImageView iv = (ImageView) view.findViewById(R.id.image_iv);
        Bitmap bitmap = PictureUtil.getThumbnailBitmap(path);
        iv.setImageBitmap(bitmap);
        view.findViewById(R.id.del_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llComment.removeView(view);
                TeampFile tf = (TeampFile) view.getTag();
                mList.remove(tf);
                // Shows the add button again once llComment falls below three children, undoing
                // the hide done when the picture was added.
                if (llComment.getChildCount() < 3) {
                    ivAddPic.setVisibility(View.VISIBLE);
                }
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivShow.setImageBitmap(BitmapFactory.decodeFile(temp.filePath));
                vShow.setVisibility(View.VISIBLE);
            }
        });
        // Inserted at index 0, so the newest picture comes before the others.
        llComment.addView(view, 0);
        // Hides the add button once llComment holds three or more children, which stops further
        // pictures from being added.
        if (llComment.getChildCount() >= 3) {
            ivAddPic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Decodes a local file into a Bitmap; returns null if the file cannot be opened or read.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Each TYPE_UPLOAD scans mList from the start for the first entry whose state is false. When
     * publishing is tried again after a failed upload, entries already uploaded are skipped.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_UPLOAD:
                    TeampFile curTeamp = null;
                    for (TeampFile item : mList) {
                        if (!item.state) {
                            curTeamp = item;
                            break;
                        }
                    }
                    // An empty list or a list with every entry uploaded goes straight to
                    // publishing.
                    if (curTeamp == null) {
                        mHandler.sendEmptyMessage(TYPE_UPLOAD_COMPLIRE);
                    } else {
                        uploadFile(curTeamp);
                    }
                    break;
                case TYPE_UPLOAD_COMPLIRE:
                    publishComment();
                    break;
            }
        }
    };

    private void publishComment() {
        String content = etComment.getText().toString();
        // Rejected only when there is neither text nor any picture; either one alone is enough.
        if (TextUtils.isEmpty(content) && mList.size() <= 0) {
            CommonHelper.closeProgress();
            ToastUtils.showLong(context, R.string.assess_empty);
            return;
        }
        // Stays 1 when no button is checked or the checked id matches none of the four.
        int level = 1;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.comment1:
                level = 1;
                break;
            case R.id.comment2:
                level = 2;
                break;
            case R.id.comment3:
                level = 3;
                break;
            case R.id.comment4:
                level = 4;
                break;
        }
        // URLs keep mList order; this runs only after the handler found no entry left with state
        // false, and state is set together with url.
        String[] imgs = new String[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            imgs[i] = mList.get(i).url;
        }
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
        params.add(new HttpParam("orderno", mOrderNo));
        params.add(new HttpParam("productid", mProductId));
        if (!TextUtils.isEmpty(content)) {
            params.add(new HttpParam("content", content));
        }
        if (!mList.isEmpty()) {
            // Sent as a JSON array of URL strings, and only when at least one picture was
            // attached.
            params.add(new HttpParam("imgs", gson.toJson(imgs)));
        }
        params.add(new HttpParam("level", String.valueOf(level)));
        // Success finishes the activity; any failure leaves it open so the user can publish again.
        NetWorkManager.getInstance().addAppraise(params, new NetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                CommonHelper.closeProgress();
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(new String(data));
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            ToastUtils.showLong(context, R.string.send_success);
                            finish();
                        } else {
                            ToastUtils.showLong(context, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showLong(context, R.string.send_fail);
                    }
                } else {
                    ToastUtils.showLong(context, R.string.send_fail);
                }
            }
        });
    }

    /**
     * Uploads one picture for the current user. On retCode 0 the URL is stored, state is set and
     * TYPE_UPLOAD is posted to continue the chain. Null data, a JSON error or any other retCode
     * close progress and show a toast, and no message is posted, so the chain stops with this
     * entry still pending.
     */
    private void uploadFile(final TeampFile temp) {
        Log.i(TAG, "正在上传对讲音频文件...");
        Log.i(TAG, "文件本地路径：" + temp.filePath);
        NetWorkManager.getInstance().upload(temp.type, temp.filePath, mAck.userId,
                new NetResult() {
                    public void onResult(int callingId, int reNet,
                                         byte[] data) {
                        if (data != null) {
                            try {
                                org.json.JSONObject obj = new org.json.JSONObject(new String(data));
                                int retCode = obj.getInt("retCode");
                                if (retCode == 0) {
                                    String url = obj.getString("url");
                                    temp.url = url;
                                    temp.state = true;
                                    mHandler.sendEmptyMessage(TYPE_UPLOAD);
                                } else {
                                    CommonHelper.closeProgress();
                                    ToastUtils.showLong(context, R.string.upload_fail);
                                }
                            } catch (JSONException e) {
                                CommonHelper.closeProgress();
                                e.printStackTrace();
                                ToastUtils.showLong(context, R.string.upload_fail);
                            }
                        } else {
                            CommonHelper.closeProgress();
                            ToastUtils.showLong(context, R.string.upload_fail);
                        }
                        // Only compressed copies are deleted, and only once uploaded; after a
                        // failed attempt the copy stays, so publishing again can send it. A
                        // picture sent as its original path is left in place.
                        if (temp.state && "p_appPic".equals(temp.type) && temp.filePath.contains(PictureUtil.COMPRESS_TEMP_FILE_NAME)) {
                            FileUtils.getInstance().delFile(temp.filePath);
                        }

                    }
                });
    }

    /**
     * One attached picture: state becomes true after a successful upload, url is the address the
     * server returned, type is the upload category, and filePath is the local compressed or
     * original file.
     */
    class TeampFile {
        public boolean state;
        public String url;
        public String type;
        public String filePath;
    }
}
