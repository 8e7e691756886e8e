/*
 * Auto-scrolling advertising banner: a ViewPager of ImageViews with a circle indicator. It starts
 * with three built-in images, and setNetWorkAdvertView can replace them with images loaded from
 * URLs. A Runnable posted on uiHandler moves one page every five seconds and bounces between the
 * ends using stepVelue. Touch, attach and detach events pause and restart it. The page-change
 * animation length is set by replacing ViewPager's private mScroller field with a
 * FixedSpeedScroller through reflection. Taps reach OnBannerItemClickListener only for pages that
 * carry an Integer tag, and the default images have none.
 */
package com.quarirex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.quarirex.fmm.R;
import com.quarirex.fmm.adapter.BannerAdapter;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager.RetrieveBitmapListener;
import com.quarirex.view.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 广告轮播 Banner
 *
 */
public class Banner extends RelativeLayout {

	private ViewPager adView;
	private CirclePageIndicator adview_indicator;
	private ImageView default_adview_item1;
	private ImageView default_adview_item2;
	private ImageView default_adview_item3;
	private boolean isAdItemContinueChange = true;
	/**
	 * Direction of the next automatic step, +1 or -1; the runnable flips it whenever it reaches
	 * either end.
	 */
	private int stepVelue = 1;// 表示设置初始的步长为1,这里将adCurrentItem设置为0，代表当前位置
	private int adCurrentItem;// 表示记录当前banner的位置-----即当前的第0个banner
	private ArrayList<View> adviewList = new ArrayList<View>();
	private float adItemDownX;
	private OnBannerItemClickListener listener;
	private Context context;
	/**
	 * Bound to the looper of the thread that builds the view, so the runnable and every post run
	 * on that thread.
	 */
	Handler uiHandler = new Handler();// handler用来定时切换广告
	private Runnable adviewRunnable = new Runnable() {
		//每5s切换一张广告图片，到两端时反向
		@Override
		public void run() {
			if (isAdItemContinueChange) {
				// Sets a 700 ms animation before the automatic move; the first call also installs
				// the scroller.
				setScrollerTime(700);
				// Example with three pages: from page 1 a +1 step gives 2, which is >= size - 1,
				// so the step turns to -1 and later runs go to 1, then 0, where it turns back to
				// +1. With a single page both branches clamp adCurrentItem to 0.
				adCurrentItem = adView.getCurrentItem() + stepVelue;
				if (adCurrentItem >= adviewList.size() - 1) {
					stepVelue = -1;
					adCurrentItem = adviewList.size() - 1;
				} else if (adCurrentItem <= 0) {
					stepVelue = 1;
					adCurrentItem = 0;
				}
				adView.setCurrentItem(adCurrentItem);
			}
			// Reschedules even when paused by the flag, so the loop runs until the banner leaves
			// the window.
			uiHandler.postDelayed(this, 5 * 1000);
		}
	};
	/**
	 * Created lazily by setScrollerTime and reused after that; it is null until the first call.
	 */
	FixedSpeedScroller scroller;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The field must be set before initView, because initAdPagerView builds the default
		// ImageViews from it.
		this.context = context;
		initView(context);
	}

	public Banner(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_banner, this, true);
		initAdPagerView();
		setLocationAdvertView();
	}

	/**
	 * 设置默认图片 显示三张默认广告图片
	 */
	private void setLocationAdvertView() {
		// Drops any queued run before the pages change; a new run is posted at the end.
		removeCallBack();
		adviewList.clear();
		adviewList.add(default_adview_item1);
		adviewList.add(default_adview_item2);
		adviewList.add(default_adview_item3);
		adView.setAdapter(new BannerAdapter(adviewList));
		adview_indicator.setViewPager(adView);
		adCurrentItem = 0;// 默认当前banner位置 显示第一张 位置 为0
		// The first automatic step comes 700 ms after setup, and later steps every 5 s.
		uiHandler.postDelayed(adviewRunnable, 700);
	}

	private void initAdPagerView() {
		adview_indicator = (CirclePageIndicator) findViewById(R.id.adview_indicator);
		adView = (ViewPager) findViewById(R.id.adview_vp);
		default_adview_item1 = new ImageView(context);
		default_adview_item2 = new ImageView(context);
		default_adview_item3 = new ImageView(context);
		// The three default images share this one LayoutParams instance.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		default_adview_item1.setLayoutParams(lp);
		default_adview_item1.setImageResource(R.drawable.banner_1);
		default_adview_item1.setScaleType(ScaleType.FIT_XY);

		default_adview_item2.setLayoutParams(lp);
		default_adview_item2.setImageResource(R.drawable.banner_2);
		default_adview_item2.setScaleType(ScaleType.FIT_XY);

		default_adview_item3.setLayoutParams(lp);
		default_adview_item3.setImageResource(R.drawable.banner_3);
		default_adview_item3.setScaleType(ScaleType.FIT_XY);

		adView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The raw down X is compared with the up X to tell a tap from a swipe.
					adItemDownX = event.getRawX();
					// Stops auto-scroll while a finger is down; ACTION_UP or ACTION_CANCEL
					// schedules it again after 5 s.
					removeCallBack();
					// Installs the fixed 700 ms scroller before the finger moves, so the settle
					// animation after release also takes 700 ms.
					setScrollerTime(700);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					uiHandler.postDelayed(adviewRunnable, 5 * 1000);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					uiHandler.postDelayed(adviewRunnable, 5 * 1000);
					float upX = event.getRawX();
					// A tap counts only when the raw X at up exactly equals the X at down; any
					// horizontal movement counts as a swipe. The page must also carry an Integer
					// tag, which only setNetWorkAdvertView sets, and the position reported is the
					// pager's current item.
					if (upX == adItemDownX
							&& adCurrentItem < adviewList.size()) {
						Object obj = adviewList.get(adCurrentItem).getTag();
						if (obj != null && obj instanceof Integer) {
							if (listener != null) {
								int position = adView.getCurrentItem();
								listener.onBannerItemClick(position);
							}
						}
					}
				}
				// Returning false leaves the event to the ViewPager, so swiping still works.
				return false;
			}

		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallBack();
		// Restarts auto-scroll on every attach, removing any queued run first so two runs do not
		// stack.
		uiHandler.postDelayed(adviewRunnable, 700);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping here keeps the handler from driving the banner after it leaves the window.
		removeCallBack();
		super.onDetachedFromWindow();
	}

	private void removeCallBack() {
		if (uiHandler != null && adviewRunnable != null) {
			uiHandler.removeCallbacks(adviewRunnable);
		}
	}

	/**
	 * On the first call it uses reflection to put a FixedSpeedScroller into ViewPager's private
	 * mScroller field; later calls only change its duration. Any reflection failure is printed and
	 * swallowed, and the pager keeps its own scroller.
	 */
	private void setScrollerTime(int scrollerTime) {
		try {
			if (scroller != null) {
				scroller.setTime(scrollerTime);
			} else {
				Field mScroller = ViewPager.class
						.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				scroller = new FixedSpeedScroller(adView.getContext(),
						new AccelerateInterpolator());
				scroller.setTime(scrollerTime);
				mScroller.set(adView, scroller);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据服务器传递的URL加载广告图片
	 */
	public void setNetWorkAdvertView(List<String> list) {
		// A null or empty list returns early, keeping the current pages and the running timer.
		if (list == null || list.size() <= 0) {
			return;
		}
		removeCallBack();
		adviewList.clear();
		String url;
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			url = list.get(i);
			final ImageView itemView = new ImageView(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(lp);
			// An empty URL, or a load that returns no bitmap, shows default_image_bg.
			if (!TextUtils.isEmpty(url)) {
				BitmapCacheManager.getInstance(context).loadImage(url,
						new RetrieveBitmapListener() {
							@Override
							public void onBitmapRetrieve(Bitmap bitmap,
									String picturePath) {
								if (bitmap != null) {
									itemView.setImageBitmap(bitmap);
								} else {
									itemView.setImageResource(R.drawable.default_image_bg);
								}
							}
						});
			} else {
				itemView.setImageResource(R.drawable.default_image_bg);
			}
			itemView.setScaleType(ScaleType.FIT_XY);
			// The page index goes in the tag; the touch handler reports taps only for pages with
			// an Integer tag.
			itemView.setTag(i);
			adviewList.add(itemView);
		}
		adView.setAdapter(new BannerAdapter(adviewList));
		adCurrentItem = 0;
		uiHandler.postDelayed(adviewRunnable, 700);
	}
	
	public void setOnBannerItemClickListener(OnBannerItemClickListener listener){
		this.listener = listener;
	}

	public interface OnBannerItemClickListener{
		public void onBannerItemClick(int position);
	}

	/**
	 * 固定切换时长的ViewPager滚动器
	 */
	static class FixedSpeedScroller extends Scroller {
		/**
		 * Scroll duration in milliseconds, 1000 until setTime changes it.
		 */
		private int mDuration = 1000;

		FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		void setTime(int duration) {
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignores the duration ViewPager passes in and uses mDuration, so every page scroll
			// takes the same time.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
