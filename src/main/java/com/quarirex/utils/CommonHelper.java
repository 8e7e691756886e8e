/*
 * Shows the app's modal UI from static helpers: one shared progress dialog, a chooser that starts
 * the camera or gallery for a result, a confirm/cancel message dialog and a single-choice radio
 * dialog. It also turns a picked image Uri into a file path. The progress dialog lives in one
 * static field, and every showProgress closes the current one first, so this helper keeps at most
 * one on screen. The chooser starts activities with Constant.REQUEST_CODE_CAMERA or
 * REQUEST_CODE_PICTURE, so the caller's onActivityResult must handle both codes, and
 * getPicPathByUri reads the gallery result. Button outcomes return through the two listener
 * interfaces at the end.
 */
package com.quarirex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.view.MyProgressDialog;

import java.io.File;

public class CommonHelper {
    /**
     * The single progress dialog, built from an Activity and shown over it; closeProgress sets it
     * to null so it does not outlive that Activity.
     */
    private static MyProgressDialog mProgress;

    /**
     * msg is a string resource id that the Activity resolves to text.
     */
    public static void showProgress(Activity context, int msg) {
        showProgress(context, context.getString(msg), true, null);
    }

    public static void showProgress(Activity context, CharSequence message) {
        showProgress(context, message, true, null);
    }

    public static void showProgress(Activity context, CharSequence message, DialogInterface.OnCancelListener l) {
        showProgress(context, message, true, l);
    }

    /**
     * closeProgress always leaves mProgress null, so each call builds a new dialog bound to the
     * given Activity. A finishing Activity gets no dialog. A null listener clears any earlier
     * cancel callback.
     */
    public static void showProgress(Activity context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener l) {
        closeProgress();
        if (context.isFinishing()) {
            return;
        }
        if (mProgress == null) {
            mProgress = MyProgressDialog.createDialog(context);
        }
        mProgress.setMessage(message);
        mProgress.setCancelable(cancelable);
        mProgress.setOnCancelListener(l);
        mProgress.show();
    }

    /**
     * Dismiss can throw if the owning Activity is already gone. The exception is only logged, and
     * the field is still cleared, so the next dialog binds to the current Activity.
     */
    public static void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mProgress = null;
        }
    }

    /**
     * headIconPath is the file the camera writes into. An empty title falls back to the
     * set_head_icon string.
     */
    public static void selectPictureDialog(final Activity context, String title, final String headIconPath) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_picker_picture, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText(R.string.set_head_icon);
        } else {
            tvTitle.setText(title);
        }
        TextView tvPhotograph = (TextView) dialogView.findViewById(R.id.photograph_tv);
        TextView tvChooseAlbum = (TextView) dialogView.findViewById(R.id.choose_album_tv);
        Button btnCancle = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).create();
        tvPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty headIconPath, tapping the camera option only closes the dialog and
                // starts nothing.
                if (!TextUtils.isEmpty(headIconPath)) {
                    File cameraFile = new File(headIconPath);
                    // The parent folders are created first so the camera app has a place to write
                    // the output file.
                    cameraFile.getParentFile().mkdirs();
                    context.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), Constant.REQUEST_CODE_CAMERA);
                }
                dialog.dismiss();
            }
        });
        tvChooseAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                context.startActivityForResult(intent, Constant.REQUEST_CODE_PICTURE);//打开本地图库
                dialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Queries the Uri and reads the DATA column of the first row. Null is returned for no row, no
     * such column, a null value or the literal text "null".
     */
    public static String getPicPathByUri(Activity context, Uri selectedImage) {
        String picturePath = null;
        Cursor cursor = context.getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            // An empty cursor or a missing DATA column (index -1) gives no path.
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                picturePath = null;
            }
        } else {
            // When the resolver gives no cursor, the Uri's path is used as a file path, e.g. a
            // path of /sdcard/a.jpg, and is returned only if that file exists.
            File file = new File(selectedImage.getPath());
            if (file.exists()) {
                picturePath = file.getAbsolutePath();
            }
        }
        return picturePath;
    }

    /**
     * A null or finishing Activity gets no dialog. A null confirmStr or cancelStr keeps the
     * layout's own button label. With a listener, the listener receives the dialog and must
     * dismiss it itself. Without one, either button just dismisses.
     */
    public static void showMsgDialog(final Activity context, String msg, String confirmStr, String cancelStr, final OnDialogMsgClickListener listener) {
        if (null == context || context.isFinishing()) return;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.dialog_msg);
        tvMsg.setText(msg);
        Button btnConfirm = (Button) view.findViewById(R.id.dialog_ok_btn);
        if (confirmStr != null) {
            btnConfirm.setText(confirmStr);
        }
        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
        if (cancelStr != null) {
            btnCancel.setText(cancelStr);
        }
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(view).create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * A resource id of 0 means "none" and becomes null. A null message shows empty text, and a
     * null button label keeps the layout default.
     */
    public static void showMsgDialog(Activity context, int msgRes, int confirmRes, int cancelRes, OnDialogMsgClickListener listener) {
        if (context != null) {
            CommonHelper.showMsgDialog(context, (msgRes == 0 ? null : context.getString(msgRes)), (confirmRes == 0 ? null : context.getString(confirmRes)), (cancelRes == 0 ? null : context.getString(cancelRes)), listener);
        }
    }

    /**
     * Each option's view id is its array index, so getCheckedRadioButtonId reports the chosen
     * index, or -1 if nothing is checked. Unlike showMsgDialog, both buttons dismiss after the
     * listener runs.
     */
    public static void showRadioGroupDialog(Activity context, String[] arr, int checkedIndex, final OnDialogRadioGroupClickListener listener) {
        if (null == context || context.isFinishing() || null == arr) return;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_radiogroup, null);
        final RadioGroup rg = (RadioGroup) view.findViewById(R.id.dialog_rg);
        RadioButton rb = null;
        for (int i = 0; i < arr.length; i++) {
            rb = new RadioButton(context);
            rb.setId(i);
            rb.setText(arr[i]);
            rb.setButtonDrawable(R.drawable.check_btn_s);
            rb.setPadding(0, 10, 0, 10);
            rb.setTextColor(Color.DKGRAY);
            rb.setTextSize(20);
            rg.addView(rb);
        }
        // Preselects only an index in 0..length-1; for three options a checkedIndex of 3 or -1
        // leaves none checked.
        if (arr.length > 0 && checkedIndex < arr.length && checkedIndex > -1)
            rg.check(checkedIndex);
        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setView(view).create();
        view.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // checkedId is the option's index because of setId(i) above, or -1 when
                    // nothing was picked.
                    listener.onConfirmClick(dialog, rg.getCheckedRadioButtonId());
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(dialog);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Resolves each id to text in the same order, so indices still match. The finishing check
     * happens in the overload it calls.
     */
    public static void showRadioGroupDialog(Activity context, int[] stringIds, int checkedIndex, final OnDialogRadioGroupClickListener listener) {
        if (context == null || stringIds == null) return;
        int size = stringIds.length;
        String[] strArr = new String[size];
        for (int i = 0; i < size; i++) {
            strArr[i] = context.getString(stringIds[i]);
        }
        showRadioGroupDialog(context, strArr, checkedIndex, listener);
    }

    /**
     * For showMsgDialog, implementations decide whether to dismiss, because the dialog is not
     * closed for them when a listener is set.
     */
    public interface OnDialogMsgClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    /**
     * checkedId is the index of the chosen option in the array passed in, or -1.
     */
    public interface OnDialogRadioGroupClickListener {
        void onConfirmClick(Dialog dialog, int checkedId);

        void onCancelClick(Dialog dialog);
    }
}
