/*
 * Page holder contract: createView supplies a page view, and UpdateUI fills it with the data item
 * for a position.
 */
package com.quarirex.view.banner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    /**
     * 创建界面的时候操作
     */
    public View createView(Context context);

    /**
     * 解析viewpager数据的时候一般要实现的方法
     */
    public void UpdateUI(Context context, int position, T data);
}
