/*
 * Shows one group-buy product, picked by the "id" intent extra. Two independent requests fill
 * mBean (the product detail) and mParamsBean (its parameters). Only the detail reply calls
 * setupView, which fills the image, progress bar, price-rule rows, texts and price-comparison line
 * chart. initChartView must configure the chart before setupView gives it data. The quantity
 * mCurNum stays between 1 and 10000 and is sent with the product fields to the order confirmation
 * screen; a RESULT_OK from that screen closes this one.
 */
package com.quarirex.fmm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.quarirex.fmm.App;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.ProductDetailBean;
import com.quarirex.fmm.entity.ProductParamsBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.DateUtils;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.MyMarkerView;
import com.quarirex.view.ProductDetailProgress;
import com.quarirex.view.subscaleview.ImageSource;
import com.quarirex.view.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuanShopDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent extra read with a default of true; false hides the bottom buy bar, as the records
	 * screen does when it opens a past order's product.
	 */
	public static final String KEY_DISPLAY_BUY = "display_buy";

	/**
	 * Request code for the confirmation screen; onActivityResult only reacts to results carrying
	 * it.
	 */
	private static final int request_code = 110;


	private ImageView ivProduct;
	private ProductDetailProgress mProgress;
	private TextView tvPrice, tvService, tvDesc, tvTuanNum;
	private LineChart mChart;
	private SubsamplingScaleImageView ivSubsamplingScale;

	private TextView tvConfirm;

	private LinearLayout layoutPriceRules;

	private Gson gson = new Gson();

	/**
	 * Null until the detail reply has retCode 0, so before that the confirm button opens nothing.
	 */
	private ProductDetailBean mBean;
	
	/**
	 * Null until the parameters reply succeeds; checkParamsBeanEmpty counts null as having no
	 * parameters.
	 */
	private ProductParamsBean mParamsBean;

	/**
	 * Quantity to order; starts at 1 and is never set below 1.
	 */
	private int mCurNum = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuan_shop_detail);

		// -1 when the extra is missing, in which case initData sends no request and the screen
		// stays unfilled.
		int id = getIntent().getIntExtra("id", -1);
		boolean displayBuy = getIntent().getBooleanExtra(KEY_DISPLAY_BUY, true);

		if (!displayBuy){
			findViewById(R.id.detail_bottom_ll).setVisibility(View.GONE);
		}

		ivProduct = (ImageView)findViewById(R.id.product_iv);
		mProgress = (ProductDetailProgress)findViewById(R.id.product_detail_progress);
		layoutPriceRules = (LinearLayout)findViewById(R.id.price_rules_tvlayout);

		tvPrice = (TextView)findViewById(R.id.price_tv);
		tvService = (TextView)findViewById(R.id.service_tv);
		tvDesc = (TextView)findViewById(R.id.desc_tv);

		tvTuanNum = (TextView)findViewById(R.id.num_tv);
		tvTuanNum.setText(String.valueOf(mCurNum));
		tvTuanNum.setOnClickListener(this);

		findViewById(R.id.param_btn).setOnClickListener(this);
		findViewById(R.id.sub_tv).setOnClickListener(this);
		findViewById(R.id.add_tv).setOnClickListener(this);

		tvConfirm = (TextView)findViewById(R.id.confirm_tv);
		tvConfirm.setOnClickListener(this);

		ivSubsamplingScale = (SubsamplingScaleImageView)findViewById(R.id.imageview);
		
		// The chart is set up before the requests start, so the chart that setChartData and
		// animateX later use is already configured.
		initChartView();

		initData(id);
	}
	
	

	/**
	 * Fixes the chart's look: no dragging or scaling, no grid background, no right axis, no
	 * legend, white axis text, x labels at the bottom and a marker view for touched points.
	 */
	private void initChartView(){

		mChart = (LineChart) findViewById(R.id.linechart);
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);

		mChart.setDrawGridBackground(false);

		mChart.setDescription("");
		mChart.setNoDataTextDescription(getString(R.string.dont_have_data));
		mChart.setNoDataText("");

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
		
		mChart.getXAxis().setDrawGridLines(false);
		mChart.getLegend().setEnabled(false);

		mChart.getAxisLeft().setTextColor(Color.WHITE);
		mChart.getXAxis().setTextColor(Color.WHITE);

		mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

		mChart.setMarkerView(mv);
	}


	/**
	 * Both requests go out at once and may answer in either order. Only the detail callback closes
	 * the progress dialog. A reply is JSON where retCode 0 means success and "data" holds the
	 * object that Gson parses; any other code shows "message" as a toast. A null body is ignored,
	 * and a JSON error is only printed.
	 */
	private void initData(int id){
		if (id != -1){
			CommonHelper.showProgress(this, R.string.isLoading);
			NetWorkManager.getInstance().getProductDetailForApp(id, new NetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					CommonHelper.closeProgress();
					if (data != null) {
						try {
							JSONObject jo = new JSONObject(new String(data));
							int retCode = jo.optInt("retCode", -1);
							String message = jo.optString("message");
							if (retCode == 0){
								// getString throws JSONException when "data" is absent, which the
								// catch below prints.
								mBean = gson.fromJson(jo.getString("data"), ProductDetailBean.class);
								setupView();
							}else{
								ToastUtils.showLong(context, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			NetWorkManager.getInstance().getParamsForApp(id, new NetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if (data != null) {
						try {
							JSONObject jo = new JSONObject(new String(data));
							int retCode = jo.optInt("retCode", -1);
							String message = jo.optString("message");
							if (retCode == 0){
								// Stored only; the parameters button reads it later.
								mParamsBean = gson.fromJson(jo.getString("data"), ProductParamsBean.class);
								
							}else{
								ToastUtils.showLong(context, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private void setupView(){
		if (mBean != null){
			DisplayImageOptions option = new DisplayImageOptions.Builder().
					showImageOnFail(R.drawable.default_image_bg).build();

			String url = mBean.promotion_img;
			if (!TextUtils.isEmpty(url)){
				BitmapCacheManager.getInstance(context).displayImage(mBean.promotion_img, ivProduct, option);
			}else{
				ivProduct.setImageResource(R.drawable.default_image_bg);// 设置默认图片
			}

			// endSeconds is in seconds and is scaled to milliseconds; the 1000L makes the product
			// a long, so 2,000,000 s gives 2,000,000,000 ms without int overflow.
			mProgress.setData(DateUtils.formatTime(mBean.endSeconds*1000L), mBean.orderCount, mBean.priceRules);

			// 价格规则展示
			if (mBean.priceRules != null){
				// Adds one white TextView per rule, showing its buy count and group price; rows
				// are appended without clearing the layout first.
				for (ProductDetailBean.PriceRules item : mBean.priceRules) {
					TextView tv = new TextView(context);
					tv.setText(getString(R.string.price_rules_v, item.buycount, item.grouponprice));
					tv.setTextColor(Color.WHITE);
					tv.setPadding(0,5,0,0);
					layoutPriceRules.addView(tv);
				}
			}

			tvPrice.setText(getString(R.string.price_v, mBean.baseprice));
			tvDesc.setText(mBean.description);
			tvService.setText(mBean.comparedescri);

			setChartData(mBean.priceContrast);
			
			// 活动已结束
			if ("1".equals(mBean.grouponActive)){
				tvConfirm.setText(R.string.activity_end);
				tvConfirm.setBackgroundResource(R.color.darkgray);
				tvConfirm.setEnabled(false);
			}
			
			// The x-axis animation runs for 2500 ms, after setChartData has supplied the data.
			mChart.animateX(2500, Easing.EasingOption.EaseInOutQuart); // 设置动画效果
			
			// Loads the long image asynchronously; a null bitmap leaves the scale view as it was.
			BitmapCacheManager.getInstance(context).loadImage(mBean.longimg, 
					new BitmapCacheManager.RetrieveBitmapListener() {
						
						@Override
						public void onBitmapRetrieve(Bitmap bitmap, String path) {
							if (bitmap != null){
								ivSubsamplingScale.setImage(ImageSource.bitmap(bitmap));
							}
						}
					});
		}
	}
	
	/**
	 * Turns each comparison item into an x label (salename) and a y value (saleprice) at index i,
	 * so three items give points at x = 0, 1, 2. A null list leaves the chart without data, so its
	 * no-data description shows.
	 */
	private void setChartData(List<ProductDetailBean.PriceContrast> list){
		if (list != null){
			ArrayList<String> xVals = new ArrayList<String>();
			
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			
			for(int i = 0; i< list.size(); i++){
				ProductDetailBean.PriceContrast bean = list.get(i);
				xVals.add(bean.salename);
				yVals.add(new Entry(bean.saleprice, i));
			}

			// create a dataset
			LineDataSet set1 = new LineDataSet(yVals, "");
			set1.setDrawValues(false);// 不显示具体数值
			set1.setColor(Color.WHITE);
			set1.setCircleColor(Color.WHITE);
			set1.setLineWidth(1f);
			set1.setCircleSize(3f);

			set1.setDrawCircleHole(true);// 设置小圆点内不填充
			set1.setValueTextSize(9f);
			set1.setFillAlpha(65);

			// 添加数据

			ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
			dataSets.add(set1); // add the datasets

			LineData data = new LineData(xVals, dataSets);


			// set data
			mChart.setData(data);
		}
		
	}


	/**
	 * Lets the user type a quantity. The length filter and digit-only key listener limit input to
	 * 0–9999. OK parses the text, and any result of 0 or below becomes 1, so typing "0" gives 1.
	 */
	private void showTuanNumDialog(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
		final EditText edit = (EditText)view.findViewById(R.id.dialog_edit);
		edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		edit.setHint(R.string.tuan_num_hint);
		edit.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_NUMBER;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[]{'1','2','3','4','5','6','7','8','9','0'};
			}
		});
		edit.setText(String.valueOf(mCurNum));
		final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setView(view)
				.create();
		view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurNum = ContextUtil.toInt(edit.getText().toString());
				if (mCurNum <= 0)
					mCurNum = 1;
				tvTuanNum.setText(String.valueOf(mCurNum));
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.sub_tv:
				// Stops at 1, so pressing minus at 1 does nothing.
				if (mCurNum > 1){
					mCurNum--;
					tvTuanNum.setText(String.valueOf(mCurNum));
				}
				break;

			case R.id.add_tv:
				// Stops at 10000, so 9999 goes to 10000 and further presses do nothing.
				if (mCurNum < 10000){
					mCurNum++;
					tvTuanNum.setText(String.valueOf(mCurNum));
				}
				break;

			case R.id.param_btn:
				// No parameters to show yet, either because the reply hasn't arrived or because
				// all three lists are empty.
				if (checkParamsBeanEmpty()){// 无系统参数
					ToastUtils.showLong(context, R.string.unhave_param);
					return;
				}
				Intent intent = new Intent(context, ProductParamsActivity.class);
				intent.putExtra("bean", mParamsBean);
				startActivity(intent);
				break;

			case R.id.num_tv:
				showTuanNumDialog();
				break;

			case R.id.confirm_tv:
				// 去登陆
				if (!App.isLogin){
					startActivity(new Intent(context, LoginActivity.class));
					return;
				}

				// Before the detail loads the tap is ignored; afterwards the product fields and
				// mCurNum go to the confirmation screen.
				if (mBean != null){
					Intent confirmIntent = new Intent(context, TuanOrderConfirmActivity.class);
					confirmIntent.putExtra("product_id", mBean.id);
					confirmIntent.putExtra("product_img", mBean.promotion_img);
					confirmIntent.putExtra("product_name", mBean.name);
					confirmIntent.putExtra("product_price", mBean.baseprice);
					confirmIntent.putExtra("count", mCurNum);

					startActivityForResult(confirmIntent, request_code);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful confirmation closes this screen; cancel or other results leave it
		// open.
		if (requestCode == request_code && resultCode == RESULT_OK){
			finish();
		}
	}


	/**
	 * True when the parameters are null or when all three parameter lists are empty.
	 */
	private boolean checkParamsBeanEmpty(){
		return null == mParamsBean || (mParamsBean.functionParams.isEmpty() &&
				mParamsBean.specifiParams.isEmpty() &&
				mParamsBean.moreParams.isEmpty());
	}
}
