/*
 * Binds News items to rows with a picture, title, summary and creation time. Pictures go through
 * the shared image loader with options built once in the constructor. The launcher icon stands in
 * while loading, for an empty address and on failure. Results are cached in memory and on disk as
 * RGB_565 bitmaps, which use two bytes per pixel instead of four.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.News;

import java.util.List;

/**
 * 新闻列表:图片、标题、摘要、时间
 */
public class NewsItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<News> news;
	private DisplayImageOptions options;

	public NewsItemAdapter(Context context, List<News> news) {
		mContext = context;
		this.news = news;
		// One options object is shared by all rows instead of being rebuilt on every bind.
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
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_news, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_news_pic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.tvSummary = (TextView) convertView.findViewById(R.id.tv_news_summary);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News item = news.get(position);
		holder.tvTitle.setText(item.getNewTitle());
		holder.tvSummary.setText(item.getNewSummary());
		// The creation time is shown as the raw string from News, without formatting.
		holder.tvTime.setText(item.getCreateTime());
		// Called on every bind, including recycled rows, so the loader replaces this ImageView's
		// old picture with the new item's.
		ImageLoader.getInstance().displayImage(item.getNewPic(), holder.ivPic, options);
		return convertView;
	}

	class ViewHolder {
		private ImageView ivPic;
		private TextView tvTitle;
		private TextView tvSummary;
		private TextView tvTime;
	}
}
