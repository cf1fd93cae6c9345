/*
 * Builds a camera-settings popup from a layout with four image buttons that all report to one
 * click listener given by the caller. The constructor sets up a wrap-content, non-focusable window
 * with a transparent background. The change*Icon methods then swap one button's image by an
 * integer mode and call update() to refresh the shown window.
 */
package com.tellato.tellato.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.tellato.tellato.R;

public class PvPopupDialog extends PopupWindow {

	private View mMenuView;
	private ImageButton  ib_flash,ib_delay,ib_size,ib_mirror;

	@SuppressLint("InflateParams")
	public PvPopupDialog(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the measure call just below fills in the content's measured
		// size before the window is shown.
		mMenuView = inflater.inflate(R.layout.pv_setting_window, null);
		//测量视图尺寸
		mMenuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// All four buttons share one listener, so it has to tell them apart by view id.
		ib_flash = (ImageButton) mMenuView.findViewById(R.id.ib_flash);
		ib_delay = (ImageButton) mMenuView.findViewById(R.id.ib_delay);
		ib_size  = (ImageButton) mMenuView.findViewById(R.id.ib_size);
		ib_mirror=(ImageButton)mMenuView.findViewById(R.id.ib_mirror);
		//为按钮绑定事件
		ib_flash.setOnClickListener(itemsOnClick);
		ib_delay.setOnClickListener(itemsOnClick);
		ib_size.setOnClickListener(itemsOnClick);
		ib_mirror.setOnClickListener(itemsOnClick);

		//设置整个自定义view
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体的高，会根据内容铺满
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体不获取焦点
		this.setFocusable(false);
		this.setOutsideTouchable(true);//使点击外部可以消除popupwindow
		//实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public void changeDelayIcon(int mode)
	{
		// Modes 0, 1 and 2 pick the timer, timer_3s and timer_10s images; any other value changes
		// nothing and skips update().
		switch(mode)
		{
			case 0:
				this.ib_delay.setImageResource(R.drawable.timer);
				this.update();
				break;
			case 1:
				this.ib_delay.setImageResource(R.drawable.timer_3s);
				this.update();
				break;
			case 2:
				this.ib_delay.setImageResource(R.drawable.timer_10s);
				this.update();
				break;
		}
	}

	public void changeSizeIcon(int mode)
	{
		// Only modes 0 and 1 (size_3m, size_5m) are handled; other values leave the icon as it is.
		switch(mode)
		{
			case 0:
				this.ib_size.setImageResource(R.drawable.size_3m);
				this.update();
				break;
			case 1:
				this.ib_size.setImageResource(R.drawable.size_5m);
				this.update();
				break;
		}
	}

	public void changeFlashIcon(int mode)
	{
		// Modes 0 to 3 map in order to flash_on, flash_off, flash_auto and light.
		switch(mode)
		{
			case 0:
				this.ib_flash.setImageResource(R.drawable.flash_on);
				this.update();
				break;
			case 1:
				this.ib_flash.setImageResource(R.drawable.flash_off);
				this.update();
				break;
			case 2:
				this.ib_flash.setImageResource(R.drawable.flash_auto);
				this.update();
				break;
			case 3:
				this.ib_flash.setImageResource(R.drawable.light);
				this.update();
				break;
		}
	}
	public void changeMirrorIcon(int mode)
	{
		switch(mode)
		{
			case 0:
				this.ib_mirror.setImageResource(R.drawable.mirror_on);
				this.update();
				break;
			case 1:
				this.ib_mirror.setImageResource(R.drawable.mirror_off);
				this.update();
				break;
		}
	}

}
