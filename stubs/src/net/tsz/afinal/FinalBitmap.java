/*
 * Stand-in for afinal's FinalBitmap: shows an image from a URL in an ImageView, handing the loading
 * on to Universal Image Loader with the config's loading and failure bitmaps, decode size and
 * animation. The loader is the app's shared one; if it is not set up yet it is set up here with the
 * configured number of loading threads.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {

	private final Context mContext;
	private int mThreadSize = 3;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		if (size > 0) {
			mThreadSize = size;
		}
		return this;
	}

	public void display(ImageView imageView, String uri, final BitmapDisplayConfig config) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(mContext).threadPoolSize(mThreadSize).build());
		}
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (config.getLoadingBitmap() != null) {
			options.showImageOnLoading(new BitmapDrawable(mContext.getResources(), config.getLoadingBitmap()));
		}
		if (config.getLoadfailBitmap() != null) {
			BitmapDrawable fail = new BitmapDrawable(mContext.getResources(), config.getLoadfailBitmap());
			options.showImageOnFail(fail).showImageForEmptyUri(fail);
		}
		ImageSize size = config.getBitmapWidth() > 0 && config.getBitmapHeight() > 0
				? new ImageSize(config.getBitmapWidth(), config.getBitmapHeight()) : null;
		loader.displayImage(uri, new ImageViewAware(imageView), options.build(), size, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (view != null && config.getAnimationType() == BitmapDisplayConfig.ANIMATION_TYPE_USER_DEFINED
						&& config.getAnimation() != null) {
					view.startAnimation(config.getAnimation());
				}
			}
		}, null);
	}
}
