package com.dorvanix.unicornradio.assets;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache for the ImageLoader's bitmaps, sized in kilobytes to an eighth of the VM's
 * maximum memory; the least recently used bitmaps are dropped first.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

    public LruBitmapCache() {
        // The size is in KB. For example, a 256 MB heap gives 262144 KB / 8 = 32768 KB of bitmaps.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // This is in KB to match the limit, and integer division counts a bitmap under 1 KB as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
