/*
 * Wraps one Universal Image Loader instance behind a lazily created singleton. The constructor
 * configures the loader once, with a 2 MB memory cache and an unbounded disk cache under
 * PathUtil's image cache directory whose file names come from mFileNameGenerator. The loadImage
 * overloads hand results to a RetrieveBitmapListener through AnimateFirstDisplayListener, which
 * works out the disk-cache path from the same generator and posts the callback onto the main
 * thread. displayImage fills an ImageView directly, and downloadPictureInOrder fetches a URL list
 * one by one on its own thread.
 */
package com.quarirex.utils.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.quarirex.utils.PathUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCacheManager {
	private static BitmapCacheManager sInstance;
	private ImageLoader mImageLoader;
	private Context context;
	private FileNameGenerator mFileNameGenerator = null;// 根据URL生成唯一文件名

	private HashMap<String, WeakReference<Bitmap>> map = new HashMap<String, WeakReference<Bitmap>>();
	/**
	 * Handler on the main looper, so RetrieveBitmapListener callbacks run on the UI thread
	 * whatever thread the loader finishes on.
	 */
	private Handler mMainHandler;

	private BitmapCacheManager(Context context) {
		mMainHandler = new Handler(Looper.getMainLooper());
		this.context = context;
		mFileNameGenerator = new HashCodeFileNameGenerator();

		// denyCacheImageMultipleSizesInMemory keeps one decoded size per URI in memory, and LIFO
		// processing loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCache(
						new UnlimitedDiscCache(new File(PathUtil
								.getImageCachePath(context)))).diskCacheFileNameGenerator(mFileNameGenerator) // Name ImageLoader use to
							// cache disk files
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		mImageLoader = ImageLoader.getInstance();
		// The constructor is reached only from getInstance, so the shared ImageLoader is
		// initialised with this configuration once.
		mImageLoader.init(config);
	}

	public synchronized static BitmapCacheManager getInstance(Context context) {
		// Synchronized lazy creation: only the first caller's context is kept, and later context
		// arguments are ignored.
		if (sInstance == null) {
			sInstance = new BitmapCacheManager(context);
		}
		return sInstance;
	}

	/**
	 * 用于顺序取出这个url顺序集合，每次执行任务会执行一次回调
	 * 
	 * @param urls
	 * @param listener
	 */
	public void downloadPictureInOrder(final ArrayList<String> urls,
			final ListPictureDownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// index counts every URL, skipped ones included, so callback indexes match
				// positions in urls.
				int index = 0;
				for (String url : urls) {
					// 图片加入队列
					if (null == url || "".equals(url)) {
						// Null or empty entries are reported as failures without any network or
						// disk access.
						listener.onPictureListFailure(index, url);
					} else {
						// loadImageSync blocks this worker thread until the bitmap is decoded or
						// loading fails, and a null result is reported as a failure. All listener
						// callbacks in this method run on this worker thread, not the main thread.
						Bitmap bitmap = mImageLoader.loadImageSync(url, getDishplayImageOptions());
						if (null == bitmap) {
							listener.onPictureListFailure(index, url);
						} else {
							listener.onEachPictureDownloadFinish(index, url,
									bitmap);
						}
					}
					index++;
				}
				// Called once, after every URL has produced exactly one success or failure
				// callback.
				listener.onPictureListFinish();
			}
		}).start();

	}

	/**
	 * 取出图片并进行处理-在异步禁止处理耗时大图操作
	 * 
	 * @param imageUrl
	 * @param imageProcessor 在这里定义对图片的处理方式
	 * @param targetImageSize 在这里定义获取的图片大小
	 * @param mRetrieveBitmapListener
	 */
	public void loadImage(String imageUrl, ImageProcessor imageProcessor,
			ImageSize targetImageSize,
			RetrieveBitmapListener mRetrieveBitmapListener) {
		// A null URL or size returns without calling the listener at all.
		if (targetImageSize == null || imageUrl == null)
			return;
		// Copies width and height into the library's own ImageSize type; fields never set are 0.
		com.nostra13.universalimageloader.core.assist.ImageSize mTargetImageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(
				targetImageSize.width, targetImageSize.height);
		mImageLoader.loadImage(imageUrl, mTargetImageSize,
				getDishplayImageOptions(imageProcessor),
				new AnimateFirstDisplayListener(mRetrieveBitmapListener));
	}

	/**
	 * 取出图片并进行处理-在异步禁止处理耗时大图操作
	 * 
	 * @param imageUrl
	 * @param mImageProcessor
	 * @param mRetrieveBitmapListener
	 */
	public void loadImage(String imageUrl, ImageProcessor mImageProcessor,
			RetrieveBitmapListener mRetrieveBitmapListener) {
		if (imageUrl == null)
			return;
		mImageLoader.loadImage(imageUrl,
				getDishplayImageOptions(mImageProcessor),
				new AnimateFirstDisplayListener(mRetrieveBitmapListener));
	}

	/**
	 * 按指定大小取出图片
	 * 
	 * @param imageUrl
	 * @param targetImageSize
	 * @param retrieveBitmapListener
	 */
	public void loadImage(String imageUrl, ImageSize targetImageSize,
			RetrieveBitmapListener retrieveBitmapListener) {
		if (targetImageSize == null || imageUrl == null)
			return;
		com.nostra13.universalimageloader.core.assist.ImageSize mTargetImageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(
				targetImageSize.width, targetImageSize.height);
		mImageLoader.loadImage(imageUrl, mTargetImageSize,
				getDishplayImageOptions(),
				new AnimateFirstDisplayListener(retrieveBitmapListener));
	}

	/**
	 * 取出图片
	 * 
	 * @param imageUrl
	 * @param mRetrieveBitmapListener
	 */
	public void loadImage(String imageUrl,
			RetrieveBitmapListener mRetrieveBitmapListener) {
		if (imageUrl == null)
			return;
		mImageLoader.loadImage(imageUrl, getDishplayImageOptions(),
				new AnimateFirstDisplayListener(mRetrieveBitmapListener));
	}

	/**
	 * 填充图片
	 * 
	 * @param uri
	 * @param view 加进ImageView中
	 */
	public void displayImage(String uri, ImageView view) {
		// Uses the default options, so the image is cached in memory and on disk and decoded as
		// RGB_565.
		mImageLoader.displayImage(uri, view, getDishplayImageOptions());
	}

	/**
	 * 获取默认DishplayImageOption
	 * 
	 * @return
	 */
	private DisplayImageOptions getDishplayImageOptions() {
		return getDishplayImageOptions(null);
	}
	
	/**
	 * 填充图片
	 * 
	 * @param imageUrl
	 * @param imageView
	 * @param options
	 */
	public void displayImage(String imageUrl, ImageView imageView,DisplayImageOptions options) {
		mImageLoader.displayImage(imageUrl, imageView, options);
	}


	/**
	 * 获取自定义DishplayImageOption
	 * 
	 * @param bitmapProcessor
	 * @return
	 */
	private DisplayImageOptions getDishplayImageOptions(
			BitmapProcessor bitmapProcessor) {
		// A new options object is built on every call. Both branches cache in memory and on disk,
		// decode as RGB_565 (2 bytes per pixel rather than 4 for ARGB_8888), honour EXIF
		// orientation and show nothing while loading, for an empty URI or on failure; only the
		// first adds bitmapProcessor as a pre-processor, which the library runs on the decoded
		// bitmap before it enters the memory cache.
		DisplayImageOptions options = null;
		if (bitmapProcessor != null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(null) // resource
																				// or
																				// drawable
					.showImageForEmptyUri(null) // resource or drawable
					.showImageOnFail(null) // resource or drawable
					.cacheInMemory(true) // default false
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.preProcessor(bitmapProcessor)
					.displayer(
							new BitmapImageDisplayer(0))
					.build();
		} else {
			options = new DisplayImageOptions.Builder().showImageOnLoading(null) // resource
																				// or
																				// drawable
					.showImageForEmptyUri(null) // resource or drawable
					.showImageOnFail(null) // resource or drawable
					.cacheInMemory(true) // default false
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(
							new BitmapImageDisplayer(0))
					.build();
		}
		return options;
	}

	/**
	 * Adapts the library's loading callbacks to RetrieveBitmapListener; only onLoadingComplete is
	 * overridden, so failed or cancelled loads never reach the listener.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		RetrieveBitmapListener mRetrieveBitmapListener;

		public AnimateFirstDisplayListener(
				RetrieveBitmapListener retrieveBitmapListener) {
			mRetrieveBitmapListener = retrieveBitmapListener;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				final Bitmap loadedImage) {

			// Builds the path the disk cache uses for this URI by running the same
			// mFileNameGenerator that the disk cache was configured with, appended to the cache
			// directory.
			final String picturePath = PathUtil.getImageCachePath(context)
					+ mFileNameGenerator.generate(imageUri);
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {

					// The listener may be null, in which case the load still fills the caches but
					// no one is notified.
					if (mRetrieveBitmapListener != null) {
						mRetrieveBitmapListener.onBitmapRetrieve(loadedImage,
								picturePath);
					}

				}
			});

		}
	}

	/**
	 * 用于订阅在待取回图片时返回的信息，由于磁盘获取图片为异步，在显示图片同时也将返回图片存储路径
	 * 
	 *
	 */
	public interface RetrieveBitmapListener {
		/**
		 * 通知图片此时已被取出，可以使用该资源
		 * 
		 * @param bitmap
		 *            图片
		 * @param picturePath
		 *            图片的存储路径
		 */
		public void onBitmapRetrieve(Bitmap bitmap, String picturePath);
	}

	/**
	 * Lets callers pass a BitmapProcessor through this class's API; it adds no methods of its own.
	 */
	public interface ImageProcessor extends BitmapProcessor {}

	public interface ListPictureDownloadListener {
		/**
		 * 针对列表图片的监听函数
		 * 
		 * @param index
		 *            列表序号
		 * @param url
		 * @param bitmap
		 *            图片
		 */
		public void onEachPictureDownloadFinish(int index, String url,
				Bitmap bitmap);

		public void onPictureListFailure(int index, String url);

		public void onPictureListFinish();
	}

	/**
	 * Target size for the sized loadImage overloads; both fields start at 0 unless set.
	 */
	public static class ImageSize {
		public int width;
		public int height;
	}


	/**
	 * 图片显示方式：按给定时长淡入(0为直接显示)
	 */
	static class BitmapImageDisplayer extends FadeInBitmapDisplayer {
		BitmapImageDisplayer(int durationMillis) {
			super(durationMillis);
		}
	}
}
