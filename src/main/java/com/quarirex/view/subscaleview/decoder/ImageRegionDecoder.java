/*
 * Region decoder contract: init prepares decoding from a Uri and returns a Point, then
 * decodeRegion returns a Bitmap of a source Rect at a sample size.
 */
package com.quarirex.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * 解码bitmap区域
 */
public interface ImageRegionDecoder {

    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();

}
