/*
 * Lists the user's group-buy orders in a swipe list. onResume loads the first page of PAGE_SIZE
 * orders for mAck.userId into mList, which the adapter displays and the swipe callbacks index by
 * position. Only rows with status 1 or 2 show a control and stay open when swiped; the control
 * cancels the order. Tapping the status text opens payment (status 1) or review (status 10), and
 * tapping the row front opens the product detail with buying hidden. A successful status update
 * removes that order from mList and re-attaches the adapter.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.OrderDetailBean;
import com.quarirex.fmm.entity.OrderRecordsBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.DensityUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.swipelistview.BaseSwipeListViewListener;
import com.quarirex.view.swipelistview.SwipeListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购订单记录
 */
public class TuanShopRecordsActivity extends BaseActivity{

	/**
	 * Number of orders requested per page.
	 */
	private static final int PAGE_SIZE = 10;

	private SwipeListView mSwipeListView;

	private CommonAdapter<OrderDetailBean> mAdapter;

	/**
	 * Page to load; page 1 replaces mList and any other page appends to it.
	 */
	private int mCurPage = 1;

	/**
	 * The same list object is handed to the adapter, so changes here appear after the adapter is
	 * reattached.
	 */
	private List<OrderDetailBean> mList = new ArrayList<OrderDetailBean>();

	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuan_shop_records);

		initTitleBar(R.string.my_tuan);

		mSwipeListView = (SwipeListView)findViewById(R.id.listview);
		// Left offset is the screen width minus 50 dp converted to pixels.
		int px = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 50);
		mSwipeListView.setOffsetLeft(px);

		View tvNoData = findViewById(R.id.emptyview);
		mSwipeListView.setEmptyView(tvNoData);

		initAdapter();
		mSwipeListView.setAdapter(mAdapter);
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				// Closing every open row as a new one starts opening keeps at most one row open.
				mSwipeListView.closeOpenedItems();
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
				OrderDetailBean item = mList.get(position);
				// Rows without a control (status other than 1 or 2) close again as soon as they
				// open.
				if (item.orderStatus != 1 && item.orderStatus != 2){// 条目展开后
					mSwipeListView.closeOpenedItems();
				}
			}



			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				OrderDetailBean bean = mList.get(position);
				Intent intent = new Intent(context, TuanShopDetailActivity.class);
				// productId is parsed to the int "id" that TuanShopDetailActivity reads.
				intent.putExtra("id", ContextUtil.toInt(bean.productId));
				intent.putExtra(TuanShopDetailActivity.KEY_DISPLAY_BUY, false);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from payment or review, reloads page 1 so the list is
		// replaced rather than appended to.
		if (mCurPage != 1){
			mCurPage = 1;
		}
		initData(mCurPage);
	}

	private void initAdapter(){
		// Binds one order row: order number, status text with its click handler, name, price,
		// quantity as "X" plus the count, image, and the cancel control.
		mAdapter = new CommonAdapter<OrderDetailBean>(context, mList, R.layout.item_tuan_shop_records) {
			@Override
			public void convert(ViewHolder holder, final OrderDetailBean item) {
				holder.setTextView(R.id.order_no_tv, getString(R.string.order_num_v, item.orderNo));
				holder.setTextView(R.id.status_tv, getOrderStatus(item.orderStatus));
				// 状态点击事件
				holder.getTextView(R.id.status_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickOrderStatus(item);
					}
				});
				holder.setTextView(R.id.name_tv, item.productName);
				holder.setTextView(R.id.price_tv, getString(R.string.yuan, item.productPrice));
				holder.setTextView(R.id.count_tv, "X"+item.productQuantity);

				BitmapCacheManager.getInstance(context)
						.displayImage(item.productImg, holder.getImageView(R.id.image_iv));

				holder.getTextView(R.id.order_control_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSwipeListView.closeOpenedItems();
						cancelOrder(item);
					}
				});

				// 设置条目后控制条可见
				if (item.orderStatus == 1 || item.orderStatus == 2){
					holder.getTextView(R.id.order_control_tv).setVisibility(View.VISIBLE);
				}else{
					holder.getTextView(R.id.order_control_tv).setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	/**
	 * Maps status codes to text; codes without a case, such as 0 or 9, return null.
	 */
	private String getOrderStatus(int orderStatus){
		String result = null;
		switch (orderStatus){
			case 1:
				result =  getString(R.string.order_status1);
				break;
			case 2:
				result =  getString(R.string.order_status2);
				break;
			case 3:
				result =  getString(R.string.order_status3);
				break;
			case 4:
				result =  getString(R.string.order_status4);
				break;
			case 5:
				result =  getString(R.string.order_status5);
				break;
			case 6:
				result =  getString(R.string.order_status6);
				break;
			case 7:
				result =  getString(R.string.order_status7);
				break;
			case 8:
				result =  getString(R.string.order_status8);
				break;
			case 10:
				result =  getString(R.string.order_status10);
				break;
		}

		return result;
	}

	/**
	 * Only status 1 (pay now) and status 10 (buyer review) react to a tap; other statuses do
	 * nothing.
	 */
	private void clickOrderStatus(OrderDetailBean bean){
		switch (bean.orderStatus){
			case 1:// 立即付款
				Intent orderConfirmIntent = new Intent(context, TuanOrderConfirmActivity.class);
				orderConfirmIntent.putExtra("order_no", bean.orderNo);
				orderConfirmIntent.putExtra("product_id", bean.productId);
				orderConfirmIntent.putExtra("product_img", bean.productImg);
				orderConfirmIntent.putExtra("product_name", bean.productName);
				orderConfirmIntent.putExtra("product_price", bean.productPrice);
				orderConfirmIntent.putExtra("count", ContextUtil.toInt(bean.productQuantity));

				orderConfirmIntent.putExtra("address_id", bean.addressid);
				orderConfirmIntent.putExtra("address_detail", bean.addressDetail);
				orderConfirmIntent.putExtra("receive_name", bean.receiveName);
				orderConfirmIntent.putExtra("receive_mobile", bean.receiveMobile);

				startActivity(orderConfirmIntent);
				break;

			case 10:// 买家评价

				// The order is moved to status 4 before the review screen opens; when the update
				// succeeds, the row leaves this list.
				updateOrderStatus(bean, 4);

				Intent assessIntent = new Intent(context, 	TuanAssessActivity.class);
				assessIntent.putExtra("orderNo", bean.orderNo);
				assessIntent.putExtra("productId", bean.productId);
				startActivity(assessIntent);
				break;
		}
	}

	/**
	 * Fetches one page of orders and parses the whole body with Gson. A null body, a null bean or
	 * null data leaves mList unchanged.
	 */
	private void initData(final int curPage){
		CommonHelper.showProgress(this, R.string.isLoading);
		NetWorkManager.getInstance().getOrderList(mAck.userId, PAGE_SIZE, curPage ,new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				try {
					if (data != null) {
						OrderRecordsBean bean = gson.fromJson(new String(data), OrderRecordsBean.class);
						if (bean != null && bean.data != null){
							if (curPage == 1){
								mList.clear();
								mList.addAll(bean.data);
							}else{// 加载更多
								mList.addAll(bean.data);
							}

							// Re-setting the adapter redraws the list with the new mList contents.
							mSwipeListView.setAdapter(mAdapter);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	private void cancelOrder(final OrderDetailBean bean){
		// Status 1 or lower becomes 5 and anything higher becomes 7, so a pending-payment order
		// (1) goes to 5 and a status-2 order goes to 7.
		int orderStatus = bean.orderStatus <= 1 ? 5 : 7;
		CommonHelper.showProgress(this, R.string.order_cancel_ing);
		updateOrderStatus(bean, orderStatus);
	}

	/**
	 * Sends the new status and closes any progress dialog when the reply comes back. retCode is
	 * compared as the string "0". On success the bean is removed from mList and the adapter is
	 * reattached; otherwise the message, or a generic error on bad JSON, is shown.
	 */
	private void updateOrderStatus(final OrderDetailBean bean, int orderStatus){
		NetWorkManager.getInstance().updateOrderStatus(bean.orderNo, orderStatus, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				if (data != null){
					try {
						JSONObject jo = new JSONObject(new String(data));
						String retCode = jo.optString("retCode");
						String message = jo.optString("message");
						if ("0".equals(retCode)){
							mList.remove(bean);
							mSwipeListView.setAdapter(mAdapter);
						}else{
							ToastUtils.showLong(context, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showLong(context, R.string.request_error);
					}
				}
			}
		});
	}
}
