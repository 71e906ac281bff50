/*
 * Singleton cache that keeps strings, ints and booleans in one private SharedPreferences file and
 * whole objects as Java-serialized private files whose names end in ".ser". Call init before
 * anything else, because every other method goes through the stored context and fails with a
 * NullPointerException while it is still null. Reads of missing preference keys return a default,
 * and object reads return null on any failure.
 */
package com.fenremex.base.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenremex.base.util.DLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 数据缓存管理器 
 * 使用SharedPreferences和序列化文件对数据、对象进行缓存管理
 */
public class CacheDataManager
{
	private final String TAG = "CacheDataManager";

	private static CacheDataManager instance = new CacheDataManager();

	private CacheDataManager()
	{

	}

	public static CacheDataManager getInstance()
	{
		return instance;
	}

	private Context mContext;

	public void init(Context context)
	{
		// Holding the application context keeps this long-lived singleton from pinning an
		// activity.
		mContext = context.getApplicationContext();
	}
	private static final String SHARED_PREFERENCES_CACHE_FILE = "cache_file";
	public void saveData(String cacheKey, String data)
	{
		DLog.d(TAG,"cacheKey = " + cacheKey + "data = " + data);
		SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(cacheKey, data);
		// commit writes the file synchronously and returns only after the preference file has been
		// written.
		editor.commit();
	}
	public void saveData(String cacheKey, int data)
	{
		DLog.d(TAG,"cacheKey = " + cacheKey + "data = " + data);
		SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(cacheKey, data);
		editor.commit();
	}
	public void saveData(String cacheKey, boolean data)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(cacheKey, data);
		editor.commit();
	}
	public void deleteData(String cacheKey)
	{
		DLog.d(TAG,"cacheKey = " + cacheKey );
		SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CACHE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(cacheKey);
		editor.commit();
	}

	public String getData(String cacheKey)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CACHE_FILE, Context.MODE_PRIVATE);
		// The value is looked up twice, once for the log line and once for the return.
		DLog.d(TAG,"cacheKey = " + cacheKey + "data = " + preferences.getString(cacheKey, ""));
		return preferences.getString(cacheKey, "");
	}
	public int getIntData(String cacheKey)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CACHE_FILE, Context.MODE_PRIVATE);
		DLog.d(TAG,"cacheKey = " + cacheKey + "data = " + preferences.getInt(cacheKey, 0));
		// A missing key yields 0, so a stored 0 cannot be told apart from no entry.
		return preferences.getInt(cacheKey, 0);
	}
	public boolean getBoolData(String cacheKey,boolean def)
	{
		SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_CACHE_FILE, Context.MODE_PRIVATE);
		return preferences.getBoolean(cacheKey, def);
	}
	/**
	 * 读取文件对象
	 * 
	 * @param filePath
	 * @return
	 */
	public Object getDataFile(String filePath)
	{
		Object object = null;
		try
		{
			// The ".ser" suffix matches saveDataFile and deleteDataFile, so callers pass the same
			// bare name to all three.
			FileInputStream fin = mContext.openFileInput(filePath + ".ser");
			try
			{
				ObjectInputStream in = new ObjectInputStream(fin);
				object = in.readObject();
			} finally
			{
				fin.close();
			}
		} catch (Exception e)
		{
			// A missing file, a bad stream or an unknown class all land here and give null.
			DLog.e("" + e);
		}

		return object;
	}

	/**
	 * 删除 saveDataFile 写入的文件对象
	 */
	public boolean deleteDataFile(String filePath)
	{
		return mContext.deleteFile(filePath + ".ser");
	}

	/**
	 * 写入文件对象
	 * 
	 * @param filePath
	 * @param object
	 * @return
	 */
	public boolean saveDataFile(String filePath, Object object)
	{
		boolean isSuccess = false;

		// A null object writes nothing and returns false, leaving any earlier file in place.
		if (null != object)
		{
			try
			{
				FileOutputStream fout = mContext.openFileOutput(filePath + ".ser", Context.MODE_PRIVATE);
				try
				{
					ObjectOutputStream out = new ObjectOutputStream(fout);
					out.writeObject(object);
					// Closing the object stream flushes it, and success is set only after that
					// close.
					out.close();
					isSuccess = true;
				} finally
				{
					fout.close();
				}
			} catch (IOException e)
			{
				DLog.e("" + e);
			}
		}

		return isSuccess;
	}
}
