/*
 * Callback that receives the position of a clicked item.
 */
package com.quarirex.view.banner.listener;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
