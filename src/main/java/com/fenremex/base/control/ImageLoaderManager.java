package com.fenremex.base.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fenremex.base.util.DLog;

import java.io.File;

/**
 * 图像加载管理器
 * LRU internal memory cache 
 */
public class ImageLoaderManager
{
	private static final String TAG = "ImageLoaderManager";
	private static final String PICTURE_CACHE_DIR = "picture";

	/**
	 * imageLoader stays null until init runs, so every displayImage call before that throws.
	 */
	private static ImageLoaderManager imageLoaderManager = new ImageLoaderManager();

	private ImageLoader imageLoader = null;
	//默认属性
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
	
	public DisplayImageOptions getDefaultOptions()
	{
		return defaultOptions;
	}
	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	public static ImageLoaderManager getInstance()
	{
		return imageLoaderManager;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param picDirPath web图片保存地址
	 */
	public void init(Context context, String picDirPath)
	{

		// Memory cache size: one eighth of the max VM memory, in bytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
		
		// The cap is an eighth of the heap limit. For example, a 64 MiB limit gives an 8 MiB
		// bitmap cache. Both branches get the same byte limit.
		MemoryCache memoryCache;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			memoryCache = new LruMemoryCache(maxMemory);
		} else
		{
			memoryCache = new LRULimitedMemoryCache(maxMemory);
		}
		
		File cacheDir = getCacheDirectory(context, picDirPath);

		DLog.i(TAG, "init#cacheDir=" + cacheDir.toString());
		
		// Decoding threads run below normal priority. Only one decoded size per image URI is kept
		// in memory. LIFO loads the most recently requested images first. The disc cache has no
		// size bound.
		ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(memoryCache)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(imageLoaderConfig);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Returns the picture cache directory. It is created under the given path if external storage is
	 * mounted, otherwise (or if that fails) next to the application cache directory.
	 * 
	 * @param context Application context
	 * @param cacheDirS base path for the picture directory on external storage
	 * @return Cache directory, or null if it could not be created
	 */
	public static File getCacheDirectory(Context context, String cacheDirS)
	{
		File appCacheDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// The name is joined without a separator, so the caller's path must end in one. For
			// example, "/sdcard/app/" gives "/sdcard/app/picture".
			appCacheDir = createDir(cacheDirS + PICTURE_CACHE_DIR);
		}
		if (appCacheDir == null)
		{
			// getPath() has no trailing separator, so this names a sibling of the cache directory.
			// For example, ".../cache" becomes ".../cachepicture".
			appCacheDir = createDir(context.getCacheDir().getPath() + PICTURE_CACHE_DIR);
		}
		return appCacheDir;
	}

	private static File createDir(String dir)
	{
		File appCacheDir = new File(dir);
		// An existing path is returned as it is, and only a failed mkdirs yields null.
		if (!appCacheDir.exists())
		{
			if (!appCacheDir.mkdirs())
			{
				DLog.i(TAG, "createDir# Unable to create external cache directory");
				return null;
			}
		}
		return appCacheDir;
	}
	/**
	 * 通过图片url加载图片（异步）得到Bitmap返回给图片显示View
	 * 
	 * @param imageUrl
	 * @param imageView
	 */
	public void displayImage(String imageUrl, ImageView imageView)
	{
		imageLoader.displayImage(imageUrl, imageView, defaultOptions);
	}
	/**
	 * 通过图片url加载图片（异步）得到Bitmap返回给图片显示View
	 * 
	 * @param imageUrl
	 * @param imageView
	 */
	public void displayImage(String imageUrl, ImageView imageView,DisplayImageOptions options)
	{
		imageLoader.displayImage(imageUrl, imageView, options);
	}
	public void displayImage(String imageUrl, ImageView imageView, ImageLoadingListener listener)
	{
		imageLoader.displayImage(imageUrl, imageView, defaultOptions, listener);
	}
	public void displayImage(String imageUrl, ImageView imageView,DisplayImageOptions option, ImageLoadingListener listener)
	{
		imageLoader.displayImage(imageUrl, imageView, option, listener);
	}
}
