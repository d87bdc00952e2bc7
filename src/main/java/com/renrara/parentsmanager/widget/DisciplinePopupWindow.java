/*
 * Shows one grid for choosing a subject and confirms the pick with a button. The constructor binds
 * the given list, or an empty one, to a PopupClassesAdapter and sets up a full-width, focusable
 * popup with a translucent dark background. A grid tap stores the ClassBean and passes its
 * position to the adapter. Confirm requires a pick, hands it to the host according to its type,
 * resets the adapter selection and dismisses. The stored pick survives confirm until
 * clearClickItem or reBootView clears it.
 */
package com.renrara.parentsmanager.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renrara.parentsmanager.HomeworkImActivity;
import com.renrara.parentsmanager.QuestionActivity;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.SendHomeworkMessageActivity;
import com.renrara.parentsmanager.adapter.PopupClassesAdapter;
import com.renrara.parentsmanager.domain.ClassBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题提问  学科
 * 
 */
public class DisciplinePopupWindow extends PopupWindow {
	private Context context;
	private View mClassesView;
	private GridView gridview_discipline;
	private List<ClassBean> disciplineNameList;
	private PopupClassesAdapter disciplineAdapter;
	private Button determineBtn;
	/**
	 * The last tapped subject. While it is null, confirm only shows a toast.
	 */
	private ClassBean itemDiscipline;
	/**
	 * Written only by setSelection, and separate from the adapter's own selection.
	 */
	private int clickTemp = -1;

	public DisciplinePopupWindow(Context context, List<ClassBean> disciplineLists) {
		super(context);
		this.context = context;
		disciplineNameList = disciplineLists;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClassesView = inflater.inflate(R.layout.question_gridview_discipline, null);
		determineBtn = (Button) mClassesView.findViewById(R.id.discipline_gridview_ok);
		gridview_discipline = (GridView) mClassesView.findViewById(R.id.gridview_discipline);

		// A null list gives an empty grid. This is the only place the grid receives an adapter.
		if (disciplineNameList != null) {
			disciplineAdapter = new PopupClassesAdapter(context, disciplineNameList);
			gridview_discipline.setAdapter(disciplineAdapter);
		} else {
			disciplineAdapter = new PopupClassesAdapter(context, new ArrayList<ClassBean>());
			gridview_discipline.setAdapter(disciplineAdapter);
			disciplineAdapter.notifyDataSetChanged();
		}

		// 设置Popupwindow显示的页面
		setContentView(mClassesView);

		// 设置Popupwindow的高度
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置Popupwindow的宽度
		setWidth(LayoutParams.MATCH_PARENT);

		// 设置Popupwindow可点击
		setFocusable(true);
		setOutsideTouchable(true);

		// 设置Popupwindow显示和消失的动画
		setAnimationStyle(R.style.AnimTop);

		// 设置Popupwindow的背景颜色
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		setBackgroundDrawable(dw);

		gridview_discipline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> grid, View view, int position, long arg3) {
				disciplineAdapter.setSelection(position);
				itemDiscipline = (ClassBean) grid.getItemAtPosition(position);
				disciplineAdapter.notifyDataSetChanged();
			}
		});

		determineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing picked, a long toast asks for a subject and the popup stays open.
				if (itemDiscipline != null) {
					// SendHomeworkMessageActivity receives the subject name as text.
					if (context instanceof SendHomeworkMessageActivity) {
						((SendHomeworkMessageActivity) context).setTvClass(itemDiscipline.getClassName());
					} else if (context instanceof QuestionActivity) {
						// The message carries only what = 1. The subject itself is available only
						// through getClickItem.
						Message msg = new Message();
						msg.what = 1;
						((QuestionActivity) context).getmHandler().sendMessage(msg);
					}else if(context instanceof HomeworkImActivity){
						((HomeworkImActivity)context).onRefresh();
						dismiss();
					}
					// Clears the grid highlight state but keeps itemDiscipline, so getClickItem
					// still returns the pick after the popup closes.
					onGridviewDataChanged();
					dismiss();
				}else {
					Toast.makeText(context, "请选择科目", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void onGridviewDataChanged() {
		// -1 matches no grid position.
		disciplineAdapter.setSelection(-1);
		disciplineAdapter.notifyDataSetChanged();
	}

	public ClassBean getClickItem() {
		if (itemDiscipline != null && itemDiscipline != null) {
			return itemDiscipline;
		}
		return null;
	}

	public void clearClickItem() {
		itemDiscipline = null;
	}

	/**
	 * Stores the value in clickTemp only. Neither the adapter nor the grid is touched.
	 */
	public void setSelection(int position) {
		clickTemp = position;
	}

	/**
	 * Clears the adapter selection and the stored pick, so getClickItem returns null and confirm
	 * shows the toast until a new tap.
	 */
	public void reBootView() {
		disciplineAdapter.notifyDataSetChanged();
		disciplineAdapter.setSelection(-1);
		itemDiscipline = null;
		
	}
}
