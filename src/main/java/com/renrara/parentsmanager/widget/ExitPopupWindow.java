/*
 * Shows a bottom popup with a log-out button and a cancel button. Log-out casts the host activity
 * to MainActivity and calls exitCurrentAccount, without dismissing the popup itself. Cancel only
 * dismisses. The constructor sets up a full-width, focusable popup with a translucent dark
 * background. A touch listener on the root view closes the popup when a touch is released above
 * the dialog area.
 */
package com.renrara.parentsmanager.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renrara.parentsmanager.MainActivity;
import com.renrara.parentsmanager.R;

public class ExitPopupWindow extends PopupWindow {
	private View mMenuView;
	private Button loginoutBtn,cancelBtn;
	/**
	 * Holds the Activity given to the constructor, for the log-out handler.
	 */
	private Context context;
	public ExitPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_loginout, null);
		loginoutBtn = (Button) mMenuView.findViewById(R.id.loginoutBtn);
		cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
		this.context =context;

		loginoutBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity)ExitPopupWindow.this.context).exitCurrentAccount();

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
		//设置ExitPopupWindow的View
		this.setContentView(mMenuView);
		//设置ExitPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置ExitPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置ExitPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//设置ExitPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		//设置ExitPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The release y is compared with pop_layout's top edge as reported by getTop. If
				// that top is 800, releasing at y 300 dismisses and releasing at 900 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Each touch the root view receives is consumed, and only ACTION_UP can dismiss.
				return true;
			}
		});

	}
}
