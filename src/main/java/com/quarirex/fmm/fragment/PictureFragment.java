/*
 * Shows a swipeable set of zoomable house pictures built from a comma-separated string of image
 * paths. The constructor splits the string into datas and stores it in the fragment arguments so a
 * re-created fragment can restore it in onCreate. initViewPager creates one
 * SubsamplingScaleImageView per path, tagged with that path; the adapter loads each image through
 * BitmapCacheManager when its page is created and shows a default drawable if no bitmap comes
 * back. Each page change reports its index to the hosting HousePictureActivity. A long press
 * offers to save the visible image through saveImageToGallery.
 */
package com.quarirex.fmm.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quarirex.fmm.R;
import com.quarirex.fmm.activity.HousePictureActivity;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.subscaleview.ImageSource;
import com.quarirex.view.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 房屋图片浏览
 * 
 */
public class PictureFragment extends Fragment {

	private View mView;
	private ViewPager viewpager;
	/**
	 * Image paths, one per page, in page order.
	 */
	private List<String> datas = new ArrayList<String>();
	/**
	 * Kept in step with datas, so index i shows datas.get(i); the adapter hands back these same
	 * view objects rather than creating new ones.
	 */
	private List<SubsamplingScaleImageView> images = new ArrayList<SubsamplingScaleImageView>();
	int positons = 0;

	
	/**
	 * The system re-creates the fragment through this constructor; the pages come back from the
	 * arguments in onCreate.
	 */
	public PictureFragment(){
	}

	/**
	 * A comma-separated path becomes one page per entry, empty pieces included; a null or empty
	 * path leaves no pages. The pages are kept in the arguments for a re-created fragment.
	 */
	public PictureFragment(String path){
		if (!TextUtils.isEmpty(path)) {
			if(path.contains(",")){
				String[] paths=path.split(",");
				for (String url:paths) {
					datas.add(url);
				}
			}else
				datas.add(path);
			}
		Bundle args = new Bundle();
		args.putStringArrayList("datas", new ArrayList<String>(datas));
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is filled from the arguments only when no constructor argument filled it, which
		// is the case when the system re-creates the fragment.
		if (datas.isEmpty() && getArguments() != null) {
			datas.addAll(getArguments().getStringArrayList("datas"));
		}
	}
	
	/**
	 * Number of pages; 0 when no path was given, unlike getSize.
	 */
	public int reBack(){
		return datas.size();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_picture, null);
		viewpager=(ViewPager) mView.findViewById(R.id.viewpager);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 初始化ViewPager
		initViewPager();

	}

	/**
	 * 初始化ViewPager
	 * 
	 */
	private void initViewPager() {
		for (int i=0;i<datas.size();i++) {
			SubsamplingScaleImageView iv = new SubsamplingScaleImageView(getActivity());
			// The tag carries the path, and instantiateItem reads it back from the view.
			iv.setTag(datas.get(i));
			images.add(iv);
		}
		viewpager.setAdapter(new MyAdapter());
		viewpager.setOnPageChangeListener(pagechange);
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			final SubsamplingScaleImageView iv = images.get(position);
			final String url = (String) iv.getTag();
			// The bitmap may arrive after this method returns; the callback then sets the image
			// and re-attaches the view at full size.
			BitmapCacheManager.getInstance(getActivity()).loadImage(url, new BitmapCacheManager.RetrieveBitmapListener() {

				@Override
				public void onBitmapRetrieve(final Bitmap bitmap, String path) {
					if(bitmap != null){
						iv.setImage(ImageSource.bitmap(bitmap));
					}else{
						iv.setImage(ImageSource.resource(R.drawable.default_image_bg));
					}
					// The view is removed before it is added again because it may already be in
					// the container, and adding a view that already has a parent throws
					// IllegalStateException.
					container.removeView(iv);
					container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			});


			
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final View dialogView = LayoutInflater.from(getActivity()).inflate(
							R.layout.dialog_save_image, null);
					Button btnSave = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
					Button btnCancel = (Button) dialogView
							.findViewById(R.id.dialog_cancel_btn);
					final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
							AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).create();
					Window w = dialog.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					// These offsets are written into the dialog window's attributes before it is
					// shown.
					lp.x = 200;
					lp.y = 400;
					btnSave.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The drawing cache captures what the view currently draws, including
							// any zoom or pan, not the original bitmap.
							iv.setDrawingCacheEnabled(true);
							Bitmap imageBitmap = iv.getDrawingCache();
							saveImageToGallery(getActivity(), imageBitmap);
							dialog.dismiss();
							
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					// Returning false reports the long click as not consumed.
					return false;
				}
			});
			// The same remove-then-add step attaches the page at once, before any bitmap arrives,
			// and returns it as the page key that isViewFromObject compares against.
			container.removeView(iv);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

	}

	ViewPager.OnPageChangeListener pagechange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		// The cast requires the host activity to be HousePictureActivity.
		@Override
		public void onPageSelected(int position) {
			((HousePictureActivity) getActivity()).setIndex(position);
		}
	};
	
	
	/**
	 * Writes the bitmap as a JPEG file in a FangMM folder under external storage, naming it with
	 * the current time in milliseconds. It then inserts the file into the system image store and
	 * sends a media-scan broadcast for the storage root.
	 */
	public static void  saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "FangMM");  
        if (!appDir.exists()) {  
            appDir.mkdir();  
        }  
        String fileName = System.currentTimeMillis() + ".jpg";  
        File file = new File(appDir, fileName);  
        FileOutputStream fos = null;
        try {  
            fos = new FileOutputStream(file);  
            // The JPEG is written at quality 100, the highest setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
            fos.flush();  
        } catch (Exception e) {  
            e.printStackTrace();  
            ToastUtils.showLong(context, R.string.save_user_info_fail);
            // If writing fails, the failure toast is shown and the method returns, so neither the
            // gallery insert nor the broadcast happens.
            return;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }  
  
        // 其次把文件插入到系统图库  
        try {  
        	// Insertion runs only after the file was written; if it fails, its exception is
        	// caught and only the success toast is skipped.
        	MediaStore.Images.Media.insertImage(context.getContentResolver(),  
                    file.getAbsolutePath(), fileName, null);  
        	ToastUtils.showLong(context, R.string.save_succes);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        // 最后通知图库更新  
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                 Uri.parse("file://" + Environment.getExternalStorageDirectory()))); 
        
       
    }  
	
	/**
	 * Like reBack, but never below 1: no paths gives 1, and three paths give 3.
	 */
	public int getSize(){
		int count = 1;
		if (datas.size() > 0) {
			count = datas.size();
		}
		return count;
	}

}
