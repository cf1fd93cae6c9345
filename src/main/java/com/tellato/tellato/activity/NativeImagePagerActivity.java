/*
 * Shows a swipeable pager of local image paths passed in the launching intent, and shares the
 * current page's image to WeChat, WeChat Moments, Sina Weibo, QQ or Qzone. The share button first
 * checks internet access on a worker thread. mHandler then either reveals the blurred share panel
 * and initialises ShareSDK and the Tencent client, or offers to destroy the camera session and
 * open Wi-Fi settings. Worker threads and share callbacks report only through mHandler, so the UI
 * changes happen on the main thread. Back navigation first checks the camera Wi-Fi link and, if it
 * is down, runs ReConnectThread instead of leaving.
 */
package com.tellato.tellato.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tellato.tellato.R;
import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.common.FastBlur;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.common.ImageDetailFragment;
import com.tellato.tellato.common.WriteLogToDevice;
import com.tellato.tellato.controller.sdkApi.PreviewStream;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.utils.HttpUtil;
import com.tellato.tellato.views.TellatoViewPager;
import com.icatch.wificam.customer.type.ICatchMJPGStreamParam;
import com.icatch.wificam.customer.type.ICatchPreviewMode;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 本地图片浏览的view
 * 
 */
public class NativeImagePagerActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Intent extra for the starting page; onCreate falls back to 0 when it is absent.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	/**
	 * Intent extra holding an ArrayList of image paths; each entry feeds both ImageDetailFragment
	 * and the share methods.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final int MSG_ON_INTERNET_OK = 1002;
	private static final int MSG_ON_INTERNET_FAILED = 1003;
	/**
	 * Searched for in the error text of the WeChat and Moments listeners, to swap in a localized
	 * "no client" message.
	 */
	private static final String NO_CLIENT = "WechatClientNotExistException"; // 没有安装微信客户端的异常
	private static final int SHARE_FINISHED = 1005; // 分享结束
	private static final int RECONNECT_SUCCESS = 1006; // 重新连接成功
	private static final int RECONNECT_FAILED = 1007; // 重新连接失败
	private static final int SESSION_DESTROYED = 1008; // session销毁
	private static final int SHARE_SUCCESS = 1009;
	private static final int SHARE_CANCEL = 1010;
	private static final int SHARE_ERROR = 1011;
	/**
	 * Bundle key written by onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final int WECHAT_SHARE_FLAG = 1;
	public static final int WECHAT_MOMENTS_SHARE_FLAG = 2;
	public static final int QQ_SHARE_FLAG = 3;
	public static final int QQZONE_SHARE_FLAG = 4;
	public static final int SINA_SHARE_FLAG = 5;
	private TellatoViewPager mPager;
	/**
	 * Index of the image every share button acts on; kept in step with the pager by
	 * onPageSelected.
	 */
	private int pagerPosition;
	private ImageButton ib_back, ib_native_single_share;
	private ImageButton ib_wechat, ib_friend, ib_qq, ib_qzone, ib_sina; // 分享的各种按钮
	private List<String> list;
	private ImageButton ib_share_close;
	private RelativeLayout rl_share_dialog;
	private ImageView iv_image_bg; // 分享模糊背景
	private Context context;
	private RelativeLayout rl_share;
	/**
	 * dialog holds the loading dialog of the latest network check; connectWifiDlg is the one shown
	 * while ReConnectThread runs, and both RECONNECT_* branches dismiss it.
	 */
	private Dialog dialog, connectWifiDlg;
	/**
	 * Assigned only in the MSG_ON_INTERNET_OK branch of mHandler.
	 */
	private Tencent mTencent;
	/**
	 * Created by ReConnectThread once prepareSession succeeds; changeCameraMode and
	 * stopMediaStream use it.
	 */
	private PreviewStream previewStream;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_native_image_pager);
		GlobalApp.getInstance().setAppContext(getApplicationContext());
		GlobalApp.getInstance().setCurrentApp(NativeImagePagerActivity.this);
		// initView registers a pre-draw listener that reads mPager. It fires on a draw pass after
		// onCreate returns, by which time mPager is assigned below.
		initView();
		addListener();
		context = this;
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		Log.v("init position %d", pagerPosition + "");
		// May be null; the adapter then reports zero pages.
		list = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		mPager = (TellatoViewPager) findViewById(R.id.vp_native_pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), list);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				pagerPosition = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// 更新下标
		if (savedInstanceState != null) {
			// A restored position overrides the intent index. For example, launched at 2, swiped
			// to 5 and rotated, the pager reopens at 5.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
		// Registers with ExitApp so it can be finished along with the app's other activities.
		ExitApp.getInstance().addActivity(NativeImagePagerActivity.this);
	}

	private void initView() {
		ib_native_single_share = (ImageButton) findViewById(R.id.ib_native_single_share);

		ib_qq = (ImageButton) findViewById(R.id.ib_qq); // 分享给qq朋友
		ib_qzone = (ImageButton) findViewById(R.id.ib_qzone); // 分享到qq空间
		ib_wechat = (ImageButton) findViewById(R.id.ib_wechat); // 分享给微信朋友
		ib_friend = (ImageButton) findViewById(R.id.ib_friend); // 分享到微信朋友圈
		ib_sina = (ImageButton) findViewById(R.id.ib_sina); // 分享到新浪微博

		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		rl_share_dialog = (RelativeLayout) findViewById(R.id.rl_share_dialog);
		ib_share_close = (ImageButton) findViewById(R.id.ib_share_close);
		iv_image_bg = (ImageView) findViewById(R.id.iv_image_bg);

		// Runs before every draw. It snapshots the pager's drawing cache and installs a blurred
		// copy as the share panel background. Returning true lets the draw go ahead. An
		// OutOfMemoryError during blurring is swallowed and a collection is requested.
		iv_image_bg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mPager.setDrawingCacheEnabled(true);
				Bitmap bitmap = mPager.getDrawingCache();
				if (bitmap != null) {
					try {
						blur(bitmap, iv_image_bg);
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
						System.gc();
						System.runFinalization();
					}
				}
				return true;
			}
		});

	}

	// 模糊背景
	@SuppressLint("NewApi")
	private void blur(Bitmap bkg, View view) {

		// With a 1080x1920 pager, scaling by 8 gives a 135x240 overlay. A blur radius of 20 on
		// that small bitmap spreads over roughly eight times as many screen pixels once it is
		// stretched back up.
		float scaleFactor = 8;
		float radius = 20;
		Bitmap overlay = Bitmap.createBitmap((int) (mPager.getMeasuredWidth() / scaleFactor),
				(int) (mPager.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Offsets by the view's position and shrinks by 1/8, so the full-size snapshot lands in
		// the small overlay aligned with the view.
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Bitmap filtering smooths the 8x downscale rather than dropping pixels.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setBackgroundColor(getResources().getColor(R.color.gray));
		// View.setBackground needs API 16, hence the NewApi suppression on this method.
		view.setBackground(new BitmapDrawable(getResources(), overlay));

	}

	private void addListener() {

		ib_native_single_share.setOnClickListener(this);

		ib_qq.setOnClickListener(this);
		ib_qzone.setOnClickListener(this);
		ib_wechat.setOnClickListener(this);
		ib_friend.setOnClickListener(this);
		ib_sina.setOnClickListener(this);
		ib_share_close.setOnClickListener(this);
		ib_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Each share case logs the same analytics event and then shares list.get(pagerPosition),
		// the page currently shown.
		switch (v.getId()) {
		case R.id.ib_wechat:
			MobclickAgent.onEvent(context, "tellato_share");
			wechatShare(list.get(pagerPosition));// 微信分享
			break;
		case R.id.ib_sina:
			MobclickAgent.onEvent(context, "tellato_share");
			sinaShare(list.get(pagerPosition));// 新浪分享
			break;
		case R.id.ib_friend:
			MobclickAgent.onEvent(context, "tellato_share");
			wechatMomentsShare(list.get(pagerPosition)); // 朋友圈分享
			break;
		case R.id.ib_qzone:
			MobclickAgent.onEvent(context, "tellato_share");
			QZoneShare(list.get(pagerPosition));// qq空间分享
			break;
		case R.id.ib_qq:
			MobclickAgent.onEvent(context, "tellato_share");
			QQShare(list.get(pagerPosition));// QQ分享
			break;
		// Close does not hide the panel itself. showReConnectDialog hides it only when the user
		// confirms, and also opens Wi-Fi settings.
		case R.id.ib_share_close: // 分享关闭按钮点击
			showReConnectDialog();
			break;
		case R.id.ib_back:
			onBackPressed();
			break;
		case R.id.ib_native_single_share: // 分享按钮点击，检查网络后显示分享面板
			// While the panel is open, the share button behaves like the close button.
			if (rl_share.getVisibility() == View.VISIBLE) {
				showReConnectDialog();
				break;
			}

			// Kept in a field so mHandler can dismiss it when the check thread reports back.
			dialog = createLoadingDialog(context, getResources().getString(R.string.network_check_content));
			dialog.show();

			// The internet check runs off the main thread. Its only output is one message to
			// mHandler.
			new Thread() {
				public void run() {

					if (HttpUtil.checkInternet()) {
						mHandler.sendEmptyMessage(MSG_ON_INTERNET_OK);
					} else {
						mHandler.sendEmptyMessage(MSG_ON_INTERNET_FAILED);
					}
				};
			}.start();

			break;
		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Swaps the pager for the share panel and initialises both share SDKs. QQ and Qzone
			// sharing use mTencent, which is assigned only here.
			case MSG_ON_INTERNET_OK:
				dialog.dismiss();
				rl_share.setVisibility(View.VISIBLE);
				mPager.setVisibility(View.GONE);
				runAnimation();
				ShareSDK.initSDK(context);
				mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context);
				break;
			case MSG_ON_INTERNET_FAILED:
				dialog.dismiss();
				rl_share.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				showConnectDialog();
				break;
			// DestroySessionThread posts this whether or not destroySession succeeded, so Wi-Fi
			// settings open either way.
			case SESSION_DESTROYED:
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				dialog.dismiss();
				startActivity(intent);
				break;
			case SHARE_SUCCESS:
				Toast.makeText(context, context.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT)
						.show();
				break;
			case SHARE_CANCEL:
				Toast.makeText(context, context.getResources().getString(R.string.share_cancel), Toast.LENGTH_SHORT)
						.show();
				break;
			// msg.obj is a Throwable from the Weibo listener, or a String from the WeChat, Moments
			// and QQ listeners; either way it is appended to the toast.
			case SHARE_ERROR:
				Toast.makeText(context, context.getResources().getString(R.string.share_error) + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			// Outcomes of ReConnectThread; both close the reconnect dialog before the toast.
			case RECONNECT_SUCCESS:
				connectWifiDlg.dismiss();
				Toast.makeText(context, context.getResources().getString(R.string.reconnect_success), Toast.LENGTH_SHORT)
						.show();
				break;
			case RECONNECT_FAILED:
				connectWifiDlg.dismiss();
				Toast.makeText(getApplicationContext(),
						context.getResources().getString(R.string.disconnect_tellato_wif), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the page actually shown, which onCreate restores in place of the intent index.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		// When the camera Wi-Fi check fails, a reconnect starts and this back press is consumed,
		// so the activity stays open. Otherwise default back handling runs.
		if (!reConnectToTellatoWifi()) {
			super.onBackPressed();
		}

	}

	/**
	 * 显示与网络状态提示dialog
	 */
	public void showConnectDialog() {
		// Shown when the internet check fails. Yes destroys the camera session and then opens
		// Wi-Fi settings; No only closes the dialog.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wifi_change_affirm_dialog,
				null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		// The content is replaced after show(), because AlertDialog installs its own layout when
		// first shown.
		dialog.getWindow().setContentView(layout);
		TextView tx = (TextView) layout.findViewById(R.id.tv_title);
		tx.setText(getString(R.string.network_err_inte));

		TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
		tv_cancel.setText(getResources().getString(R.string.no));
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "cancel", Toast.LENGTH_SHORT).show();
				dialog.dismiss();

			}
		});

		TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
		tv_ok.setText(getResources().getString(R.string.yes));
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The session is destroyed on a worker thread. Wi-Fi settings are opened from the
				// handler once SESSION_DESTROYED arrives.
				new DestroySessionThread() {
				}.start();
				// The dialog closes at once while the thread keeps running; mHandler opens Wi-Fi
				// settings when SESSION_DESTROYED arrives.
				dialog.dismiss();

			}
		});
	}

	/**
	 * Retries destroySession every 100 ms for at most 5000 ms. SESSION_DESTROYED is posted either
	 * way, so Wi-Fi settings open whether or not the session was destroyed.
	 */
	private class DestroySessionThread extends Thread {

		private final long OUT_TIME = 5000;
		private long timeOut;

		@Override
		public void run() {
			super.run();
			// The destroy loop is skipped when no session is up, but SESSION_DESTROYED is still
			// posted.
			if (SDKSession.isSessionOK()) {
				timeOut = System.currentTimeMillis();
				while (!SDKSession.destroySession()) {
					// The deadline is checked only after a failed attempt, so at most about 50
					// tries fit in the 5000 ms.
					if ((System.currentTimeMillis() - timeOut) > OUT_TIME) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			mHandler.sendEmptyMessage(SESSION_DESTROYED);

		}

	}

	/**
	 * 新浪微博分享
	 */
	public void sinaShare(String photopath) {
		// With a null path the share carries no image.
		Platform.ShareParams sp = new SinaWeibo.ShareParams();
		if (photopath != null) {
			sp.imagePath = photopath;
		}

		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// Drops any account data ShareSDK held for this platform before every share.
		weibo.removeAccount();
		weibo.setPlatformActionListener(new PlatformActionListener() {

			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// The Throwable itself is passed on, and the SHARE_ERROR toast appends its text.
				mHandler.obtainMessage(SHARE_ERROR, arg2).sendToTarget();

			}

			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				// 分享成功
				mHandler.sendEmptyMessage(SHARE_SUCCESS);

			}

			public void onCancel(Platform arg0, int arg1) {
				mHandler.sendEmptyMessage(SHARE_CANCEL);

			}
		});

		weibo.share(sp);
	}

	/**
	 * 微信分享
	 */
	public void wechatShare(String photopath) {
		// Site and image share type are set only when a path is given.
		Platform.ShareParams sp = new Wechat.ShareParams();
		if (photopath != null) {
			sp.imagePath = photopath;
			sp.setSite(context.getString(R.string.app_name));
			sp.setShareType(Platform.SHARE_IMAGE);
		}

		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		wechat.removeAccount();
		wechat.setPlatformActionListener(new PlatformActionListener() {

			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = mHandler.obtainMessage();
				// Errors whose text names the missing WeChat client are replaced with a localized
				// message; any other error text is shown as is.
				String tempString = arg2.toString();
				if (tempString != null) {
					if (tempString.contains(NO_CLIENT)) {
						tempString = context.getResources().getString(R.string.no_wechat_client);
					}

				}
				msg.what = SHARE_ERROR;
				msg.obj = tempString;
				mHandler.sendMessage(msg);
				Log.d("share", "分享失败" + msg);

			}

			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				// 分享成功
				mHandler.sendEmptyMessage(SHARE_SUCCESS);

			}

			public void onCancel(Platform arg0, int arg1) {
				mHandler.sendEmptyMessage(SHARE_CANCEL);

			}
		});
		wechat.share(sp);
	}

	/**
	 * 微信朋友圈分享
	 */
	public void wechatMomentsShare(String photopath) {
		// Same flow as wechatShare, aimed at the Moments platform.
		Platform.ShareParams sp = new WechatMoments.ShareParams();

		if (photopath != null) {
			sp.imagePath = photopath;
			sp.setSite(context.getString(R.string.app_name));
			sp.setShareType(Platform.SHARE_IMAGE);
		}
		Platform wechatMoments = ShareSDK.getPlatform(context, WechatMoments.NAME);
		wechatMoments.removeAccount();
		wechatMoments.setPlatformActionListener(new PlatformActionListener() {

			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = mHandler.obtainMessage();
				String tempString = arg2.toString();
				if (tempString != null) {
					if (tempString.contains(NO_CLIENT)) {

						tempString = context.getResources().getString(R.string.no_wechat_client);
					}

				}

				msg.what = SHARE_ERROR;
				msg.obj = tempString;
				mHandler.sendMessage(msg);
				Log.d("share", "分享失败" + msg);
			}

			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				// 分享成功
				mHandler.sendEmptyMessage(SHARE_SUCCESS);

			}

			public void onCancel(Platform arg0, int arg1) {
				mHandler.sendEmptyMessage(SHARE_CANCEL);

			}
		});
		wechatMoments.share(sp);
	}

	/**
	 * QQ分享
	 */
	public void QQShare(String path) {

		// The path travels as a local image URL in the bundle. Results come back through
		// BaseUIListener and onActivityResult.
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 5);
		bundle.putString("imageLocalUrl", path);
		BaseUIListener listener = new BaseUIListener(NativeImagePagerActivity.this, mHandler);
		mTencent.shareToQQ(NativeImagePagerActivity.this, bundle, listener);
	}

	/**
	 * QQ空间分享
	 */
	public void QZoneShare(String path) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 5);
		bundle.putString("imageLocalUrl", path);
		// Differs from QQShare only by this extra flag; both go through shareToQQ.
		bundle.putInt("cflag", 1);
		BaseUIListener listener = new BaseUIListener(NativeImagePagerActivity.this, mHandler);
		mTencent.shareToQQ(NativeImagePagerActivity.this, bundle, listener);
	}

	/**
	 * 将分享结果交给 Tencent SDK，由其回调相应的 IUiListener。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mTencent stays null until an internet check succeeds, so results arriving earlier are
		// ignored.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Turns Tencent share callbacks into SHARE_SUCCESS, SHARE_ERROR or SHARE_CANCEL messages for
	 * the given handler. Once cancel() is called, every later callback is dropped.
	 */
	public class BaseUIListener implements IUiListener {
		private boolean mIsCanceled;
		private Context mContext;
		private Handler mHandler;

		public BaseUIListener(Context context, Handler handler) {
			this.mContext = context;
			this.mHandler = handler;
		}

		public BaseUIListener(Context context, String scope) {
			this.mContext = context;
		}

		public void cancel() {
			mIsCanceled = true;
		}

		/**
		 * The SDK response travels as msg.obj; the SHARE_SUCCESS branch ignores it.
		 */
		public void onComplete(Object response) {
			if (!mIsCanceled) {
				Message msg = mHandler.obtainMessage();
				msg.what = SHARE_SUCCESS;
				msg.obj = response;
				Log.d("share", "on complete");
				mHandler.sendMessage(msg);
			}
		}

		public void onError(UiError e) {

			if (!mIsCanceled) {
				Message msg = mHandler.obtainMessage();
				msg.what = SHARE_ERROR;
				// Only the error text is passed on, for the SHARE_ERROR toast.
				msg.obj = e.errorMessage;
				Log.d("share", "on error");
				mHandler.sendMessage(msg);
			}
		}

		public void onCancel() {
			if (!mIsCanceled) {
				Message msg = mHandler.obtainMessage();
				msg.what = SHARE_CANCEL;
				Log.d("share", "on cancel");
				mHandler.sendMessage(msg);
			}
		}

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}
	}

	/**
	 * The fragment adapter
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Taken from the intent as is; may be null.
		 */
		public List<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment per position. FragmentStatePagerAdapter removes off-screen fragments
			// and keeps their saved state.
			String url = fileList.get(position);

			return ImageDetailFragment.newInstance(url);
		}

	}

	/**
	 * 显示重新连接
	 */
	public void showReConnectDialog() {
		// Confirming hides the share panel, restores the pager and opens Wi-Fi settings;
		// cancelling only closes the dialog.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wifi_reconnect_dialog,
				null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(layout);

		TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
		tv_cancel.setText(getResources().getString(R.string.no));
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
		tv_ok.setText(getResources().getString(R.string.yes));
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_share.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * prepareSession, the mode change and stopMediaStream are each polled every 100 ms for up to
	 * 7000 ms, posting RECONNECT_FAILED when that runs out.
	 */
	private class ReConnectThread extends Thread {

		@Override
		public void run() {
			super.run();

			// Each of the three stages restarts this 7000 ms window, so a fully stalled reconnect
			// can take about 21 s before RECONNECT_FAILED.
			final long OUT_TIME = 7000;
			long timeOut = 0;

			timeOut = System.currentTimeMillis();
			while (!SDKSession.prepareSession()) {
				if ((System.currentTimeMillis() - timeOut) > OUT_TIME) {
					mHandler.sendEmptyMessage(RECONNECT_FAILED);
					return;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
			}
			Log.d("reconect", "prepareSession success!!");
			// 创建数据流管理类对象
			previewStream = new PreviewStream();
			timeOut = System.currentTimeMillis();
			// Each call already makes up to three startMediaStream attempts before the loop sleeps
			// 100 ms.
			while (!changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE)) {
				if ((System.currentTimeMillis() - timeOut) > OUT_TIME) {
					mHandler.sendEmptyMessage(RECONNECT_FAILED);
					return;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
			}
			Log.d("reconect", "changeCameraMode success!!");
			timeOut = System.currentTimeMillis();
			// The preview stream is started only to be stopped again. RECONNECT_SUCCESS is sent
			// only after prepareSession, the start and the stop all succeed.
			while (!stopMediaStream()) {
				if ((System.currentTimeMillis() - timeOut) > OUT_TIME) {
					mHandler.sendEmptyMessage(RECONNECT_FAILED);
					return;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
			}
			Log.d("reconect", "stopStream success!!");
			mHandler.sendEmptyMessage(RECONNECT_SUCCESS);

		}

	}

	/**
	 * Returns true only when the Wi-Fi check fails and a reconnect has been started; onBackPressed
	 * relies on this to stay on screen.
	 */
	protected boolean reConnectToTellatoWifi() {
		boolean b = false;
		if (!SDKSession.checkWifiConnection()) {
			b = true;
			connectWifiDlg = createLoadingDialog(context, getResources().getString(R.string.is_reconnect));
			connectWifiDlg.show();
			new ReConnectThread() {
			}.start();
		}
		return b;

	}

	/**
	 * Up to three back-to-back attempts, stopping at the first success. Fail, fail, succeed
	 * returns true after three calls.
	 */
	private boolean stopMediaStream() {
		boolean b = false;

		for (int ii = 0; !b && (ii < 3); ii++) {
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin stop media stream");
			b = previewStream.stopMediaStream();
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "end stop media stream =" + b);

		}
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  stopMediaStream ret = " + b);
		return b;
	}

	/**
	 * Starts the stream in the given mode with default MJPG parameters, retrying up to three times
	 * with no delay. The result is the last attempt's outcome.
	 */
	private boolean changeCameraMode(ICatchPreviewMode previewMode) {
		boolean b = false;
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "changeCameraMode previewMode =" + previewMode);
		ICatchMJPGStreamParam param = new ICatchMJPGStreamParam();
		for (int ii = 0; !b && (ii < 3); ii++) {
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin start media stream");
			b = previewStream.startMediaStream(param, previewMode);
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  start media stream ret = " + b);
		}
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  changeCameraMode ret = " + b);
		return b;
	}

	protected void runAnimation() {
		// Slides in the share panel; called right after the panel is made visible.
		Animation popup = AnimationUtils.loadAnimation(this, R.anim.popup_anim);
		rl_share_dialog.startAnimation(popup);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so analytics can measure time spent on this screen.
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 得到加载loading的 Dialog 框
	 * 
	 * @param context
	 *            上下文 需要当前Activity
	 * @param msg
	 *            提示信息 String类型 如果是“” 表示没有提示语句
	 * @return 返回创建好的 Dialog 框
	 * 
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		// Builds a non-cancelable dialog with an animated image and the given tip text. Callers
		// must call show(); both uses here keep it in a field so mHandler can dismiss it.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}
	
	

}
