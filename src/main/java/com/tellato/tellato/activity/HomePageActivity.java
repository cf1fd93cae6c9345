/*
 * Shows a start screen whose views are dimmed and animated, and moves on to AppStartToMainActivity
 * when the diamond layout is tapped. onCreate must call initView first, because initData,
 * addAnimation and addListener all use the fields it fills. A tap shows the container and posts a
 * message to myHandler. The handler opens the next activity and finishes this one. onResume hides
 * the container again whenever the activity resumes.
 */
package com.tellato.tellato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellato.tellato.R;

@SuppressLint("HandlerLeak") public class HomePageActivity extends Activity {
	private ImageView infoOperatingIV;
	private ImageView infoOperating_start;
	private ImageView start_boo0, start_boo1, start_boo2, start_boo3, start_boo4;
	private RelativeLayout rlDiamond;
	private TextView tv_please, tv_version;
	private ImageView tellato_me;
	Animation mAnimation = null;

	/**
	 * 消息：跳转到主界面
	 */
	private static final int MSG_ON_GO_TO_MAIN = 0;

	private RelativeLayout container;
	/**
	 * Time of the last accepted tap, in milliseconds. It starts at 0, so the first tap always
	 * passes the two-second check, since the current time minus 0 is far above 2000.
	 */
	private long lastClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		initView();
		initData();
		addAnimation();
		addListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("my_tag", "---onResume---");
		// Keeps the container hidden until a tap makes it visible.
		container.setVisibility(View.GONE);
	}

	private void initView() {
		infoOperatingIV = (ImageView) findViewById(R.id.infoOperating);
		infoOperating_start = (ImageView) findViewById(R.id.infoOperating_start);
		tv_please = (TextView) findViewById(R.id.tv_please);
		tellato_me = (ImageView) findViewById(R.id.tellato_me);
		tv_version = (TextView) findViewById(R.id.tv_version);
		start_boo0 = (ImageView) findViewById(R.id.start_boo0);
		start_boo1 = (ImageView) findViewById(R.id.start_boo1);
		start_boo2 = (ImageView) findViewById(R.id.start_boo2);
		start_boo3 = (ImageView) findViewById(R.id.start_boo3);
		start_boo4 = (ImageView) findViewById(R.id.start_boo4);
		rlDiamond = (RelativeLayout) findViewById(R.id.rl_diamond);

		container = (RelativeLayout) findViewById(R.id.container);
	}

	private void addListener() {
		rlDiamond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 两秒内的重复点击不处理
				if ((System.currentTimeMillis() - lastClick) > 2000) {

					// Shown before the handler navigates, so it is visible while the next activity
					// starts.
					container.setVisibility(View.VISIBLE);
					lastClick = System.currentTimeMillis();
					// The message goes through the main-thread queue, so navigation runs after
					// this click callback returns.
					myHandler.sendEmptyMessage(MSG_ON_GO_TO_MAIN);
				}

			}
		});
	}

	private void initData() {
		// Fixed opacities from 0 to 1; for example, 0.34f leaves the start image about a third
		// opaque.
		infoOperatingIV.setAlpha(0.6f);
		infoOperating_start.setAlpha(0.34f);
		tv_please.setAlpha(0.48f);
		tellato_me.setAlpha(0.48f);
		tv_version.setAlpha(0.48f);
	}

	private void addAnimation() {

		Animation operatingAnim = AnimationUtils.loadAnimation(HomePageActivity.this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			infoOperatingIV.startAnimation(operatingAnim);
		}

		Animation operatingAnim1 = AnimationUtils.loadAnimation(HomePageActivity.this, R.anim.tip);
		LinearInterpolator lin1 = new LinearInterpolator();
		operatingAnim1.setInterpolator(lin1);
		if (operatingAnim1 != null) {
			infoOperating_start.startAnimation(operatingAnim1);
		}
		// A view holds one Animation at a time, so starting this one on infoOperating_start
		// replaces operatingAnim1.
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
		infoOperating_start.startAnimation(alpha);

		// One Animation instance is shared by all five views, so they fade in step.
		Animation myAlpha = AnimationUtils.loadAnimation(this, R.anim.my_alpha);
		start_boo0.startAnimation(myAlpha);
		start_boo3.startAnimation(myAlpha);
		start_boo4.startAnimation(myAlpha);
		start_boo1.startAnimation(myAlpha);
		start_boo2.startAnimation(myAlpha);
	}

	/**
	 * Built without a Looper argument while the activity is constructed, so it handles messages on
	 * the main thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ON_GO_TO_MAIN:

					Intent intent = new Intent(HomePageActivity.this,
							AppStartToMainActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so Back from the next activity does not
					// return here.
					finish();
					break;


			}

		}

	};

}
