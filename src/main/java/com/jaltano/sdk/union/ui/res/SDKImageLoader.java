/*
 * Shows an image from a URI in an ImageView using Universal Image Loader. The image is scaled to
 * the view's exact size and cached in memory and on disk.
 */
package com.jaltano.sdk.union.ui.res;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SDKImageLoader {

    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private static DisplayImageOptions options;

    public static void show(ImageView imgView, String uri, Context context, ImageLoadingListener listener) {

        // The loader setup and the options are rebuilt on every call, so show needs no separate
        // setup step before its first use.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        // The load runs asynchronously, and its progress and result reach the caller through the
        // listener.
        imageLoader.displayImage(uri, imgView, options,listener);
    }
}
