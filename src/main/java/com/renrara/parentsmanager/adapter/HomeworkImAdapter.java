/*
 * Binds HomeworkItem questions to list rows, with behaviour that depends on the host context.
 * Inside HomeworkImActivity the answer and reading areas are hidden and disabled, and the avatar
 * is the stored user's head picture. Anywhere else those areas are shown, tapping either opens
 * AnswerActivity with the item as the "question" extra, and the avatar follows the item's
 * askroles. Rows reuse a ViewHolder kept in the tag, and attached images appear in a
 * NoScrollGridView whose cells open the image browser.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrara.parentsmanager.AnswerActivity;
import com.renrara.parentsmanager.HomeworkImActivity;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.NoScrollGridView;
import com.renrara.parentsmanager.widget.CircleBitmapDisplayer;

import java.util.ArrayList;

public class HomeworkImAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * May be null; getCount then reports zero rows.
     */
    private ArrayList<HomeworkItem> items;

    private BitmapUtils bitmapUtils;

    /**
     * Instantiates a new homework message adapter.
     *
     * @param context the context
     * @param lists   the lists
     */
    public HomeworkImAdapter(Context context, ArrayList<HomeworkItem> lists) {
        mContext = context;
        items = lists;
        bitmapUtils = new BitmapUtils(context);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first bind inflates homeworkim_item and caches its children; a recycled row reuses
        // the holder without clearing it, because every field below is set again on each bind.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.homeworkim_item, null);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_Time = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
            holder.readings = (TextView) convertView.findViewById(R.id.readings);
            holder.ll_gridview_answer = (LinearLayout) convertView.findViewById(R.id.ll_gridview_answer);
            holder.ll_have_reading = (LinearLayout) convertView.findViewById(R.id.ll_have_reading);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HomeworkItem itemEntity = items.get(position);

        // The mode is chosen on each bind, and both branches set visibility, clickability and
        // enabled state, so a recycled row never keeps the other mode's settings.
        if (mContext instanceof HomeworkImActivity) {
            holder.ll_gridview_answer.setVisibility(View.GONE);
            holder.ll_have_reading.setVisibility(View.GONE);
            holder.ll_have_reading.setClickable(false);
            holder.ll_have_reading.setEnabled(false);
            //加载互动私信头像
            if (TextUtils.isEmpty(SharedPreferencesUtil.getHeadpic(mContext))) {
                holder.iv_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.teacher_icon));
            } else {
                // An empty URI or a failed load falls back to the student icon, and the loaded
                // image is drawn through CircleBitmapDisplayer.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)    //设置下载的图片是否缓存在内存中
                        .cacheOnDisk(true)        //设置下载的图片是否缓存在SD卡中
                        .bitmapConfig(Bitmap.Config.RGB_565)    //设置图片的解码类型
                        .showImageForEmptyUri(R.drawable.student_icon)    // 默认图
                        .showImageOnFail(R.drawable.student_icon)        // 加载失败图
                        .displayer(new CircleBitmapDisplayer())
                        .build();
                ImageLoader.getInstance().displayImage(SharedPreferencesUtil.getHeadpic(mContext),
                        holder.iv_avatar, options);
            }
        } else {
            holder.ll_gridview_answer.setVisibility(View.VISIBLE);
            holder.ll_have_reading.setVisibility(View.VISIBLE);
            holder.ll_have_reading.setClickable(true);
            holder.ll_have_reading.setEnabled(true);
            // Only the exact role value "家长" picks the student icon; any other value, including
            // null, gets the teacher icon.
            if ("家长".equals(itemEntity.getAskroles())) {
                holder.iv_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_icon));
            } else {
                holder.iv_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.teacher_icon));
            }
        }
        holder.tv_title.setText(itemEntity.getTitle());
        holder.tv_Time.setText(AppUtil.getTimeWeek(itemEntity.getTime()));
        holder.tv_content.setText(itemEntity.getContent());
        holder.readings.setText(itemEntity.getAskcount());

        holder.ll_have_reading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtra with the item compiles only because HomeworkItem is Serializable or
                // Parcelable. FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
                // an Activity.
                Intent intent = new Intent(mContext, AnswerActivity.class);
                intent.putExtra("question", itemEntity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        // Tapping the answer area opens the same AnswerActivity screen as the reading area.
        holder.ll_gridview_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AnswerActivity.class);
                intent.putExtra("question", itemEntity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        if (itemEntity.getImageUrls() != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_launcher)            //加载图片时的图片
                    .showImageOnFail(R.drawable.ic_launcher)               //加载失败是的图片
                    .cacheInMemory(true)                                    //是否现在缓存中加载
                    .cacheOnDisk(true)                                      //是否从SD卡中加载
                    .bitmapConfig(Bitmap.Config.RGB_565)                 //设置最适合的Bitmap.Config
                    .build();                                                //创建配置过得DisplayImageOption对象
            // An empty list hides the grid, and a null list hides it in the outer else branch.
            if (itemEntity.getImageUrls().size() == 0) {
                holder.gridview.setVisibility(View.GONE);
            } else {
                holder.gridview.setVisibility(View.VISIBLE);
                holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, itemEntity.getImageUrls()));
            }

            // The URL list is read again at tap time, so the browser gets the item's list as it is
            // when tapped.
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    AppUtil.imageBrower(mContext, arg2, itemEntity.getImageUrls());
                }
            });

        } else {
            holder.gridview.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        private ImageView iv_avatar;
        private TextView tv_title;
        private TextView tv_Time;
        private TextView tv_content;
        private NoScrollGridView gridview;
        private TextView readings;
        private LinearLayout ll_gridview_answer;
        private LinearLayout ll_have_reading;
    }
}
