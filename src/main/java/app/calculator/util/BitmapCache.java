/*
 * Keeps bitmaps in one static map keyed by string and shared by all callers. getOrCreate returns
 * the stored bitmap only when it is unrecycled and exactly the requested size; otherwise it
 * allocates a new ARGB_8888 bitmap and stores it under the key.
 */
package app.calculator.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public   abstract class BitmapCache {



    public static Map cache = new HashMap();


    public static void clear() {
        if ((Map) cache != null) {
            ((Map) cache).clear();
        }
    }

    public static Bitmap get(String key) {
        return (Bitmap) ((Map) cache).get((Object) key);
    }

    public static Bitmap getOrCreate(String key, int width, int height) {
        Bitmap cached = (Bitmap) ((Map) cache).get((Object) key);
        Bitmap result;
        // A cached 100x50 bitmap asked for as 100x60 fails this check, and a new bitmap replaces
        // it under the key.
        if (cached != null && !cached.isRecycled() && cached.getWidth() == width && cached.getHeight() == height) {
            result = cached;
        } else {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);


            ((Map) cache).put((Object) key, (Object) result);
        }
        return result;
    }



    public static void put(String key, Bitmap bitmap) {
        ((Map) cache).put((Object) key, (Object) bitmap);
    }
}
