/*
 * Shows one thumbnail per image URL in a grid, loading each through the shared image loader with
 * memory and disk caching. A launcher-icon placeholder is shown while loading, for empty addresses
 * and on failure. AnswerAdapter builds one of these for each answer that has pictures.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrara.parentsmanager.R;

import java.util.ArrayList;

/**
 * 网络图片的缩略图格子
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> imageUrls;
	private DisplayImageOptions options;

	public NoScrollGridAdapter(Context context, ArrayList<String> imageUrls) {
		mContext = context;
		this.imageUrls = imageUrls;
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
		// The count equals the URL list size, so an empty list gives an empty grid.
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_grid_picture, null);
			holder = new ViewHolder();
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_grid_picture);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind passes the URL again, so a recycled cell switches to the image at its new
		// position.
		ImageLoader.getInstance().displayImage(imageUrls.get(position), holder.ivPicture, options);
		return convertView;
	}

	class ViewHolder {
		private ImageView ivPicture;
	}
}
