/*
 * Supplies drawables for img tags while Html text is built: getDrawable returns an empty
 * placeholder at once, Universal Image Loader fetches the picture, and its callback fills the
 * placeholder, fits it to the TextView width and re-sets the text so the layout is recomputed.
 */
package com.renrara.parentsmanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renrara.parentsmanager.domain.AppValues;

/**
 * Html中&lt;img&gt;图片的异步加载,加载完成后刷新TextView
 * 
 */
public class URLImageGetter implements Html.ImageGetter {
	private Context context;
	private TextView textView;

	public URLImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		// Sources starting with "http" (https included) are used as is; others are prefixed with
		// AppValues.picUrl.
		String url = source.startsWith("http") ? source : AppValues.picUrl + source;
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					// Scales to the text width keeping the aspect ratio, e.g. 1000 x 600 into 500
					// gives 500 x 300; a zero width before layout keeps the full size.
					height = height * maxWidth / width;
					width = maxWidth;
				}
				urlDrawable.drawable = new BitmapDrawable(context.getResources(), loadedImage);
				urlDrawable.drawable.setBounds(0, 0, width, height);
				// The outer bounds decide the space the layout reserves; the inner ones decide
				// where the picture is drawn.
				urlDrawable.setBounds(0, 0, width, height);
				// 重新设置文字,使TextView按图片大小重新排版
				textView.setText(textView.getText());
			}
		});
		return urlDrawable;
	}

	/**
	 * 图片加载前为空,加载完成后绘制图片
	 */
	class URLDrawable extends BitmapDrawable {
		private Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
