package com.cylatix.util;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Sizes Fresco's bitmap memory cache from the heap the device gives the app: 4 MB under a 32 MB
 * heap, 6 MB under 64 MB, else a quarter of it.
 */
public class LollipopBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private static final int MAX_ENTRADAS = 56;

    private final ActivityManager activityManager;

    public LollipopBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        return new MemoryCacheParams(tamanhoMaximo(), MAX_ENTRADAS, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private int tamanhoMaximo() {
        long heap = (long) activityManager.getMemoryClass() * ByteConstants.MB;
        if (heap < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (heap < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        }
        return (int) Math.min(heap / 4, Integer.MAX_VALUE);
    }
}
