// Stand-in for xUtils (com.lidroid.xutils): written from this app's calls.
package com.lidroid.xutils.bitmap.callback;

/**
 * Where a displayed bitmap came from.
 */
public enum BitmapLoadFrom {
	URI, DISK_CACHE, MEMORY_CACHE
}
