/*
 * Shows two grids for choosing one class and one subject, then acts on the choice when the confirm
 * button is tapped. The constructor inflates the layout, binds each list to a PopupClassesAdapter
 * and sets up a full-width, focusable popup with a translucent dark background. Tapping an item
 * stores its ClassBean, passes its position to the adapter's setSelection and redraws the grid.
 * Confirm then acts according to the type of the hosting Context. Callers read the picks through
 * the getters and drop them with reBootView.
 */
package com.renrara.parentsmanager.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.renrara.parentsmanager.HomeworkImActivity;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.SendHomeworkMessageActivity;
import com.renrara.parentsmanager.adapter.PopupClassesAdapter;
import com.renrara.parentsmanager.domain.ClassBean;

import java.util.List;

/**
 * 班级科目
 *
 */
public class ClassesPopupWindow extends PopupWindow {
	private Context context;
	private View mClassesView;
	private GridView gridview_classes,gridview_subject;
	private List<ClassBean> classesName,subjecName;
	private PopupClassesAdapter classAdapter;
	private PopupClassesAdapter subjectAdapter;
	private Button determineBtn;
	/**
	 * Null until a class is tapped, and again after reBootView.
	 */
	private ClassBean itemClass;//取班级
	private ClassBean itemSubjet;//取科目
	public ClassesPopupWindow(Context context, List<ClassBean> classesName,List<ClassBean> subjecName) {
		super(context);
		this.context = context;
		this.classesName = classesName;
		this.subjecName = subjecName;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClassesView = inflater.inflate(R.layout.classes_gridview, null);
		determineBtn = (Button) mClassesView.findViewById(R.id.classes_gridview_ok);
		gridview_classes = (GridView) mClassesView.findViewById(R.id.gridview_classes);
		gridview_subject = (GridView) mClassesView.findViewById(R.id.gridview_subject);
		
		// Only classesName is checked; subjecName goes to its adapter as given.
		if (classesName != null) {
			classAdapter = new PopupClassesAdapter(context, classesName);
			subjectAdapter = new PopupClassesAdapter(context, subjecName);
			gridview_classes.setAdapter(classAdapter);
			gridview_subject.setAdapter(subjectAdapter);
		} 

		setContentView(mClassesView);


		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.MATCH_PARENT);

		setFocusable(true);
		setOutsideTouchable(true);

		setAnimationStyle(R.style.AnimTop);


		// ARGB black with alpha 0xB0, which is 176 of 255.
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		setBackgroundDrawable(dw);

		gridview_classes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> grid, View view, int position,
					long arg3) {
				classAdapter.setSelection(position);
				// The cast holds because both adapters are built from ClassBean lists.
				itemClass = (ClassBean) grid.getItemAtPosition(position);
				classAdapter.notifyDataSetChanged();
			}
		});

		gridview_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> grid, View view, int position,
					long arg3) {
				subjectAdapter.setSelection(position);
				itemSubjet = (ClassBean) grid.getItemAtPosition(position);
				subjectAdapter.notifyDataSetChanged();
			}
		});

		determineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A HomeworkImActivity is refreshed. For any other context type the button does
				// nothing and the popup stays open.
				if(context instanceof HomeworkImActivity){
					((HomeworkImActivity)context).onRefresh();
					dismiss();
				}else if (context instanceof SendHomeworkMessageActivity) {
					// The text is set only when both picks exist. A class named "A" and a subject
					// named "B" give "A|B". The popup closes either way.
					if(itemClass!=null && itemSubjet!=null){
						((SendHomeworkMessageActivity)context).setTvClass(itemClass.getClassName()+"|"+itemSubjet.getClassName());
					}
					dismiss();
				}

			}
		});
	}
	public ClassBean getItemClass() {
		if(itemClass!= null && itemClass!=null){
			return itemClass;
		}
		return null;
	}
	public ClassBean getItemSubjet() {
		if(itemSubjet!= null && itemSubjet!=null){
			return itemSubjet;
		}
		return null;
	}

	/**
	 * Redraws both grids, then drops both stored picks, so the getters return null until the next
	 * taps.
	 */
	public   void reBootView(){
		classAdapter.notifyDataSetChanged();
		subjectAdapter.notifyDataSetChanged();
		itemClass = null;
		itemSubjet = null;
	}
}
