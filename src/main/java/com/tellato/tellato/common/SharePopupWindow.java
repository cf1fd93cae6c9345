/*
 * Shows a full-width share panel of five image buttons inflated from a layout, each passing clicks
 * to the single listener the caller supplies. Unlike the settings popup, it is focusable and
 * backed by a semi-transparent fill, and it keeps no state beyond its button references.
 */
package com.tellato.tellato.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.tellato.tellato.R;

public class SharePopupWindow extends PopupWindow {

	private View mMenuView;
	private ImageButton btn_wechat;
	private ImageButton btn_wechat_moments;
	private ImageButton btn_qq;
	private ImageButton btn_sina;
	private ImageButton btn_qq_zone;
	
		
	@SuppressLint("InflateParams")
	public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_popup_window, null);

		// 初始化按钮
		btn_wechat = (ImageButton) mMenuView.findViewById(R.id.ib_wechat);
		btn_wechat_moments = (ImageButton) mMenuView.findViewById(R.id.ib_wechat_moments);
		btn_qq  = (ImageButton) mMenuView.findViewById(R.id.ib_qq);
		btn_qq_zone = (ImageButton) mMenuView.findViewById(R.id.ib_qq_zone);
		btn_sina	=(ImageButton)mMenuView.findViewById(R.id.ib_sina);

		//为按钮绑定事件
		btn_wechat.setOnClickListener(itemsOnClick);
		// The caller's listener must branch on view id, since all five buttons feed it.
		btn_wechat_moments.setOnClickListener(itemsOnClick);
		btn_qq.setOnClickListener(itemsOnClick);
		btn_qq_zone.setOnClickListener(itemsOnClick);

		btn_sina.setOnClickListener(itemsOnClick);

		//设置整个自定义view
		this.setContentView(mMenuView);
		// Spans the full width but is only as tall as its buttons.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable, the window takes key events such as Back while it is shown, so that key
		// can dismiss it.
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
