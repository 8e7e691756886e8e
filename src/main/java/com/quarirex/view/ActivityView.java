/*
 * Shows up to three activity entries from a list of ActivityBean plus a "more" link, and reports
 * taps through an onItemClickListener. init inflates the layout, builds one ViewHolder per slot
 * from the four parallel id arrays and hides the whole view. setData fills the slots, stores each
 * bean as its slot's tag and reveals the view, and onClick reads that tag back. The first bean's
 * type picks the header title and is kept for the "more" callback. onClick calls the listener
 * directly, so setListener has to be called before taps arrive.
 */
package com.quarirex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.ActivityBean;

import java.util.ArrayList;
import java.util.List;

public class ActivityView extends LinearLayout implements OnClickListener{

	private static final String TAG = "ActivityView";
	
	/**
	 * Number of slots in the layout; setData shows at most this many beans and ignores the rest.
	 */
	private static final int MAX_SIZE = 3;
	
	private List<ViewHolder> views = new ArrayList<ViewHolder>();
	/**
	 * The four id arrays are parallel by slot index: index i of each gives the row, title, status
	 * and red-packet views of slot i. init loops over actTitleIds.length, so all four must keep
	 * the same length.
	 */
	private int[] actViewIds = {R.id.activity_1,R.id.activity_2,R.id.activity_3};
	private int[] actTitleIds = {R.id.title1_tv,R.id.title2_tv,R.id.title3_tv};
	private int[] actStatusIds = {R.id.status1_tv,R.id.status2_tv,R.id.status3_tv};
	private int[] actRedPacketIds = {R.id.red_packet1_iv,R.id.red_packet2_iv,R.id.red_packet3_iv};
	 
	private TextView tvActivityTitle;
	
	private List<ActivityBean> mList = new ArrayList<ActivityBean>();
	private onItemClickListener listener;
	
	/**
	 * Type of the first bean from the last non-empty setData; until then it is null and a "more"
	 * tap only logs.
	 */
	private String type;
	
	public ActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ActivityView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_activity, this, true);
		tvActivityTitle = (TextView)findViewById(R.id.activity_title_tv);
		ViewHolder holder;
		int length = actTitleIds.length;
		// Clearing first keeps the holder list at exactly one entry per slot.
		views.clear();
		for (int i = 0; i < length; i++) {
			holder = new ViewHolder();
			holder.actView = findViewById(actViewIds[i]);
			holder.tvName = (TextView)findViewById(actTitleIds[i]);
			holder.tvStatus = (TextView)findViewById(actStatusIds[i]);
			holder.ivRedPacket = (ImageView)findViewById(actRedPacketIds[i]);
			holder.actView.setOnClickListener(this);
			views.add(holder);
		}
		findViewById(R.id.more_tv).setOnClickListener(this);
		// Stays hidden until setData receives a non-empty list.
		this.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the ActivityBean set by setData; a slot never filled, and the "more" link,
		// carry no tag, so bean is null for them.
		ActivityBean bean = (ActivityBean)v.getTag();
		switch (v.getId()) {
		case R.id.activity_1:
		case R.id.activity_2:
		case R.id.activity_3:
			if(bean != null){
				listener.onItemClick(bean);
			}else{
				Log.e(TAG, "bean == null");
			}
			break;
		case R.id.more_tv:
			if(!TextUtils.isEmpty(type)){
				listener.onMoreClick(type);
			}else{
				Log.e(TAG, "type == null");
			}
			break;
		default:
			break;
		}
	}

	public void setListener(onItemClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Example: five beans fill slots 0 to 2 and drop the last two; two beans fill slots 0 and 1
	 * and leave slot 2 hidden. A null or empty list hides the whole view and leaves mList and type
	 * as they were.
	 */
	public void setData(List<ActivityBean> list){
		if(list != null && list.size() > 0){
			// Hiding every slot first stops a shorter list from leaving rows from the previous
			// call visible.
			for(ViewHolder v: views){
				v.actView.setVisibility(View.GONE);
			}
			mList.clear();
			mList.addAll(list);
			int size = mList.size();
			if(size > 0){
				type = mList.get(0).type;
				// A type other than "1", "2" or "3" leaves the previous title text unchanged.
				if("1".equals(type)){
					tvActivityTitle.setText(R.string.awards_collect);
				}else if("2".equals(type)){
					tvActivityTitle.setText(R.string.questionnaire);
				}else if("3".equals(type)){
					tvActivityTitle.setText(R.string.vote);
				}
			}
			if(size > MAX_SIZE){
				size = MAX_SIZE;
			}
			for(int i =0;i<size; i++){
				ViewHolder holder = views.get(i);
				ActivityBean bean = mList.get(i);
				holder.tvName.setText(bean.actName);
				// Status "0" shows the status text; any other value, null included, shows the
				// red-packet image instead.
				if("0".equals(bean.status)){
					holder.tvStatus.setVisibility(View.VISIBLE);
					holder.ivRedPacket.setVisibility(View.GONE);
				}else{
					holder.tvStatus.setVisibility(View.GONE);
					holder.ivRedPacket.setVisibility(View.VISIBLE);
				}
				holder.actView.setTag(bean);
				holder.actView.setVisibility(View.VISIBLE);
			}
			this.setVisibility(View.VISIBLE);
		}else{
			this.setVisibility(View.GONE);
		}
	}
	
	private class ViewHolder{
		public View actView;
		public TextView tvName;
		public TextView tvStatus;
		public ImageView ivRedPacket;
	}
	
	public interface onItemClickListener{
		public void onItemClick(ActivityBean bean);
		public void onMoreClick(String type);
	}
}
