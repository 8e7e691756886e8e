/*
 * A memory cache for the image loader that holds at most countOfBitmaps bitmaps and evicts in
 * insertion order: map holds the bitmaps and mKeys their keys from oldest to newest. Evicted and
 * removed bitmaps are recycled if not already recycled.
 */
package com.quarirex.utils.bitmapmanager;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class BitmapMemoryCache implements MemoryCache {
	private int countOfBitmaps;// 缓存的图片数
	private HashMap<String, Bitmap> map;
	private ArrayList<String> mKeys;

	public BitmapMemoryCache(int countOfBitmaps) {
		this.countOfBitmaps = countOfBitmaps;
		this.map = new HashMap<String, Bitmap>();
		this.mKeys = new ArrayList<String>();
	}

	@Override
	public boolean put(String key, Bitmap value) {
		// 新缓存图片导致现存图片超出缓存大小时，首先将老图片移除缓存
		// A key that is already present only replaces its bitmap: nothing is evicted, and its
		// key moves to the end of mKeys instead of being listed twice.
		if (!mKeys.remove(key)) {
			trimToSize(this.countOfBitmaps);
		}
		map.put(key, value);
		mKeys.add(key);
		return true;
	}

	private void trimToSize(int maxSize) {
		// With a capacity of 2 after putting a and b, putting c finds size 2, drops a from both
		// structures and recycles it. get does not reorder keys, so this is not
		// least-recently-used.
		if (map.size() >= countOfBitmaps) {
			String key = mKeys.get(0);
			Bitmap value = map.remove(key);
			mKeys.remove(key);
			if (value != null && !value.isRecycled()) {
				value.recycle();
			}
		}

	}

	@Override
	public Bitmap get(String key) {
		return map.get(key);
	}

	@Override
	public void remove(String key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		Bitmap previous = map.remove(key);
		mKeys.remove(key);
		if (previous != null && !previous.isRecycled()) {
			previous.recycle();
		}
	}

	@Override
	public Collection<String> keys() {
		// Returns a copy, so callers can iterate it while the cache changes.
		return new HashSet<String>(map.keySet());
	}

	@Override
	public void clear() {
		// Empties both collections without recycling the bitmaps they held.
		map.clear();
		mKeys.clear();
	}

}
