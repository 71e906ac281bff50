/*
 * Wraps the Universal Image Loader singleton: init builds its global configuration once, and the
 * displayImage overloads then forward to ImageLoader.getInstance(), so init must run before any of
 * them. Calls without explicit options share defaultOptions, which only turns on memory and disk
 * caching. The nested listener fades an image in the first time each URI finishes loading. The two
 * getters build option sets that use one drawable for the loading, empty-URI and failure
 * placeholders.
 */
package com.fenremex.master.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenremex.master.R;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderUtil {

	private static String TAG = "ImageLoaderUtil";
	private static final String PICTURE_CACHE_DIR = "picture";
	/**
	 * Built once in the static block and reused by the overloads that take no options; it sets no
	 * placeholder images.
	 */
	private static DisplayImageOptions defaultOptions;

	static {
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static void init(Context context) {
		// One tenth of the heap limit goes to the frequency-limited memory cache; with a 64 MB
		// limit that is about 6.4 MB.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);

		// This can be null when the picture directory is missing and cannot be created.
		// The loader's default disk cache is used then.
		File cacheDir = ImageLoaderUtil.getCacheDirectory(context);
		// Three loader threads run just below normal priority, and LIFO order processes the most
		// recently queued display task first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(320, 480) // max width, max height
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize))
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(30 * 1024 * 1024)

				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(cacheDir == null ? null : new UnlimitedDiscCache(cacheDir)// 自定义缓存路径
						)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout(5s),
																						// readTimeout(30s)超时时间
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * @param context
	 *            Context.
	 * @return Cache dir.
	 */
	private static final File getCacheDirectory(Context context) {
		String cacheDir = SystemUtility.getAppCachePath();
		// The cache path is joined to "picture" with no separator added, so it must already end
		// with one for the folder to sit inside it.
		String dir = cacheDir + PICTURE_CACHE_DIR;
		return createDir(dir);
	}

	/**
	 * Returns the File when the path already exists or mkdirs creates it, and null when creation
	 * fails, which makes init fall back as noted there.
	 */
	private static final File createDir(String dir) {
		File appCacheDir = new File(dir);
		if (false == appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				Log.i(TAG, "createDir# Unable to create external cache directory");
				appCacheDir = null;
			}
		}
		return appCacheDir;
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/**
	 * Uses defaultOptions and reports load events to listener, for example an
	 * AnimateFirstDisplayListener.
	 */
	public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, defaultOptions, listener);
	}

	public static void displayImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions option,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, option, listener);
	}

	/**
	 * 
	 * 图片首次显示时淡入
	 * 
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * 已显示过的图片地址
		 */
		private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		/**
		 * 清空列表
		 */
		public void clear() {
			// After clearing, every URI fades in again on its next completed load.
			displayedImages.clear();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Loads that complete without a bitmap are ignored; the view must be an ImageView or
			// the cast fails.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The list holds each URI that has already animated and grows until clear runs; a
				// URI seen before appears with no fade. For example, loading the same URI into two
				// views fades only the first.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 得到头像的ImageLoader方式显示参数
	 * 
	 * @return
	 */
	public static DisplayImageOptions getAvatarDisplayOptions() {
		// Builds a new options object on each call; loading, empty URI and failure all show the
		// same head placeholder, with memory and disk caching on.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_loading_head)
				.showImageForEmptyUri(R.mipmap.icon_loading_head).showImageOnFail(R.mipmap.icon_loading_head).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * 得到评论的ImageLoader方式显示参数
	 * 
	 * @return
	 */
	public static DisplayImageOptions getCommentDisplayOptions() {
		// Same as the avatar options but with the loading_image_bg drawable for all three states.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image_bg)
				.showImageForEmptyUri(R.drawable.loading_image_bg).showImageOnFail(R.drawable.loading_image_bg).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
}
