/*
 * Shows the local picture paths of a pending post as a grid of up to MAX_PICTURES thumbnails,
 * followed by one add cell while there is room. The list is read on every call, so adding or
 * removing paths and then notifying the adapter is enough to update the grid.
 */
package com.renrara.parentsmanager.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.view.NoScrollGridView;

import java.util.List;

/**
 * 待发送的本地图片格子。图片之后是一个"添加"格(位置等于图片数),最多九张图片,满九张时不再显示"添加"格。
 */
public class PicForGridViewAdapter extends BaseAdapter {

	/*** 最多图片数*/
	private static final int MAX_PICTURES = 9;

	private Activity mActivity;
	private List<String> bitMapList;
	private DisplayImageOptions options;

	public PicForGridViewAdapter(Activity activity, List<String> bitMapList, NoScrollGridView gridView) {
		mActivity = activity;
		this.bitMapList = bitMapList;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)								//是否在内存中缓存
				.bitmapConfig(Bitmap.Config.RGB_565)				//图片的解码类型
				.build();
	}

	@Override
	public int getCount() {
		// With fewer than nine paths, one extra cell is counted for adding. For example, 3 paths
		// give 4 cells with the add cell at position 3, while 9 paths give a count of 9 and no add
		// cell.
		return bitMapList.size() < MAX_PICTURES ? bitMapList.size() + 1 : MAX_PICTURES;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no path, so getItem returns null there.
		return position < bitMapList.size() ? bitMapList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_pic_grid, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic_grid);
			holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_pic_grid_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == bitMapList.size()) {
			// "添加"格
			ImageLoader.getInstance().cancelDisplayTask(holder.ivPic);
			holder.ivPic.setImageDrawable(null);
			holder.ivPic.setVisibility(View.GONE);
			holder.tvAdd.setVisibility(View.VISIBLE);
		} else {
			holder.tvAdd.setVisibility(View.GONE);
			holder.ivPic.setVisibility(View.VISIBLE);
			// Paths are wrapped with the file scheme so the loader reads them from local storage.
			// These options set no placeholder and no disk cache.
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(bitMapList.get(position)), holder.ivPic, options);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView ivPic;
		private TextView tvAdd;
	}
}
