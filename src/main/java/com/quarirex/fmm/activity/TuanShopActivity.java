/*
 * Shows a paged list of group-buy products from the network under a banner that starts with three
 * bundled images and switches to network images taken from the first page. onCreate wires the
 * scroll view, banner, adapter and two header buttons, then loads page 1, and scrollBottom loads
 * further pages. Each response fills mList and mBannerList, which the adapter and the banner click
 * handler read, and then the list is refreshed and resized. Tapping an image plays a scale
 * animation and then opens the detail screen. Both header buttons send a logged-out user to login
 * first.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.CommonAdapter;
import com.quarirex.fmm.adapter.ViewHolder;
import com.quarirex.fmm.entity.PageBean;
import com.quarirex.fmm.entity.ProductListBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.ViewUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.ScrollBottomScrollView;
import com.quarirex.view.ScrollBottomScrollView.ScrollBottomListener;
import com.quarirex.view.banner.ConvenientBanner;
import com.quarirex.view.banner.LocalImageHolderView;
import com.quarirex.view.banner.NetworkImageHolderView;
import com.quarirex.view.banner.holder.CBViewHolderCreator;
import com.quarirex.view.banner.listener.OnItemClickListener;
import com.quarirex.view.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼团购物
 * @类名 TuanShopActivity
 * @包名 com.quarirex.fmm.activity
 */
public class TuanShopActivity extends BaseActivity implements OnClickListener,ScrollBottomListener{

	/**
	 * Sent as the page size on every request; mCurPage is 1-based and names the page last loaded
	 * or being loaded.
	 */
	private int mPageSize = 15;
	private int mCurPage = 1;
	/**
	 * Page info from the latest successful response; it stays null until then, which keeps
	 * scrollBottom from paging.
	 */
	private PageBean mPageBean;
	private Gson gson = new Gson();
	private ScrollBottomScrollView scrollView;
	private ConvenientBanner mBanner;
	private ListView listview;
	private CommonAdapter<ProductListBean> mAdapter;
	/**
	 * The adapter holds this list itself, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<ProductListBean> mList = new ArrayList<ProductListBean>();
	/**
	 * Index i here matches banner page i of the network images, which the banner click relies on.
	 */
	private List<ProductListBean> mBannerList = new ArrayList<ProductListBean>();
	private ArrayList<Integer> localImages = new ArrayList<Integer>();
	/**
	 * Set before a request and cleared in its callback, so repeated bottom-scroll events cannot
	 * start overlapping loads.
	 */
	private boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuan_shop);
		scrollView = (ScrollBottomScrollView) findViewById(R.id.scrollview);
		scrollView.setScrollBottomListener(this);
		mBanner = (ConvenientBanner) findViewById(R.id.tuan_shop_banner);
		initBannerLocalImage();
		listview = (ListView) findViewById(R.id.listview);
		findViewById(R.id.suggest_tv).setOnClickListener(this);
		findViewById(R.id.mytuan_tv).setOnClickListener(this);
		initAdapter();
		listview.setAdapter(mAdapter);
		
		initData(mCurPage);
		listview.setFocusable(false);
		scrollView.scrollTo(10, 10);

	}
	/**
	 * curPage is final so the callback can tell a first-page reload, which replaces both lists,
	 * from a later page, which appends every item to mList, including items with orderseq 0.
	 */
	private void initData(final int curPage){
		if(!isLoading){
			isLoading = true;
			CommonHelper.showProgress(this, R.string.isLoading);
			NetWorkManager.getInstance().getProductsForApp(mPageSize, curPage, new NetResult() {
				
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					CommonHelper.closeProgress();
					isLoading = false;
					if(data != null){
						try {
							JSONObject jo = new JSONObject(new String(data));
							// A missing retCode defaults to -1 and takes the error branch.
							int retCode = jo.optInt("retCode", -1);
							String message = jo.optString("message");
							if(retCode == 0){
								List<ProductListBean> tempList = gson.fromJson(jo.getString("data"), new TypeToken<List<ProductListBean>>(){}.getType());
								// Page info is replaced even when the data array parses to null.
								mPageBean = gson.fromJson(jo.getString("page"), PageBean.class);
								if(tempList != null){
									// For example, a first page of 15 items with 3 at orderseq 0
									// gives 3 banner pages and 12 list rows.
									if(curPage == 1){
										mBannerList.clear();
										mList.clear();
										List<String> banners = new ArrayList<String>();
										// items with orderseq 0 go to the banner, the rest to the list
										for(ProductListBean item:tempList){
											if(item.orderseq == 0){
												mBannerList.add(item);
												banners.add(item.promotion_img);
											}else{
												mList.add(item);
											}
										}	
										// With no banner items, the banner keeps its current
										// pages, the bundled images on first load.
										if(banners.size() > 0){
											initBannerNetworkImage(banners);
										}
									}else{
										mList.addAll(tempList);
									}
								}
							}else{
								ToastUtils.showLong(context, message);
								// scrollBottom has already advanced mCurPage, so stepping back
								// lets the next scroll ask for the same page again; page 1 is
								// never stepped below.
								if(mCurPage > 1){
									mCurPage--;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(mCurPage > 1){
								mCurPage--;
							}
						}
						// Runs after both success and server error; the resize comes after the
						// refresh so it works on the current rows.
						mAdapter.notifyDataSetChanged();
						ViewUtils.setListViewHeight(listview);
					}else if(mCurPage > 1){
						mCurPage--;
					}
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The banner turns every 5000 ms only while the screen is in the foreground; onPause stops
		// it.
		mBanner.startTurning(5000);
	}
	@Override
	public void onPause() {
		super.onPause();
		mBanner.stopTurning();
	}
	/**
	 * Three bundled images shown until page 1 supplies banner items.
	 */
	private void initBannerLocalImage() {
		localImages.add(R.drawable.banner_1);
		localImages.add(R.drawable.banner_2);
		localImages.add(R.drawable.banner_3);
		mBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
			@Override
			public LocalImageHolderView createHolder() {
				return new LocalImageHolderView();
			}
		}, localImages).setPageIndicator(new int[]{R.drawable.adview_page_tag_icon_n,R.drawable.adview_page_tag_icon_d});
	}
	
	/**
	 * The click position indexes mBannerList, so datas must be built in the same order, as
	 * initData does.
	 */
	private void initBannerNetworkImage(List<String> datas){
		mBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, datas).setPageIndicator(new int[]{R.drawable.adview_page_tag_icon_n,R.drawable.adview_page_tag_icon_d})
		.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				ProductListBean bean = mBannerList.get(position);
				jumpToDetail(bean.id);
			}
		});
	}
	private void initAdapter(){
		// One options object for all rows: the same default image shows while loading and on
		// failure.
		final DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image_bg).showImageOnFail(R.drawable.default_image_bg).build();
		mAdapter = new CommonAdapter<ProductListBean>(context, mList, R.layout.item_tuan_shop) {
			@Override
			public void convert(ViewHolder holder, ProductListBean item) {
				try{
					RoundedImageView iv = (RoundedImageView) holder.getView(R.id.riv);
					// Rows are reused, so the tag is reset on each convert to give the shared
					// rivClick the row's current item.
					iv.setTag(item);
					BitmapCacheManager.getInstance(TuanShopActivity.this.context).displayImage(item.promotion_img, iv, option);
					iv.setOnClickListener(rivClick);
				}catch(OutOfMemoryError error){
					error.printStackTrace();
					System.gc();
				}
			}
		};
	}
	
	/**
	 * Shared by every row; opening the detail waits for onAnimationEnd so the scale animation
	 * plays first, and views without a bean tag do nothing.
	 */
	OnClickListener rivClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final ProductListBean bean = (ProductListBean) v.getTag();
			if(bean != null){
				final Animation anim = AnimationUtils.loadAnimation(context, R.anim.item_click_scale);
				v.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						jumpToDetail(bean.id);
					}
				});
			}
		}
	};
	
	
	/**
	 * Full-screen popup: the translucent backdrop and close icon dismiss it; confirm needs at
	 * least one non-empty field, otherwise a toast appears and the popup stays open.
	 */
	private void showSuggestPop(){
		View view = LayoutInflater.from(context).inflate(R.layout.layout_tuan_suggest, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final EditText etComm = (EditText) view.findViewById(R.id.comm_et);
		final EditText etBrand = (EditText) view.findViewById(R.id.brand_et);
		final EditText etSuggest = (EditText) view.findViewById(R.id.other_suggest_et);
		view.findViewById(R.id.translucent_v).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String comm = etComm.getText().toString();
				String brand = etBrand.getText().toString();
				String content = etSuggest.getText().toString();
				if(TextUtils.isEmpty(comm) && TextUtils.isEmpty(brand) && TextUtils.isEmpty(content)){
					ToastUtils.showLong(context, R.string.tuan_suggest_toast);
				}else{
					sendTuanSuggest(comm, brand, content);
					popupWindow.dismiss();
				}
			}
		});
		
		
		popupWindow.setFocusable(true);
		// A background drawable together with setFocusable(true) lets the back key and outside
		// touches dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.showAtLocation(listview, Gravity.BOTTOM, 0, 0);
		
	}
	
	@Override
	public void onClick(View v) {
		// Checked before the switch, so both buttons need a logged-in user.
		if(!App.isLogin){
			startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		switch (v.getId()) {
		case R.id.suggest_tv:
			showSuggestPop();
			break;
		case R.id.mytuan_tv:
			startActivity(new Intent(context, TuanShopRecordsActivity.class));
			break;

		default:
			break;
		}
	}
	private void jumpToDetail(int id){
		// Non-positive ids are ignored, so beans without a valid id open nothing.
		if(id <= 0)return;
		Intent intent = new Intent(context, TuanShopDetailActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still showing when the screen is destroyed before a callback
		// arrives.
		CommonHelper.closeProgress();
	}
	
	/**
	 * Sends the three form fields with the user id from mAck; the popup is already closed when the
	 * result arrives.
	 */
	private void sendTuanSuggest(String comm, String brand, String content){
		CommonHelper.showProgress(this, R.string.sending);
		NetWorkManager.getInstance().tuanSuggest(mAck.userId, comm, brand, content, new NetResult() {
			
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				if(data != null){
					try {
						JSONObject jo = new JSONObject(new String(data));
						String retCode = jo.optString("retCode");
						String message = jo.optString("message");
						// retCode is read as a string here, so both a numeric 0 and the text "0"
						// count as success.
						if("0".equals(retCode)){
							ToastUtils.showLong(context, R.string.send_success);
						}else{
							ToastUtils.showLong(context, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showLong(context, R.string.send_fail);
					}
				}else{
					ToastUtils.showLong(context, R.string.send_fail);
				}
			}
		});
	}
	@Override
	public void scrollBottom() {
		// mCurPage is only advanced when a load will run, and a failed page steps it back, so the
		// next scroll asks for that page again. For example, with totalPage 3, paging stops after
		// page 3 is loaded.
		if(mPageBean != null && !isLoading && mCurPage<mPageBean.totalPage){
			mCurPage++;
			initData(mCurPage);
		}
	}

}
