/*
 * Decodes a whole image from a Uri into one Bitmap, and any failure propagates as an Exception.
 */
package com.quarirex.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 能够返回bitmap的image解码器
 */
public interface ImageDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;

}
