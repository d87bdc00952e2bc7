/*
 * Pages a list of Banner images for a ViewPager, making each page a fresh full-bleed ImageView.
 * Images load through the shared image loader, with a launcher-icon placeholder for loading, empty
 * and failed URLs. Tapping a page opens NewContentActivity with the banner's news id.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrara.parentsmanager.NewContentActivity;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.Banner;

import java.util.List;

/**
 * 首页广告轮播图。点击一张图打开它的新闻(轮播图统计 opType 12)。
 */
public class BannerAdapter extends PagerAdapter {

	private Context mContext;
	private List<Banner> banners;
	private DisplayImageOptions options;

	public BannerAdapter(Context context, List<Banner> banners) {
		mContext = context;
		this.banners = banners;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)			//加载图片时的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)		//图片地址为空时的图片
				.showImageOnFail(R.drawable.ic_launcher)			//加载失败时的图片
				.cacheInMemory(true)								//是否在内存中缓存
				.cacheOnDisk(true)									//是否在SD卡中缓存
				.bitmapConfig(Bitmap.Config.RGB_565)				//图片的解码类型
				.build();
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Banner banner = banners.get(position);
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(banner.getBannerUrl(), imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewContentActivity.class);
				intent.putExtra("newid", banner.getNewId());
				// opNum is passed as the string "1" for every banner tap.
				intent.putExtra("opNum", "1");
				mContext.startActivity(intent);
			}
		});
		// The view is added to the container before it is returned, and destroyItem removes that
		// same object, so added and removed pages stay paired.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
