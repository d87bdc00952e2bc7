/*
 * Shows a list of Notice homework entries, each with its title and sender, weekday-formatted time,
 * an urgency label and a "new" marker. The first newCount positions get the marker, so the list is
 * expected to hold the new entries first. Row child views are found lazily through a ViewWrapper
 * kept in the row's tag.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.Notice;
import com.renrara.parentsmanager.util.AppUtil;

import java.util.ArrayList;

public class HomeworkAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Notice> data;
    private LayoutInflater inflater;
    /**
     * The number of leading rows marked new. For example, with 3 the rows at positions 0, 1 and 2
     * show the marker.
     */
    private int newCount;

    public HomeworkAdapter(Context context, ArrayList<Notice> data, int newCount) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.newCount = newCount;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_remind, null);
            convertView.setTag(new ViewWrapper(convertView));
        }
        ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
        // An empty or null list binds nothing, and the recycled or new row is returned as it is.
        if (data != null && data.size() > 0) {
            if (position < newCount) {
                wrapper.getNewMsgImg().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE instead of GONE keeps the marker's space, so titles line up whether or
                // not a row is new.
                wrapper.getNewMsgImg().setVisibility(View.INVISIBLE);
            }
            Notice remind = data.get(position);
            // Shows "Title(Name)" with no space before the parenthesis.
            wrapper.getTitle().setText(remind.getTitle() + "(" + remind.getUserName() + ")");
            wrapper.getTime().setText(AppUtil.getTimeWeek(remind.getTime()));
            // "1" shows the urgent label and "0" the plain one. Any other value clears the type
            // text, as on a new row.
            if ("1".equals(remind.getMsgisurgent())) {
                wrapper.getType().setText("紧急作业");
            } else if ("0".equals(remind.getMsgisurgent())) {
                wrapper.getType().setText("作业");
            } else {
                wrapper.getType().setText("");
            }
        }
        return convertView;
    }

    /**
     * Looks up each child view on the first getter call and caches it, so each inflated row calls
     * findViewById at most once per view.
     */
    class ViewWrapper {

        private View view;
        private ImageView newMsgImg;
        private TextView title;
        private TextView time;
        private TextView type;

        public ViewWrapper(View view) {
            this.view = view;
        }

        public ImageView getNewMsgImg() {
            if (newMsgImg == null) {
                newMsgImg = (ImageView) view.findViewById(R.id.newMsgImg);
            }
            return newMsgImg;
        }

        public TextView getTitle() {
            if (title == null) {
                title = (TextView) view.findViewById(R.id.title);
            }
            return title;
        }

        public TextView getTime() {
            if (time == null) {
                time = (TextView) view.findViewById(R.id.time);
            }
            return time;
        }

        public TextView getType() {
            if (type == null) {
                type = (TextView) view.findViewById(R.id.type);
            }
            return type;
        }
    }
}
