/*
 * Binds a list of FriendItem posts to list rows and sends praise and comment requests for them.
 * getView fills each row with the sender, time, text, praise and comment counts, praise names, an
 * HTML comment thread and an image grid, reusing row views through a ViewHolder kept in the view's
 * tag and cleared by resetViewHolder. The praise area calls doComments with type 2, and the
 * comment area hands the item to the hosting FriendsActivity. On a "true" reply, doComments edits
 * the shared item list in place, then calls notifyDataSetChanged and the activity's restoreView
 * and setEditNull. The context must be a FriendsActivity, because it is cast to Activity and
 * FriendsActivity.
 */
package com.renrara.parentsmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrara.parentsmanager.FriendsActivity;
import com.renrara.parentsmanager.ParentsManagerApp;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.CommentItem;
import com.renrara.parentsmanager.domain.FriendItem;
import com.renrara.parentsmanager.sharedpreferences.SharedPreferencesUtil;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.NoScrollGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendAdapter extends BaseAdapter {

    private Context mContext;

    private List<FriendItem> items;
    private ParentsManagerApp app;

    private BitmapUtils bitmapUtils;

    /**
     * Instantiates a new friend adapter.
     *
     * @param context the context
     * @param lists   the lists
     */
    public FriendAdapter(Context context, List<FriendItem> lists) {
        mContext = context;
        // The caller's list is kept by reference, so doComments changes the same FriendItem
        // objects the caller holds.
        items = lists;
        bitmapUtils = new BitmapUtils(context);
        // The cast requires an Activity context; the application object supplies the guardian
        // record that doComments sends as both commenter and userrecord.
        app = (ParentsManagerApp) ((Activity) context).getApplication();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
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
        // The row position doubles as the id, so ids are not stable when the list changes order.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The first bind of a row inflates friend_item and looks up each child once; later binds
        // take the holder from the tag and clear its old content first.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.friend_item, null);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvSendName = (TextView) convertView.findViewById(R.id.tvSendName);
            holder.tv_Time = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.comments = (TextView) convertView.findViewById(R.id.comments);
            holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tvPraise);
            holder.ll_Praise = (LinearLayout) convertView.findViewById(R.id.ll_Praise);
            holder.tv_share_names = (TextView) convertView.findViewById(R.id.tv_share_names);
            holder.ll_have_reading = (LinearLayout) convertView.findViewById(R.id.ll_have_reading);
            holder.answer_listview = (TextView) convertView.findViewById(R.id.listView1);
            holder.mOpenIv = (ImageView) convertView.findViewById(R.id.open_iv);
            holder.mPraiseCommentsLt = (LinearLayout) convertView.findViewById(R.id.praise_comments_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }

        // The listeners below capture this item and position, so a tap always acts on the item the
        // row was last bound to.
        final FriendItem itemEntity = items.get(position);
        holder.tvSendName.setText(itemEntity.getSendName());
        holder.tv_Time.setText(AppUtil.getTimeWeek(itemEntity.getSendTime()));
        holder.tv_content.setText(itemEntity.getContent());
        // Concatenating with an empty string passes a String, since TextView.setText(int) would
        // treat the count as a resource id.
        holder.tvPraise.setText("" + itemEntity.getPraiseCount());
        holder.comments.setText("" + itemEntity.getCommentsCount());

        // The praise names are the comma-joined string stored on the item and are shown only when
        // the praise count is positive.
        if (itemEntity.getPraiseCount() > 0) {
            holder.tv_share_names.setVisibility(View.VISIBLE);
            holder.tv_share_names.setText(itemEntity.getPraiseNames());
        }
        // A final alias lets the anonymous listeners capture the holder.
        final ViewHolder holder1 = holder;
        // The open icon only toggles the praise/comment panel between VISIBLE and GONE.
        holder.mOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder1.mPraiseCommentsLt.getVisibility() == View.VISIBLE) {
                    holder1.mPraiseCommentsLt.setVisibility(View.GONE);
                } else {
                    holder1.mPraiseCommentsLt.setVisibility(View.VISIBLE);
                }
            }
        });

        //评论
        holder.ll_have_reading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FriendsActivity) mContext).showAnswer(itemEntity, itemEntity.getId(), position);
                // After the activity takes over the comment input, the panel toggles just as it
                // does for the open icon, so an open panel closes.
                if (holder1.mPraiseCommentsLt.getVisibility() == View.VISIBLE) {
                    holder1.mPraiseCommentsLt.setVisibility(View.GONE);
                } else {
                    holder1.mPraiseCommentsLt.setVisibility(View.VISIBLE);
                }
            }
        });

        //点赞
        holder.ll_Praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is sent as a praise, which doComments sends with opNum 1 and without
                // comment text.
                FriendAdapter.this.doComments(itemEntity, 2, position);
                if (holder1.mPraiseCommentsLt.getVisibility() == View.VISIBLE) {
                    holder1.mPraiseCommentsLt.setVisibility(View.GONE);
                } else {
                    holder1.mPraiseCommentsLt.setVisibility(View.VISIBLE);
                }
            }
        });
        // The comments are joined into one HTML string with one colored line per comment. Name and
        // content are HTML-escaped so that user text such as "a<b" shows literally. For example,
        // name "Amy" with content "a<b" becomes a blue "Amy", a blue ": " and a black "a&lt;b"
        // followed by <br/>. String.valueOf turns a null name or content into the text "null".
        if (itemEntity.getCommtents() != null && itemEntity.getCommtents().size() != 0) {
            holder.answer_listview.setVisibility(View.VISIBLE);

            StringBuilder actionText = new StringBuilder();
            for (CommentItem comment : itemEntity.getCommtents()) {
                actionText.append("<font color=\"#00289a\">" + TextUtils.htmlEncode(String.valueOf(comment.getName())) + "</font>");
                actionText.append("<font color=\"#00289a\">: </font>");
                actionText.append("<font color=\"#000000\">" + TextUtils.htmlEncode(String.valueOf(comment.getContent())) + "</font><br/>");
            }
            holder.answer_listview.setText(Html.fromHtml(actionText.toString()));
        } else {
            holder.answer_listview.setVisibility(View.GONE);
        }

        if (itemEntity.getImageUrls() != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_launcher)            //加载图片时的图片
                    .showImageOnFail(R.drawable.teacher_icon)               //加载失败是的图片
                    .cacheInMemory(true)                                    //是否现在缓存中加载
                    .cacheOnDisk(true)                                      //是否从SD卡中加载
                    .bitmapConfig(Bitmap.Config.RGB_565)                 //设置最适合的Bitmap.Config
                    .build();                                                //创建配置过得DisplayImageOption对象
            // ImageLoader.getInstance() works only after the loader has been initialised with a
            // configuration.
            ImageLoader.getInstance().displayImage(itemEntity.getAvatar(), holder.iv_avatar, options);
            final ArrayList<String> imageUrls = itemEntity.getImageUrls();
            if (imageUrls == null || imageUrls.size() == 0) {
                holder.gridview.setVisibility(View.GONE);
            } else {
                holder.gridview.setVisibility(View.VISIBLE);
                // A new NoScrollGridAdapter is made on every bind, so a recycled row never shows
                // the previous item's images.
                holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, imageUrls));
            }

            // A tap on a grid cell opens the image browser at that cell's index, with the item's
            // full URL list.
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    AppUtil.imageBrower(mContext, arg2, imageUrls);
                }
            });

        } else {
            holder.gridview.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once for each inflated row, not on each
     * bind.
     */
    class ViewHolder {

        private ImageView iv_avatar;
        private LinearLayout mPraiseCommentsLt;// 赞/评论的layout
        private TextView tvSendName;
        private TextView tv_Time;
        private TextView tv_content;
        private TextView comments;
        private NoScrollGridView gridview;
        private TextView tvPraise;
        private TextView answer_listview;
        private LinearLayout ll_Praise;
        private LinearLayout ll_have_reading;
        private TextView tv_share_names;
        private ImageView mOpenIv;
    }

    /**
     * Clears the content of a recycled row before it is bound again.
     */
    private void resetViewHolder(ViewHolder holder) {
        // Clears the old text, avatar and grid adapter so a recycled row does not briefly show the
        // previous item. Visibility is not reset here; getView sets the comment text and grid
        // visibility again on each bind.
        holder.iv_avatar.setImageDrawable(null);
        holder.tvSendName.setText(null);
        holder.tv_Time.setText(null);
        holder.tv_content.setText(null);
        holder.comments.setText(null);

        holder.gridview.setAdapter(null);
        holder.tvPraise.setText(null);
        holder.tv_share_names.setText(null);
        holder.answer_listview.setText(null);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With all rows disabled, list-level item clicks and selection highlighting never fire, so
        // the listeners on a row's children handle all input.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Builds a query-string URL for the post id, the type and the current guardian, then sends it
     * as a POST through xUtils HttpUtils. Type 1 adds the UTF-8 URL-encoded comment text taken
     * from the activity. The result updates items.get(position), so the position must still index
     * the same item when the reply arrives.
     */
    public void doComments(FriendItem friendItem, final int type, final int position) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("http://203.0.113.10:10006/anjiaobanService/relationshipLoad/relationshipLoad_comments.action");
        strBuilder.append("?cmsgrecord=" + friendItem.getId());
        strBuilder.append("&commenttype=" + type);
        strBuilder.append("&commenter=" + app.getGuardianrecord());
        if (type == 1) {
            try {
                // URL encoding keeps spaces, '&' and non-ASCII text from breaking the query
                // string. If the encoding call throws, the commentcontent parameter is left out.
                strBuilder.append("&commentcontent=" + URLEncoder.encode(((FriendsActivity) mContext).getConmmentMes(), "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        strBuilder.append("&userrecord=" + app.getGuardianrecord());
        strBuilder.append("&opType=10");
        // For example, a comment (type 1) sends opNum=2, and a praise (type 2) sends opNum=1.
        strBuilder.append("&opNum=" + (type == 1 ? 2 : 1));

        HttpUtils http = new HttpUtils();
        System.out.println(" =================== 点赞 " + strBuilder.toString());
        http.send(HttpRequest.HttpMethod.POST, strBuilder.toString(), new RequestCallBack<String>() {

            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.v(responseInfo.result);
                // A null or empty reply body is ignored and leaves the list unchanged.
                if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                    try {
                        JSONObject job = new JSONObject(responseInfo.result);
                        // The "flag" field picks the outcome: "true" updates the list, "false"
                        // shows a retry toast, "praise" shows a duplicate-praise toast, and any
                        // other value does nothing. A missing flag or a body that is not JSON
                        // throws JSONException, which is caught and printed.
                        if ("true".equals(job.getString("flag"))) {
                            if (1 == type) {
                                Toast.makeText(mContext, "评论成功", Toast.LENGTH_LONG).show();
                            }

                            if (1 == type) {
                                // Adds a local copy of the comment, made from the message the
                                // activity still holds and the stored user name, so the row
                                // updates without refetching; the item's comment list must be
                                // non-null. The comment count is raised by one.
                                CommentItem comItem = new CommentItem();
                                comItem.setContent(((FriendsActivity) mContext).getConmmentMes());
                                comItem.setName(SharedPreferencesUtil.getUserName(mContext));
                                comItem.setTime(AppUtil.getCurrentTime());
                                items.get(position).getCommtents().add(comItem);
                                items.get(position).setCommentsCount(items.get(position).getCommentsCount() + 1);
                            } else {
                                // The praise count is raised by one, and the user name is appended
                                // to the names. For example, "Li" becomes "Li,Wang", and a blank
                                // value becomes just "Wang". getPraiseNames() must not be null,
                                // since trim() is called on it.
                                items.get(position).setPraiseCount(items.get(position).getPraiseCount() + 1);
                                if (!(items.get(position).getPraiseNames().trim() == null || "".equals(items.get(position).getPraiseNames().trim()))) {
                                    items.get(position).setPraiseNames(items.get(position).getPraiseNames() + "," + SharedPreferencesUtil.getUserName(mContext));
                                } else {
                                    items.get(position).setPraiseNames(SharedPreferencesUtil.getUserName(mContext));
                                }
                            }
                            // Rebinding all rows shows the new counts. The activity then restores
                            // its view and clears its input field, so the comment text is read
                            // before this point.
                            notifyDataSetChanged();
                            ((FriendsActivity) mContext).restoreView();
                            ((FriendsActivity) mContext).setEditNull();

                        } else if ("false".equals(job.getString("flag"))) {
                            Toast.makeText(mContext, "操作失败,请重试", Toast.LENGTH_LONG).show();
                        } else if ("praise".equals(job.getString("flag"))) {
                            Toast.makeText(mContext, "不能重复进行点赞", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A network failure shows no message and changes no state.
            public void onFailure(HttpException error, String msg) {
            }
        });

    }
}
