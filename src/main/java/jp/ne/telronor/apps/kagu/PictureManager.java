/*
 * Keeps a process-wide, in-memory cache of bitmaps keyed by URL, plus a separate map of times per
 * URL that callers must set themselves. Because the two maps are separate, adding a picture
 * records no time, and getPictureCacheTime reports 0 until setPictureCacheTime is called for that
 * URL.
 */
package jp.ne.telronor.apps.kagu;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureManager {

	private static HashMap<String, Bitmap> mPicCache = new HashMap<String, Bitmap>();
	private static HashMap<String, Long> mPicCacheTime = new HashMap<String, Long>();
	
	public final static void addPicture( String url, Bitmap pic )
	{
		Functions.debuglog("PictureManager","addPicture key="+url);
		mPicCache.put(url, pic);
		return;
	}

	public final static Bitmap getPicture( String url )
	{
		Functions.debuglog("PictureManager","getPicture key="+url);
		Bitmap pic = null;
		if( !mPicCache.containsKey(url) )
		{
			pic = null;
		}
		else
		{
			pic = mPicCache.get(url);
		}
		return pic;
	}
	
	public final static void deletePicture( String url )
	{
		// The time entry is removed only when a picture exists for that URL.
		if (mPicCache.containsKey(url)) {
			mPicCache.remove(url);
			mPicCacheTime.remove(url);
		}
		return;
	}

	/**
	 * Keys are copied into a list first, so entries can be removed while looping. The second loop
	 * clears times whose URL had no picture.
	 */
	public final static void deleteAllPicture() {
		
		// delete all cache
		
		List<String> versions =
		    new ArrayList<String>(mPicCache.keySet());
		for (String key : versions) {
			deletePicture(key);
		}

		versions =
		    new ArrayList<String>(mPicCacheTime.keySet());
		for (String key : versions) {
			mPicCacheTime.remove(key);
		}
		
		return;
	}
	
	public final static void setPictureCacheTime( String url, long time )
	{
		Functions.debuglog("PictureManager","setPictureCacheTime key="+url+" time:"+String.valueOf(time));
		mPicCacheTime.put(url, time);
		return;
	}

	public final static long getPictureCacheTime( String url )
	{
		Functions.debuglog("PictureManager","getPictureCacheTime key="+url);
		long time = 0;
		if( !mPicCacheTime.containsKey(url) )
		{
			time = 0;
		}
		else
		{
			time = mPicCacheTime.get(url);
		}
		return time;
	}

	
}
