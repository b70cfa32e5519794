/*
 * Loads images into views through an afinal FinalBitmap that shares one display config, whose
 * loading and failure placeholders are decoded from drawable resources. The CircleImageView
 * overload uses Universal Image Loader instead and ignores that config. The constructor builds the
 * loader and config only for a non-null context. With null, the fields stay null, and the display
 * and setter calls that dereference them would throw NullPointerException. Setters change the
 * shared config in place, so they affect every later display call on this instance.
 */
package com.talrorex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.gardalin.oral.R;
import com.gardalin.oral.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 
 * @Description: 图片加载工具类
 */

public class FinalBitmapUtil {
	private Context  mContext = null;
	private FinalBitmap mFb = null;
	private BitmapDisplayConfig mConfig = null;
	
	private int mLoadingImageResId  = R.drawable.ic_touxiang_cls;
	private int mLoadFailImageResId = R.drawable.ic_touxiang_cls;
	private Bitmap mLoadingBitmap = null;
	private Bitmap mLoadFailBitmap = null;
	
	private int mSize = 3;  //默认最大线程3个
	
	public FinalBitmapUtil(Context context) {
		if(context != null){
			mContext = context;
			mFb = FinalBitmap.create(mContext);
			mConfig = new BitmapDisplayConfig();
			
			initLoadingBitmap();
			initLoadFailBitmap();
			
			// The decode width and height come from the loading placeholder's pixel size, so
			// images are sized to match it.
			mConfig.setBitmapWidth(mLoadingBitmap.getWidth());
			mConfig.setBitmapHeight(mLoadingBitmap.getHeight());
			mConfig.setLoadingBitmap(mLoadingBitmap);
			mConfig.setLoadfailBitmap(mLoadFailBitmap);
			
			mConfig.setAnimationType(1);
			mFb.configBitmapLoadThreadSize(mSize);
		}
	}
	
	public void display(ImageView iv,String url)
	{
		mFb.display(iv, url, mConfig);
		
	}
	
	public void display(final CircleImageView iv,String imgUrl){
		// No view is passed to loadImage, so no placeholder is shown; the listener sets the bitmap
		// itself on completion, and on failure the view is left as it was.
		ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				iv.setImageBitmap(loadedImage);
			}
		});
	}
	
	public void setloadCompletedAnimation(Animation anim)
	{
		
		// Switches to the user-defined type so the given animation replaces the default one.
		mConfig.setAnimationType(BitmapDisplayConfig.ANIMATION_TYPE_USER_DEFINED);
		mConfig.setAnimation(anim);
		
	}
	
	public void setLoadingImage(int resId)
	{
		this.mLoadingImageResId = resId;
		initLoadingBitmap();
		
		// The decode size is tied to the placeholder, so it is read again from the new bitmap.
		mConfig.setBitmapWidth(mLoadingBitmap.getWidth());
		mConfig.setBitmapHeight(mLoadingBitmap.getHeight());
		mConfig.setLoadingBitmap(mLoadingBitmap);
		
	}
	
	
	public void setLoadFailImage(int resId)
	{
		this.mLoadFailImageResId = resId;
		initLoadFailBitmap();
		
		// Only the failure bitmap changes; the decode size stays tied to the loading placeholder.
		mConfig.setLoadfailBitmap(mLoadFailBitmap);
		
	}
	
	public void setDisplayConfig(BitmapDisplayConfig config)
	{
		// Later setter calls change the passed object itself; the current placeholders are not
		// copied into it.
		this.mConfig = config;
		
	}
	
	
	public void setLoadThreadSize(int size)
	{
		this.mSize = size;
		mFb.configBitmapLoadThreadSize(mSize);  //最大线程数
		
	}
	
	
	/**
	 * Decodes again on every call; it is used by the constructor and setLoadingImage.
	 */
	public void initLoadingBitmap() {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				mLoadingImageResId);
	}
	
	public void initLoadFailBitmap() {
		mLoadFailBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				mLoadFailImageResId);
	}
}
