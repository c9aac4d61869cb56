/*
 * Sets up the Universal Image Loader singleton once per process, from the Application, so that
 * ImageLoader.getInstance().displayImage works in every screen.
 */
package co.brirelia.tigo.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Image loader utils
 */

public class ImageLoaderUtils {

    public void applicationCreate(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(configuration);
    }
}
