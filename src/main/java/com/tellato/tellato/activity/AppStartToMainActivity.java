/*
 * Runs the home screen. When Wi-Fi is available, it opens an SDK session with the camera, sends it
 * the current date and a sound query, and registers for camera property events that reach
 * myHandler on the UI thread. Integer events drive the upload state kept in upload_mode: 0 leads
 * to GF_MODE while the list is fetched, then IDLE_MODE with the list shown, ING_MODE while files
 * download, and finally FN_MODE, CAMERA_IR_MODE or APP_IR_MODE. String events that begin with
 * "upim" name the files to fetch. GetFileListThread, DownloadAllThread and DownloadPickThread talk
 * to the camera off the UI thread and post their results back to myHandler. Clicking the diamond
 * scatters its image as animated pieces and then opens PreviewActivity.
 */
package com.tellato.tellato.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.tellato.R;
import com.tellato.tellato.adapter.ReceiveImageAdapter;
import com.tellato.tellato.common.CommunicatingCode;
import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.common.MediaRefresh;
import com.tellato.tellato.common.SystemCheckTools;
import com.tellato.tellato.common.WriteLogToDevice;
import com.tellato.tellato.controller.SDKEvent;
import com.tellato.tellato.controller.sdkApi.CameraFixedInfo;
import com.tellato.tellato.controller.sdkApi.CameraProperties;
import com.tellato.tellato.controller.sdkApi.FileOperation;
import com.tellato.tellato.controller.sdkApi.PreviewStream;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.function.DownloadFileListPackage;
import com.tellato.tellato.function.WifiCheck;
import com.tellato.tellato.utils.HttpUtil;
import com.tellato.tellato.utils.ImagePiece;
import com.tellato.tellato.utils.ImageSplitter;
import com.tellato.tellato.utils.LogUtils;
import com.tellato.tellato.utils.SharedPreferencesUtil;
import com.tellato.tellato.utils.StringUtil;
import com.icatch.wificam.customer.ICatchWificamLog;
import com.icatch.wificam.customer.exception.IchCameraModeException;
import com.icatch.wificam.customer.exception.IchDevicePropException;
import com.icatch.wificam.customer.exception.IchInvalidSessionException;
import com.icatch.wificam.customer.exception.IchSocketException;
import com.icatch.wificam.customer.type.ICatchFile;
import com.icatch.wificam.customer.type.ICatchFileType;
import com.icatch.wificam.customer.type.ICatchLogLevel;
import com.icatch.wificam.customer.type.ICatchMJPGStreamParam;
import com.icatch.wificam.customer.type.ICatchPreviewMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick switch serves every registered view. The suppressed lint checks cover the
 * locale-default date formats and the anonymous Handler subclasses below.
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale","HandlerLeak"})
public class AppStartToMainActivity extends BaseActivity implements View.OnClickListener {

    // Set from ivDiamond's size on each diamond click; scatterPieces compares each piece with half
    // this width and a third of the height to choose its path.
    private int ivWidth = 0; // View的宽度
    private int ivHeight = 0; // View的高度

    // X and Y scale factors read from ivDiamond's image matrix in getImageViewWidthHeight. addView
    // multiplies each piece offset by them so the pieces cover the scaled image on screen.
    private float mx = 0.0f;
    private float my = 0.0f;

    private TextView  tvPleaseClickOnLink;
    private ImageView iv_please;
    private ImageView ivDiamond;
    private ImageView ivCircle; //  中心旋转
    private ImageView ivCenterDiamondStart; // 中心图标
    private ImageView ivStartBottom1; // 底部图标1
    private RelativeLayout rlDiamond;// dooraa图标父层
    private RelativeLayout container;// dooraa碎片组合父容层
    //Window对象获取及Display对象
    WindowManager wm ;

    Animation mAnimation = null;

    PackageInfo info = null;

    // Shared debounce time for the settings button (2000 ms) and the diamond (4000 ms). A click on
    // either one resets it, so each also blocks the other for its window.
    private long lastClick;
    private Bitmap bmp = null;
    // Pieces come from ImageSplitter and are rebuilt on each diamond click; addView creates one
    // ImageView per piece in imageViews, which scatterPieces then animates.
    private List<ImagePiece> pieces;
    ImageView[] imageViews;
    private int mScreenHeight = 0;
    private Animation hiddenAlpha;

    public Context context;

    PackageManager manager; //获取清单文件对象

    // appStartHandler handles codes 0 to 4; MSG_ON_RESTORE_ANIMATION goes to myHandler.
    public static final int CONNECT_SUCCESS = 0;
    public static final int CONNECT_FAIL = 1;
    public static final int CONNECT_RETRY = 2;
    public static final int CHECK_CUSID_FAIL = 3;
    public static final int CHECK_MAC_FAIL = 4;
    private static final int MSG_ON_RESTORE_ANIMATION = 5;

    // Posted to myHandler by the worker threads and handled on the UI thread.
    public static final int GET_FILELIST_DONE = 1000;
    public static final int GET_FILELIST_NULL = 1001;
    public static final int DOWNLOAD_DONE = 1002;
    private static final int TASK_FINISHED = 1009;
    private static final int UPDATE_LIST = 1010;

    private static final int MSG_ON_INTERNET_OK = 1014;
    private static final int MSG_ON_INTERNET_FAILED = 1015;
    private String wifi_ssid;
    private CameraProperties cameraProperties;
    private PreviewStream previewStream;
    private FileOperation fileOperation;
    private CameraFixedInfo cameraFixedInfo;
    SDKEvent event = null;
    private GridView gv_display_grid;
    ProgressBar progressDialog;
    // Current upload state. dismissRecView is the only place that returns it to 0, and only in
    // state 0 does a query command start a new list fetch.
    private int upload_mode = 0;

    // Values stored in upload_mode. The TELLATO_UPLOAD_ values are stored in currentUploadMode,
    // which decides how DOWNLOAD_DONE fills the result view.
    private static final int CAMERA_IR_MODE = 1006; // 相机被中断
    private static final int APP_IR_MODE = 1007;  // 用户主动退出
    private static final int FN_MODE = 1008; // 完成下载,用户浏览图片
    private static final int IDLE_MODE = 1003; // 相机待机模式
    private static final int GF_MODE = 1004; // 正在获取文件列表
    private static final int ING_MODE = 1005; // 正在下载
    private static final int TELLATO_UPLOAD_ALL = 1011; // 全部上传
    private static final int TELLATO_UPLOAD_PICKED = 1012; // 用户选择上传
    private static final int TELLATO_UPLOAD_OTHERS = 1013; // 其他

    // Stored only in upload_mode, so it is never compared with currentUploadMode values.
    private static final int CANCEL_MODE = 1011; // 取消下载，不保存图片

    // close_flag is set when the user closes during GF_MODE or ING_MODE, and interrupt_flag when
    // the camera cancels in those modes. The worker threads and GET_FILELIST_DONE check them, and
    // dismissRecView clears them.
    private boolean close_flag = false;
    private boolean interrupt_flag = false;
    // Shown by updateUI. The download threads change them, and the UI thread reads and resets
    // them.
    private int totalDownloadCount = 0;
    private int currentDownloadCount = 0;
    private int currentUploadMode = TELLATO_UPLOAD_OTHERS;

    // Filled by GetFileListThread with the camera's images under /DCIM/. Both download paths look
    // up camera files in it. dList collects the local paths shown by the grid adapter.
    private List<ICatchFile> fileList;
    private List<String> dList = new ArrayList<>();
    private ReceiveImageAdapter rAdapter;
    // Parsed from the latest "upim" string; holds the current group's camera paths and the cancel
    // mark that onFinished and onInterrupted set.
    private DownloadFileListPackage currentPackage;


    // True while an upload runs. It blocks the settings button and the diamond click, and is
    // cleared by DOWNLOAD_DONE, onFinished, onInterrupted and the dialogs.
    private boolean upload_flag = false;
    private LinearLayout ll_recPage;
    private LinearLayout rl_homePage;
    private TextView tv_upload_title;
    private RelativeLayout rl_upload_result;
    private TextView tv_upload_result;


    // Created on the main thread while the activity is constructed, so every case here runs on the
    // UI thread. Worker threads therefore post messages here instead of touching views.
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case CommunicatingCode.RECEIVE_CUSTOMER_INT_EVENT: // 相机整数属性值变化
                    // The event carries no value in the message, so the new value is read back
                    // from cameraProperties.
                    int num = cameraProperties.getIntPropertyValue();
                    receiveIntData(num);
                    Log.d("sdkevent", "int event, number=" + num);
                    break;

                case CommunicatingCode.RECEIVE_CUSTOMER_STRING_EVENT: // 相机字符串属性值变化
                    String stringValue = cameraProperties.getStringPropertyValue();
                    Log.d("sdkevent", "string event, string = " + stringValue);
                    // Strings that fail StringUtil.isStringValid are dropped before parsing.
                    if (StringUtil.isStringValid(stringValue)) {
                        receiveStringData(stringValue);
                    }
                    break;
                case MSG_ON_RESTORE_ANIMATION:
                    // 重新启动钻石动画
                    Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    if (operatingAnim != null) {
                        ivDiamond.startAnimation(operatingAnim);
                    }

                    // 页面跳转
                    redirectToMain();
                    break;
                // displayRecView sets IDLE_MODE first. If a cancel from the user or the camera
                // arrived during the fetch, onInterrupted or onFinished overwrites that mode and
                // no acknowledgement is sent; only otherwise does the camera get
                // SEND_DOWNLOAD_ACK.
                case GET_FILELIST_DONE:
                    Log.d("Upload", "===End get FileList===");
                    displayRecView();
                    if (interrupt_flag) {
                        onInterrupted();
                        break;
                    }
                    if (close_flag) {
                        onFinished();
                        break;
                    }
                    Log.d("Upload", "===Send upload ack===");
                    cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ACK);
                    break;
                case GET_FILELIST_NULL:
                    // The receive page is not opened on this path, so the user stays on the home
                    // page.
                    if (fileList != null && fileList.size() > 0) {
                        Log.d("Upload", "size");
                    }
                    // The fetch has ended: a later fetch command starts a new one.
                    upload_mode = 0;
                    break;

                // Runs after the last file of a full or picked upload. For a full upload the title
                // shows only the files that passed the folder test: with 5 listed and 4 saved, it
                // shows 4. A picked upload also clears the total and drops currentPackage, so the
                // next "upim" string starts from scratch.
                case DOWNLOAD_DONE:
                    upload_flag = false;
                    upload_mode = FN_MODE;
                    if (currentUploadMode == TELLATO_UPLOAD_ALL) {
                        currentUploadMode = TELLATO_UPLOAD_OTHERS;
                        tv_upload_title.setText(getResources().getString(R.string.upload_save_info).replace("$1$", String.valueOf(currentDownloadCount)));
                        tv_upload_result.setText(getResources().getString(R.string.upload_result));
                        rl_upload_result.setVisibility(View.VISIBLE);
                        currentDownloadCount = 0;
                    } else if (currentUploadMode == TELLATO_UPLOAD_PICKED) {
                        currentUploadMode = TELLATO_UPLOAD_OTHERS;
                        tv_upload_title.setText(getResources().getString(R.string.upload_save_info).replace("$1$", String.valueOf(currentDownloadCount)));
                        tv_upload_result.setText(getResources().getString(R.string.upload_result));
                        rl_upload_result.setVisibility(View.VISIBLE);
                        currentDownloadCount = 0;
                        totalDownloadCount = 0;
                        currentPackage = null;
                    }
                    break;
                // Posted by a download thread after it stops on a flag. If both flags are set,
                // onInterrupted and onFinished both run, and onFinished's state wins.
                case TASK_FINISHED:
                    if (interrupt_flag) {
                        onInterrupted();
                    }
                    if (close_flag) {
                        onFinished();
                    }
                    break;
                // rAdapter here is the adapter that displayRecView created for dList; pointing it
                // at dList again and notifying redraws the grid with the new paths.
                case UPDATE_LIST:
                    updateUI();
                    rAdapter.list = dList;
                    rAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    private ImageButton ibToSettings;
    private ImageView iv_update;
    private WebView push_web;
    private ImageButton ib_web_close;
    private LinearLayout ll_webPage;
    private ImageButton ib_upload_close;


    // Views and listeners are set up before any camera work. If the session cannot be prepared,
    // cameraProperties stays null; onRestart checks that before it registers events again.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);

        hiddenAlpha = AnimationUtils.loadAnimation(this, R.anim.hidden_alpha);
        context = this;
        wm = this.getWindowManager();
        initView();
        initData();
        // 页面动画
        runOnUiThread(new Runnable() {
            public void run() {
                addAnimation();
            }
        });
        // 按钮 设置 监听
        addListener();


        WriteLogToDevice.initConfiguration();
        GlobalApp.getInstance().setAppContext(getApplicationContext());
        GlobalApp.getInstance().setCurrentApp(this);

        ExitApp.getInstance().addActivity(this);

        // The internet check runs on its own thread because network calls are not allowed on the
        // main thread; the result is posted to myHandler.
        new Thread() {
            public void run() {
                if (HttpUtil.checkInternet()) {
                    myHandler.sendEmptyMessage(MSG_ON_INTERNET_OK);
                } else {
                    myHandler.sendEmptyMessage(MSG_ON_INTERNET_FAILED);
                }
            }
        }.start();

        Log.d("ptime", "start prepareSession++++++");

        if (isWifiConnected(this)) {
            if (!SDKSession.prepareSession()) {
                Toast.makeText(this, context.getResources().getString(R.string.connect_tellato_failed), Toast.LENGTH_SHORT).show();
                Log.d("ptime", "end prepareSession++++++");
                return;
            } else {
                cameraProperties = new CameraProperties();
                previewStream = new PreviewStream();
                fileOperation = new FileOperation();
                cameraFixedInfo = new CameraFixedInfo();

                // 检查当前状态，设置上传标志
                String uploadString = cameraProperties.getStringPropertyValue();
                if (uploadString != null) {
                    if (uploadString.equals("pvin,n")) {
                        upload_flag = true;
                    } else {
                        upload_flag = false;
                    }
                } else {
                    upload_flag = false;
                }

                // 主动去获取相机声音设置
                getCameraSound();
                // 设置相机当前日期
                setCameraCurrentDate();

                // getSSID returns the name in double quotes when it can be read as UTF-8.
                // saveFwInfo runs before the quotes are stripped, so GlobalApp and fw_ssid keep
                // the raw SSID, while wifi_ssid, shown in the dialogs, has every quote removed.
                WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                wifi_ssid = wifiInfo.getSSID();
                GlobalApp.getInstance().setSsid(wifi_ssid);
                saveFwInfo();
                wifi_ssid = wifi_ssid.replaceAll("\"", "");

                // Registered last because each event makes myHandler read cameraProperties, which
                // must already exist.
                initSDKEvent();
            }
        }

    }

    // Shows a stored push URL once: the preference is cleared before loading, so the next onResume
    // skips it. Links open inside the same WebView because the client loads them itself and
    // returns true.
    @SuppressLint("SetJavaScriptEnabled")
    private void checkPush() {
        String url = (String) SharedPreferencesUtil.getData(context, "push_url", "");
        Log.d("url", "null");
        if (url.length() > 0) {
            Log.d("url", url);
            SharedPreferencesUtil.saveData(context, "push_url", "");
            rl_homePage.setVisibility(View.GONE);
            ll_webPage.setVisibility(View.VISIBLE);
            push_web.getSettings().setJavaScriptEnabled(true);
            push_web.loadUrl(url);
            push_web.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    /**
     * 判断WIFI网络是否可用
     */
    public boolean isWifiConnected(Context context) {
        // Returns false for a null context or when no Wi-Fi NetworkInfo exists. Otherwise it
        // returns isAvailable, which reports whether Wi-Fi can be used, not whether it is
        // connected.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取相机声音设置
     */
    public void getCameraSound() {
        // 获取相机按键音设置
        cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_BUTTON_SOUND);
    }

    /**
     * 设置相机当前日期时间
     */
    public void setCameraCurrentDate() {
        // The date part has 8 characters and the time part has 6 digits, a dot and the
        // milliseconds (pattern S prints 1 to 3 digits). The whole string is 17 to 19 characters,
        // and substring(0, 17) keeps only the first millisecond digit: 512 ms ends as ".5" and 7
        // ms as ".7".
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HHmmss.S");
        Date curDate = new Date(System.currentTimeMillis());
        String dateTime = formatDate.format(curDate) + "T" + formatTime.format(curDate);
        dateTime = dateTime.substring(0, 17);
        Log.d("dateTime", dateTime);
        cameraProperties.setCameraDate(dateTime);
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    private void saveFwInfo() {

        // Only a non-null firmware version is reported to analytics and saved, together with the
        // SSID, in preferences.
        String fw_version = cameraFixedInfo.getCameraVersion();
        if (fw_version != null) {
            Map<String, String> map_value = new HashMap<String, String>();
            map_value.put("camera_version", fw_version);
            MobclickAgent.onEventValue(context, "tellato_version", map_value, 1);
            SharedPreferencesUtil.saveData(context, "fw_version", fw_version);
            SharedPreferencesUtil.saveData(context, "fw_ssid", wifi_ssid);

        }


    }


    private void initView() {
        ivDiamond = (ImageView) findViewById(R.id.infoOperating);
        ivCircle = (ImageView) findViewById(R.id.infoOperating_circle);
        ivCenterDiamondStart = (ImageView) findViewById(R.id.infoOperating_start);
        tvPleaseClickOnLink = (TextView) findViewById(R.id.tv_connect);
        iv_please = (ImageView) findViewById(R.id.iv_connect);
        ivStartBottom1 = (ImageView) findViewById(R.id.start_boo0);
        rlDiamond = (RelativeLayout) findViewById(R.id.rl_diamond);
        container = (RelativeLayout) findViewById(R.id.container);
        rl_homePage = (LinearLayout) findViewById(R.id.rl_homePage);
        ll_recPage = (LinearLayout) findViewById(R.id.ll_recPage);
        ll_webPage = (LinearLayout) findViewById(R.id.ll_webPage);
        gv_display_grid = (GridView) findViewById(R.id.gv_display_grid);
        rl_upload_result = (RelativeLayout) findViewById(R.id.rl_upload_result);
        tv_upload_title = (TextView) findViewById(R.id.tv_upload_title);
        ib_upload_close = (ImageButton) findViewById(R.id.ib_upload_close);
        tv_upload_result = (TextView) findViewById(R.id.tv_upload_result);
        ibToSettings = (ImageButton) findViewById(R.id.ib_to_settings);
        progressDialog = (ProgressBar) findViewById(R.id.pb_connecting_tellato);
        ib_web_close = (ImageButton) findViewById(R.id.ib_web_close);
        iv_update = (ImageView) findViewById(R.id.iv_update);
        push_web = (WebView) findViewById(R.id.push_web);

        // The update badge appears only when need_update_flag was stored as true earlier;
        // otherwise it keeps its layout visibility.
        boolean need_update = (boolean) SharedPreferencesUtil.getData(context, "need_update_flag", false);
        if (need_update) {
            iv_update.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The connect progress bar is hidden each time the screen comes back, and the push check
        // runs again after that.
        if (progressDialog.getVisibility() == View.VISIBLE) {
            progressDialog.setVisibility(View.INVISIBLE);
        }

        checkPush();
    }


    private void initSDKEvent() {
        // SDKEvent delivers camera events to myHandler. If creating or registering it throws, the
        // error is only printed, and no camera events arrive until a later call succeeds.
        try {
            event = new SDKEvent(myHandler);
            Log.d("sdkevent", "new SDKEvent!!");
            event.addEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void delSDKEvent() {
        // Repeated calls do nothing once event is null. The null also tells onRestart that it must
        // register again.
        if (event != null) {
            event.delEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
            event = null;
            Log.d("sdkevent", "del SDKEvent!!");
        }
    }

    private void addListener() {
        iv_please.setOnClickListener(this);
        tvPleaseClickOnLink.setOnClickListener(this);
        rlDiamond.setOnClickListener(this);
        ib_upload_close.setOnClickListener(this);
        tv_upload_result.setOnClickListener(this);
        ibToSettings.setOnClickListener(this);
        ib_web_close.setOnClickListener(this);
    }

    //设置小碎片随机运动方向
    private void scatterPieces(int X, int Y) {
        // Pieces in the upper third of the diamond fly on a curve away from its centre: the left
        // half goes left and the right half goes right, with speed 3 to 5 from (int)(random*3)+3.
        // Lower pieces fall straight down with speed 5 to 13 from (int)(random*9)+5.
        for (int i = 0; i < imageViews.length; i++) {
            if (imageViews[i].getY() <= ivHeight/3 +Y) {
                if (imageViews[i].getX() <= ivWidth/2 +X) {
                    int x = (int) (Math.random()*3)+3;
                    int y = (int) (Math.random()*4)+10;
                    parabolaLeft(imageViews[i],x,y);
                } else {
                    int x = (int) (Math.random()*3)+3;
                    int y = (int) (Math.random()*4)+10;
                    parabolaRight(imageViews[i], x, y);
                }

            } else {
                int speed = (int) (Math.random()*9)+5;
                verticalRun(imageViews[i],speed);
            }
        }

    }

    /**
     *
     * 响应竖直向下方向的动画效果。并逐渐消失
     * @param view 对象View
     * @param speed 运动时间（速度）
     */
    public void verticalRun(final View view,int speed) {
        // Read on every call. The animation ends where the view's bottom edge meets the bottom of
        // the screen.
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        ValueAnimator animator;
        // 控制view对象的Y轴位移在当前位置和屏幕底部之间变化
        animator = ValueAnimator.ofFloat(view.getY(), mScreenHeight - view.getHeight());
        animator.setTarget(view);
        // The duration is 500 ms per speed unit, so scatterPieces' 5 to 13 gives 2.5 to 6.5
        // seconds.
        animator.setDuration(500*speed).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setTranslationY(value);


            }
        });


    }


    /**
     * 向右方向的抛物线Animation
     * @param view 碎片对象View
     * @param speed X和Y方向速度
     * @param speed1 未使用
     */
    public void parabolaRight(final View view, final int speed, final int speed1){
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(2000); //设置动画时间
        // Only one object value is set, and the evaluator below never reads startValue or
        // endValue, so this value does not shape the path.
        valueAnimator.setObjectValues(new PointF(view.getX(), view.getY())); // 设置初始值
        valueAnimator.setInterpolator(new LinearInterpolator()); //设置插值器
        //计算X和Y的值,改变对象的坐标
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                // Each frame starts from the view's current position, so the steps add up. With
                // speed 4 at fraction 0.5, one frame moves the view 10 px right and 0.5*4*1.5*1.5
                // = 4.5 px down, and later frames move it further, so the piece speeds up.
                point.x = view.getX()+speed*fraction*5;
                point.y = view.getY()+0.5f*speed*(fraction*3)*(fraction*3);
                return point;
            }
        });
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //给View对象设置X,Y坐标
                PointF point = (PointF) animation.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);

            }
        });

    }

    /**
     * 左方向的抛物线Animation
     * 参数意义同上
     */
    public void parabolaLeft(final View view, final int speed, final  int speed1){
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(2000); //设置动画时间
        valueAnimator.setObjectValues(new PointF(view.getX(), view.getY())); // 设置初始值
        valueAnimator.setInterpolator(new LinearInterpolator()); //设置插值器
        //计算X和Y的值,改变对象的坐标
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                // Mirror of parabolaRight: x decreases by speed*fraction*5 each frame, and y grows
                // by the same amount.
                point.x = view.getX()-speed*fraction*5;
                point.y = view.getY()+0.5f*speed*(fraction*3)*(fraction*3);
                return point;
            }
        });
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //给View对象设置X,Y坐标
                PointF point = (PointF) animation.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);

            }
        });
    }

    private void addView(int X, int Y) {

        // Needs pieces set and mx, my read first. A piece at offset 20 with mx 1.5 and diamond X
        // 100 is placed at x = 130.
        imageViews = new ImageView[pieces.size()];
        for (int i = 0; i < imageViews.length; i++) {

            // 将碎片一块块取出返回给ImageView
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setX(pieces.get(i).x * mx+   X);
            imageView.setY(pieces.get(i).y * my+  Y);
            imageViews[i] = imageView;
            imageView.setImageBitmap(pieces.get(i).bitmap);
            container.addView(imageView);
        }

    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
        // Drawables with no intrinsic size report -1, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // getDrawable returns the drawable the ImageView shows, so this call resets its bounds.
        // The click handler therefore reads sizes in getImageViewWidthHeight before it builds the
        // bitmap.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取View图片的宽度高度及真实的宽高
     */

    private void getImageViewWidthHeight() {
        int iv_W = ivDiamond.getWidth(); //图片显示的panel的宽度
        int iv_H = ivDiamond.getHeight(); //图片显示的panel的高度

        Log.d("lxy", "iv_W = "+iv_W+", iv_H = "+iv_H);

        int dw = ivDiamond.getDrawable().getBounds().width(); // 图片原始宽度
        int dh = ivDiamond.getDrawable().getBounds().height(); // 图片原始高度

        Log.d("lxy", "drawable_X = " + dw + ", drawable_Y = " + dh);

        // getValues fills the first 9 entries of the array. Index 0 is the X scale and index 4 the
        // Y scale, so a 100 px wide drawable shown 150 px wide gives sx = 1.5. cw and ch only go
        // to the log.
        Matrix matrix = ivDiamond.getImageMatrix();
        float[] values = new float[10];
        matrix.getValues(values);

        float sx = values[0]; // 缩放倍数
        float sy = values[4]; // 缩放倍数

        mx = sx;
        my = sy;
        Log.d("lxy", "scale_X = "+sx+", scale_Y = "+sy);

        int cw = (int)(dw * sx); // 图片实际宽度
        int ch = (int)(dh * sy); // 图片实际高度

        Log.d("lxy", "caculate_W = "+cw+", caculate_H = "+ch);
    }

    private void updateUI() {
        // Fills the title template: with 3 saved of 10, "$1$" becomes 3 and "$2$" becomes 10.
        tv_upload_title.setText(getResources().getString(R.string.upload_info_title).replace("$1$", String.valueOf(currentDownloadCount)).replace("$2$", String.valueOf(totalDownloadCount)));
    }

    private void receiveIntData(int content) {
        switch (content) {
            // A fetch starts only from state 0. A repeated query in any other state only marks the
            // upload as picked, and that mark is also set after the thread starts.
            case CommunicatingCode.RECEIVE_TELLATO_QUERY_DOWNLOAD: // 开启获取相机中图片
                Log.d("Upload", "===Receive upload cmd===");
                if (upload_mode == 0) {
                    Log.d("Upload", "===start get FileList===");
                    upload_mode = GF_MODE;
                    new GetFileListThread().start();
                }
                currentUploadMode = TELLATO_UPLOAD_PICKED;

                break;
            // During a fetch or a download, the flag is left for the worker thread or
            // GET_FILELIST_DONE to act on. With the list shown and idle, the upload ends at once.
            // Before any fetch, the cancel dialog opens. In the finished modes the command is
            // ignored.
            case CommunicatingCode.RECEIVE_TELLATO_CANCEL_DOWNLOAD: // 相机中断上传
                if (upload_mode == ING_MODE || upload_mode == GF_MODE) {
                    interrupt_flag = true;
                } else if (upload_mode == IDLE_MODE) {
                    onInterrupted();
                } else if (upload_mode == 0) {
                    upload_mode = CANCEL_MODE;
                    showCancelDialog();
                }
                break;
            // The command always marks the upload as full, but the thread starts only from
            // IDLE_MODE, so a second command during ING_MODE starts nothing.
            case CommunicatingCode.RECEIVE_TELLATO_DOWNLOAD_ALL: // 全部上传
                currentUploadMode = TELLATO_UPLOAD_ALL;
                Log.d("Upload", "===download all files!!===");
                if (upload_mode == IDLE_MODE) {
                    Log.d("Upload", "===Start download all files===");
                    new DownloadAllThread().start();
                    upload_mode = ING_MODE;
                }
                break;

            case CommunicatingCode.RECEIVE_CAPTURE_SOUND_ON:
                Log.d("sound", "capture sund on");
                GlobalApp.isCaptureSoundOn = true;
                break;
            case CommunicatingCode.RECEIVE_CAPTURE_SOUND_OFF:
                Log.d("sound", "capture sund off");
                GlobalApp.isCaptureSoundOn = false;
                break;
            // Each button-sound reply, on or off, triggers the capture-sound query that completes
            // the chain begun by getCameraSound.
            case CommunicatingCode.RECEIVE_BUTTON_SOUND_ON:
                Log.d("sound", "button sund on");
                GlobalApp.isButtonSoundOn = true;
                cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_CAPTURE_SOUND);
                break;
            case CommunicatingCode.RECEIVE_BUTTON_SOUND_OFF:
                Log.d("sound", "button sund off");
                GlobalApp.isButtonSoundOn = false;
                cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_CAPTURE_SOUND);
                break;
            default:
                break;
        }

    }


    private String downloadBitmap(ICatchFile file) {
        // Returns null for non-image files, failed downloads, targets outside DCIM and exceptions.
        // The media scan is requested with that path in every case.
        String path = null;
        String dirpath = Environment.getExternalStorageDirectory().toString() + "/DCIM/";

        try {
            if (file.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
                String fatherFolder = getFatherFolder(file.getFilePath());
                // The camera folder and file name are joined into one file:
                // /DCIM/101MEDIA/SAM_0001.JPG is saved as DCIM/101MEDIA_SAM_0001.JPG on external
                // storage.
                File is_on = new File(dirpath + fatherFolder + "_" + file.getFileName());
                if (!isInsideFolder(new File(dirpath), is_on)) {
                    Log.e("Upload Flow", "Download Failed");
                    MediaRefresh.scanFileAsync(this, path);
                    return path;
                }
                // An existing file of the same name is deleted first, so the download writes a new
                // file.
                if (is_on.exists()) {
                    is_on.delete();
                }
                if (fileOperation.downloadFile(file, dirpath + fatherFolder + "_" + file.getFileName())) {
                    path = dirpath + fatherFolder + "_" + file.getFileName();
                    Log.e("Upload Flow", "Download successed!");
                }
                else {
                    Log.e("Upload Flow", "Download Failed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaRefresh.scanFileAsync(this, path);
        return path;
    }

    private static boolean isInsideFolder(File base, File target) throws IOException {
        // The separator is appended so that a sibling such as DCIM2 cannot match the prefix DCIM;
        // canonical paths also resolve any ".." segments before the test.
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    public void sdScan(Context context) {
        // 扫描 DCIM 目录
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString() + "/DCIM/"}, null, null);
    }

    // start is 6 to skip "/DCIM/", so the example gives "101MEDIA". Without a slash it returns
    // null, which the caller's concatenation turns into the text "null".
    public String getFatherFolder(String path) {// 格式 /DCIM/101MEDIA/SAM_0001.JPG
        int start = 6;
        int end = path.lastIndexOf("/");

        if (end != -1) {
            return path.substring(start, end);
        } else {
            return null;
        }
    }

    private class GetFileListThread extends Thread {

        private boolean cm_ret = false;
        private boolean sm_ret = false;
        private int timeOut_count = 0;

        @Override
        public void run() {
            super.run();
            // The outer loop runs at most 11 passes (count 1 through 11) and repeats while the
            // mode change or the stream stop fails, or the camera returns an empty image list.
            // After the last such pass, GET_FILELIST_NULL is posted.
            do {
                timeOut_count++;
                Log.d("Upload", "===Change Mode pv===");
                // Each call already tries up to 3 times; a failure counts as one pass. Because
                // cm_ret stays true, later passes of the outer loop skip the change.
                if (!cm_ret) {
                    cm_ret = changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                }

                Log.d("Upload", "===Change Mode pb===");
                // The same for stopping the stream. sm_ret also stays true across passes.
                if (cm_ret && !sm_ret) {
                    sm_ret = stopMediaStream();
                }
                if (!sm_ret) {
                    continue;
                }


                Log.d("Upload", "===Get fileList Algo===");

                // Each pass clears or creates the shared fileList before filling it, so it holds
                // only this fetch's images.
                List<ICatchFile> fList = fileOperation.getFileList(ICatchFileType.ICH_TYPE_IMAGE);
                if (fileList != null) {
                    fileList.clear();
                } else {
                    fileList = new ArrayList<>();
                }
                // An empty camera list costs one pass and loops again. A non-empty one ends the
                // thread even if no path starts with /DCIM/, and that leaves fileList empty.
                if (fList.size() > 0) {
                    try {
                        for (int i = 0; i < fList.size(); i++) {

                            ICatchFile file = fList.get(i);

                            // The match is case-sensitive. A NullPointerException in the loop is
                            // caught outside it, which ends the scan and keeps the files added so
                            // far.
                            if (file.getFilePath().substring(0, 6).equals("/DCIM/")) {
                                    fileList.add(file);
                                    Log.d("list", "========" + file.getFilePath());
                                }

                            Log.d("", file.getFilePath());

                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    myHandler.sendEmptyMessage(GET_FILELIST_DONE);
                    return;
                }

            } while (timeOut_count <= 10);
            myHandler.sendEmptyMessage(GET_FILELIST_NULL);
        }

    }

    private void displayRecView() {
        // Creates a fresh adapter over dList and sets IDLE_MODE, the state in which DOWNLOAD_ALL
        // and a camera cancel act at once.
        Log.d("Upload", "===init upload view===");
        rl_homePage.setVisibility(View.GONE);
        ll_recPage.setVisibility(View.VISIBLE);
        rAdapter = new ReceiveImageAdapter(context, dList, gv_display_grid);
        gv_display_grid.setAdapter(rAdapter);
        upload_mode = IDLE_MODE;
    }

    private void receiveStringData(String data) {
        String [] str = data.split(",");
        // Accepts only values whose first comma field is "upim" (any case) and whose full length
        // is at least 18, the fixed-width header DownloadFileListPackage reads. Other strings are
        // ignored.
        if (str[0].equalsIgnoreCase("upim") && data.length() >= 18) {
            try {
                Log.d("receiveStringData", data);
                // An empty fileList drops the package, because paths can only be matched against
                // files that were listed. A NumberFormatException from parsing is logged and the
                // package is ignored.
                if (fileList.size() > 0) {
                    currentPackage = new DownloadFileListPackage(data, fileList);

                    // Later groups start a thread only in picked mode and leave upload_mode as it
                    // is. The first group starts only when no close or interrupt is pending, and
                    // it moves the state to ING_MODE.
                    if (currentPackage.getCurrentGroup() > 1) {
                        Log.d("Upload", "===开始第 " + currentPackage.getCurrentGroup() + "下载===");
                        if (currentUploadMode == TELLATO_UPLOAD_PICKED) {
                            new DownloadPickThread().start();
                        }
                    } else {
                        if (currentPackage != null && !close_flag && !interrupt_flag) {
                            Log.d("Upload", "===开始下载任务===");
                            new DownloadPickThread().start();
                            upload_mode = ING_MODE;
                        }
                    }

                }

            } catch (NumberFormatException e1) {
                LogUtils.e("parse down load file name package error");
            }

        }
    }

    private void initData() {

        // Starting alpha values for the diamond, the centre star and the link text; the animations
        // in addAnimation run on top of these.
        ivDiamond.setAlpha(0.6f);
        ivCenterDiamondStart.setAlpha(0.34f);
        tvPleaseClickOnLink.setAlpha(0.48f);
    }

    private void addAnimation() {
        // 中间旋转星星
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {  // 最中心星星放大
            ivDiamond.startAnimation(operatingAnim);
        }
        // 中间旋转星星
        Animation centerAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator centerLin = new LinearInterpolator();
        centerAnim.setInterpolator(centerLin);
        if (centerAnim != null) {  // 内第二层星星放大
            ivCenterDiamondStart.startAnimation(centerAnim);
            ivCircle.startAnimation(centerAnim);
        }

        Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha);// 内第三星星
        ivCenterDiamondStart.startAnimation(alpha);

        Animation myAlpha = AnimationUtils.loadAnimation(this, R.anim.my_alpha);  // 底部第一层星星
        ivStartBottom1.startAnimation(myAlpha);

    }

    private boolean checkCustomerID(int CusIDPty, int CusID) {
        // If reading the property throws, the value stays 0, so the check passes only when CusID's
        // low 16 bits are 0.
        int getCusIDPtyValue =0;

        try {
            getCusIDPtyValue = SDKSession.getCameraPropertyClient().getCurrentPropertyValue(CusIDPty);

        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchSocketException e) {
            e.printStackTrace();
        } catch (IchCameraModeException e) {
            e.printStackTrace();
        } catch (IchDevicePropException e) {
            e.printStackTrace();
        }


        // Only the low 16 bits are compared: 0x12345678 matches 0x00005678.
        if ((getCusIDPtyValue & 0xFFFF )== ( CusID & 0xFFFF)) {
            return true;
        } else {
            return false;
        }
    }
    // The Timer runs on a daemon thread, and cancel is called from the task itself or in onDestroy
    // and onKeyDown.
    private Timer timer = new Timer(true);
    private int checkTimes = 0;
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Each run ends with failure if the phone is offline, with success if the session
            // check passes, and with failure once checkTimes reaches 5. Otherwise it reports a
            // retry. Counting from 0, failure comes on the sixth run without success.
            if (!WifiCheck.isOnline(AppStartToMainActivity.this)) {
                timer.cancel();
                sendOkMsg(CONNECT_FAIL);
            } else if (SDKSession.checkWifiConnection()) {
                timer.cancel();
                sendOkMsg(CONNECT_SUCCESS);
            }else if (checkTimes == 5) {
                timer.cancel();
                sendOkMsg(CONNECT_FAIL);

            }else {
                checkTimes++;
                sendOkMsg(CONNECT_RETRY);

            }

        }
    };

    // Only CONNECT_FAIL leads to an action, the timeout dialog; CONNECT_SUCCESS falls to default.
    private final Handler appStartHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("AppStart", "what =  " + msg.what);
            switch (msg.what) {
                case CONNECT_FAIL:
                    Log.d("AppStartAppStart", "CONNECT_FAIL");
                    redirectToExit(CONNECT_FAIL);

                    break;
                case CONNECT_RETRY:
                    Log.d("AppStartAppStart", "CONNECT_RETRY");
                    break;
                default:
                    break;

            }

        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Camera events stop when settings or the preview opens; they start again on return.
        if (event == null && cameraProperties != null) {
            initSDKEvent();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel can be called more than once, so cancelling here is harmless after the task
        // has already cancelled it.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {


        // When SystemCheckTools reports that the app went to the background, ExitApp closes the
        // activities it tracks.
        if (SystemCheckTools.isApplicationSentToBackground(this)) {
            // app 进入后台
            ExitApp.getInstance().exit();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void redirectToMain() {

        // Offline, or a session that cannot be rebuilt after one destroy and prepare, shows a
        // toast and stays on this screen.
        if (!WifiCheck.isOnline(AppStartToMainActivity.this)) {
            Toast.makeText(AppStartToMainActivity.this, getResources().getString(R.string.dialog_timeout), Toast.LENGTH_SHORT).show();
            return;
        } else if (!SDKSession.checkWifiConnection()) {

            SDKSession.destroySession();
            if (!SDKSession.prepareSession()) {
                Toast.makeText(AppStartToMainActivity.this, getResources().getString(R.string.dialog_timeout), Toast.LENGTH_SHORT).show();
                return;
            }

        }

        // The event listener is removed before the preview opens so that camera events do not
        // reach myHandler meanwhile; onRestart adds it back.
        delSDKEvent();

        WifiManager mWifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        GlobalApp.getInstance().setSsid(wifiInfo.getSSID());
        Intent intent = new Intent(this, PreviewActivity.class);
        startActivity(intent);

        // Clears the scattered pieces so the container is empty when the user returns.
        container.removeAllViews();

        return;
    }

    private void redirectToExit(int failId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only CONNECT_FAIL sets a message; any other id shows a dialog without one. The dialog
        // cannot be cancelled, so only OK closes it.
        switch (failId) {

            case CONNECT_FAIL:
                builder.setMessage(getString(R.string.dialog_timeout));
                break;
        }

        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void sendOkMsg(int what) {
        // Called from the Timer thread; the message is handled by appStartHandler on the main
        // thread.
        appStartHandler.obtainMessage(what).sendToTarget();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                timer.cancel();
                finish();
                break;
            case KeyEvent.KEYCODE_BACK:
                // On the receive page, Back follows the same rules as the close button. On the web
                // page it goes back in the WebView history until there is none and then returns
                // home. On the home page it removes the event listener and exits.
                Log.d("Jakcy", "on keydown");
                if (ll_recPage.getVisibility() == View.VISIBLE) {
                    Log.d("Jakcy", "on visible!!");

                    if (!close_flag) {
                        // 中途取消
                        if (upload_mode == ING_MODE || upload_mode == GF_MODE) {
                            close_flag = true;
                        }
                    }
                    if (upload_mode == FN_MODE || upload_mode == CAMERA_IR_MODE || upload_mode == APP_IR_MODE) { // 正常关闭||异常关闭
                        dismissRecView();
                    }
                    if (upload_mode == IDLE_MODE) {
                        onFinished(); // 待机状态中途取消
                    }
                    break;
                } else if (ll_webPage.getVisibility() == View.VISIBLE) {
                    if (push_web.canGoBack()) {
                        push_web.goBack();
                    } else {
                        ll_webPage.setVisibility(View.GONE);
                        rl_homePage.setVisibility(View.VISIBLE);
                    }
                } else {
                    delSDKEvent();
                    ExitApp.getInstance().exit();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
            }

        // Every handled key returns true, so the system does not run its own action for it.
        return true;
    }


    public void enableSDKLog() {
        // The SDK log path is set before the directory is created, and the directory is made only
        // if missing. System, file, RTP and PTP logging are then turned on at INFO level.
        String path = Environment.getExternalStorageDirectory().toString() + "/IcatchWifiCamera_SDK_Log";
        Environment.getExternalStorageDirectory();
        ICatchWificamLog.getInstance().setFileLogPath(path);
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        ICatchWificamLog.getInstance().setSystemLogOutput(true);
        ICatchWificamLog.getInstance().setFileLogOutput(true);
        ICatchWificamLog.getInstance().setRtpLog(true);
        ICatchWificamLog.getInstance().setPtpLog(true);
        ICatchWificamLog.getInstance().setRtpLogLevel(ICatchLogLevel.ICH_LOG_LEVEL_INFO);
        ICatchWificamLog.getInstance().setPtpLogLevel(ICatchLogLevel.ICH_LOG_LEVEL_INFO);
    }


    /**
     * 获取手机的MAC地址
     *
     * @return
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();
        // Lowercases the address; a null address from WifiInfo would throw here.
        macAddress = macAddress.toLowerCase();
        return macAddress;
    }


    private boolean stopMediaStream() {
        // Up to 3 attempts that stop at the first success; GetFileListThread calls it only after
        // the stream start succeeds.
        boolean ret = false;
        int retryTimes = 0;
        while (ret == false && retryTimes < 3) {
            WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin stop media stream");
            ret = previewStream.stopMediaStream();
            WriteLogToDevice.writeLog("[Normal] -- Main: ", "end stop media stream =" + ret);
            retryTimes++;
        }
        WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  stopMediaStream ret = " + ret);
        return ret;
    }

    private boolean changeCameraMode(ICatchPreviewMode previewMode) {
        WriteLogToDevice.writeLog("[Normal] -- Main: ", "changeCameraMode previewMode =" + previewMode);
        // Starts the media stream in the given preview mode with default MJPG parameters, with up
        // to 3 attempts that stop at the first success.
        ICatchMJPGStreamParam mjpegStreamParam = new ICatchMJPGStreamParam();
        boolean ret = false;
        int retryTimes = 0;
        while (ret == false && retryTimes < 3) {
            WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin start media stream");
            ret = previewStream.startMediaStream(mjpegStreamParam, previewMode);
            WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  start media stream ret = " + ret);
            retryTimes++;
        }
        WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  changeCameraMode ret = " + ret);
        return ret;
    }

    private void onFinished() {
        // Ends an upload the user closed. The title shows how many files were saved, and the
        // counters are reset. Marking the package cancelled stops DownloadPickThread at its next
        // path. The camera is told the upload ended, and the dialog's OK closes the receive page.
        upload_flag = false;
        upload_mode = APP_IR_MODE; // 强行退出
        currentUploadMode = TELLATO_UPLOAD_OTHERS;
        tv_upload_title.setText(getResources().getString(R.string.upload_save_info).replace("$1$", String.valueOf(currentDownloadCount)));
        currentDownloadCount = 0;
        Log.d("Upload Flow", "onFinished: cont=0");
        totalDownloadCount = 0;
        if (currentPackage != null) {
            currentPackage.setDownloadCanceled(true);
        }
        cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ALL_SUCCESS);
        showFinishDialog();

    }

    private void onInterrupted() {
        // Ends an upload the camera cancelled. Unlike onFinished, it shows the interrupt message
        // in the result area and no dialog, and the page stays open until the user closes it.
        upload_flag = false;
        upload_mode = CAMERA_IR_MODE;
        currentUploadMode = TELLATO_UPLOAD_OTHERS;
        tv_upload_title.setText(getResources().getString(R.string.upload_save_info).replace("$1$", String.valueOf(currentDownloadCount)));
        currentDownloadCount = 0;
        Log.d("Upload Flow", "onInterrupted: cont=0");
        totalDownloadCount = 0;
        // 通知相机上传结束
        cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ALL_SUCCESS);
        Log.d("Upload Flow", "send interruted:8979338");
        // download interrupt
        tv_upload_result.setText(getResources().getString(R.string.upload_interrupt_result));
        rl_upload_result.setVisibility(View.VISIBLE);
        if (currentPackage != null) {
            currentPackage.setDownloadCanceled(true);
        }
    }

    private void showFinishDialog() {
        upload_flag = false;
        // The custom layout is set after show, replacing the alert's built-in content. Because the
        // dialog cannot be cancelled, OK is the only way out, and it returns to the home page.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.upload_close_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();

        dialog.getWindow().setContentView(layout);

        TextView tv_ssid = (TextView) layout.findViewById(R.id.tv_close_siid);
        TextView tv_close_info = (TextView) layout.findViewById(R.id.tv_close_info);
        tv_ssid.setText(wifi_ssid);
        tv_close_info.setText(getResources().getString(R.string.upload_cancel));

        Button btnOK = (Button) layout.findViewById(R.id.bt_ok);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dismissRecView();

            }
        });
    }

    private void showCancelDialog() {
        // Used when a cancel arrives before any fetch. OK tells the camera the upload ended and
        // removes the event listener. upload_mode stays CANCEL_MODE until dismissRecView.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.upload_close_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();

        dialog.getWindow().setContentView(layout);

        TextView tv_ssid = (TextView) layout.findViewById(R.id.tv_close_siid);
        TextView tv_close_info = (TextView) layout.findViewById(R.id.tv_close_info);
        tv_ssid.setText(wifi_ssid);
        tv_close_info.setText(getResources().getString(R.string.upload_cancel));

        Button btnOK = (Button) layout.findViewById(R.id.bt_ok);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                upload_flag = false;
                cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ALL_SUCCESS);
                delSDKEvent();
            }
        });
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_to_settings:
                if (!upload_flag) {
                    // Settings opens at most once per 2000 ms and only when no upload is running.
                    // TELLATO_STATUS_SETTING is sent only with a live session.
                    if (System.currentTimeMillis() - lastClick > 2000) {
                        if (SDKSession.checkWifiConnection()) {
                            if (cameraProperties != null) {
                                cameraProperties.setIntPropertyValue(CommunicatingCode.TELLATO_STATUS_SETTING);
                            }
                        }
                        lastClick = System.currentTimeMillis();


                        Intent intent = new Intent(this, SettingsActivity.class);
                        startActivity(intent); //设置跳转
                        delSDKEvent();


                    }
                }
                break;
            case R.id.rl_diamond: case R.id.iv_connect: case R.id.tv_connect:
                // 点击后4秒内屏蔽其他点击，动画结束后跳转至主界面
                if (System.currentTimeMillis() - lastClick > 4000) {
                    if (!upload_flag) {
                        MobclickAgent.onEvent(context, "tellato_connect");
                        lastClick = System.currentTimeMillis();
                        ivDiamond.startAnimation(hiddenAlpha);  // 默认钻石消失的动画
                        // Sizes and scale are read before drawableToBitmap resets the drawable's
                        // bounds.
                        ivWidth = ivDiamond.getWidth();
                        ivHeight = ivDiamond.getHeight();

                        getImageViewWidthHeight();


                        bmp = drawableToBitmap(ivDiamond.getDrawable());  //获取了原生的钻石资源

                        // The diamond bitmap is cut by ImageSplitter.split with 7 and 7 as
                        // arguments; addView places the returned pieces.
                        pieces = ImageSplitter.split(bmp, 7, 7);


                        //主动移除子视图
                        container.removeAllViews();

                        int[] location = new int[2];
                        ivDiamond.getLocationOnScreen(location);
                        Log.i("my_data", "X==" + location[0]);
                        Log.i("my_data", "Y==" + location[1]);
                        addView(location[0], location[1]);
                        scatterPieces(location[0], location[1]);

                        // The 4000 ms delay matches the click block, so navigation happens before
                        // another diamond click is accepted.
                        myHandler.sendEmptyMessageDelayed(MSG_ON_RESTORE_ANIMATION, 4000);

                        // Camera events stop during the animation and the preview; onRestart
                        // registers them again.
                        delSDKEvent();
                    }
                }

                break;
            case R.id.ib_upload_close:
                // 正在下载
                if (!close_flag) {
                    // 中途取消
                    if (upload_mode == ING_MODE || upload_mode == GF_MODE) {
                        close_flag = true;
                    }
                }
                if (upload_mode == FN_MODE || upload_mode == CAMERA_IR_MODE || upload_mode == APP_IR_MODE) { // 正常关闭||异常关闭
                    dismissRecView();
                }
                if (upload_mode == IDLE_MODE) {
                    onFinished(); // 待机状态中途取消
                }
                break;
            case R.id.tv_upload_result:
                // 只全部下载|| 单独下载
                if (upload_mode == FN_MODE) {

                    Intent intent = new Intent(this,NativeAlbumActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ib_web_close:
                ll_webPage.setVisibility(View.GONE);
                rl_homePage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    private void dismissRecView() {
        Log.d("Upload", "===init upload view===");
        rl_homePage.setVisibility(View.VISIBLE);
        ll_recPage.setVisibility(View.GONE);
        // Returning to 0 lets the next query command start a new fetch. The counters are reset
        // elsewhere: by DOWNLOAD_DONE, onFinished and onInterrupted.
        upload_mode = 0;
        close_flag = false;
        interrupt_flag = false;
    }

    private class DownloadAllThread extends Thread {
        private int allCount = 0;
        @Override
        public void run() {
            // totalDownloadCount and allCount count every listed file, also those that fail the
            // folder test and are skipped. The finish value and DOWNLOAD_DONE go out after the
            // last listed file.
            totalDownloadCount = fileList.size();

            for (ICatchFile file : fileList) {
                // The folder is the second path segment. "/DCIM/101MEDIA/SAM_0001.JPG" splits into
                // "", "DCIM", "101MEDIA", …, so the folder "101MEDIA" has 8 characters with 101 >=
                // 100 and is downloaded. An 8-character folder whose first 3 characters are not
                // digits throws NumberFormatException, which this thread does not catch.
                String folder = file.getFilePath().split("/")[2];
                allCount++;
                if (folder.length() == 8 && Integer.parseInt(folder.substring(0, 3)) >= 100) {
                    String path = downloadBitmap(file);
                    LogUtils.d(file.getFileName() + "下载完成");
                    dList.add(path);
                    currentDownloadCount++;
                    myHandler.sendEmptyMessage(UPDATE_LIST);
                    // 传送ACK
                    cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ONE_SUCCESS);
                }
                if (allCount == totalDownloadCount) {
                    // 全部下载完成
                    cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ALL_SUCCESS);
                    myHandler.obtainMessage(DOWNLOAD_DONE).sendToTarget();
                }

                // Checked after every file, including the last one, so a pending close also posts
                // TASK_FINISHED after DOWNLOAD_DONE.
                if (close_flag || interrupt_flag) {
                    myHandler.sendEmptyMessage(TASK_FINISHED);
                    break;
                }
            }
        }
    }
    // User Selected Upload
    private class DownloadPickThread extends Thread {

        /**
         * Field initializers run in the constructor, so the paths are taken from the package that
         * receiveStringData had just parsed when it created the thread.
         */
        private final ArrayList<String> filePaths = currentPackage.getFilePathsList();

        @Override
        public void run() {
            super.run();
            // 重新获取当前组数等数据值
            totalDownloadCount = currentPackage.getTotalCount();
            Log.d("Upload Flow", "总张数：" + totalDownloadCount + " 总组数：" + currentPackage.getCurrentGroup());

            myHandler.sendEmptyMessage(UPDATE_LIST);
            for (String cameraPath : filePaths) {
                Log.d("Upload Flow", "===开始下载一张===");
                if (!currentPackage.isDownloadCanceled()) {

                    // Each camera path is compared with every listed file, ignoring case, and
                    // every match is downloaded.
                    for (int i = 0; i < fileList.size(); i++) {
                        ICatchFile iCatchFile = fileList.get(i);
                        if (iCatchFile.getFilePath().equalsIgnoreCase(cameraPath)) {
                            String path = downloadBitmap(iCatchFile);
                            Log.d("Upload Flow", iCatchFile.getFileName() + "===下载完成===");
                            Log.d("Upload Flow", "===保存路径===" + path);
                            dList.add(path);
                            currentDownloadCount++;
                            Log.d("upload", "currentCount=" + currentDownloadCount + ";  totalCount=" + totalDownloadCount);
                            myHandler.sendEmptyMessage(UPDATE_LIST);
                            // All download done
                            if (currentDownloadCount == totalDownloadCount) {
                                // 传送ACK
                                cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ONE_SUCCESS);
                                // 传送全部下载完毕
                                cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ALL_SUCCESS);
                                Log.d("Upload Flow", "所有下载完成:8979338");
                                myHandler.sendEmptyMessage(DOWNLOAD_DONE);
                                return;
                                // Not all done yet, check whether the current group is done
                            } else {
                                // The last path of the group sends the file acknowledgement and
                                // then SEND_DOWNLOAD_GROUP_SUCCESS plus the group number plus 1,
                                // so group 1 sends the base plus 2. The thread then ends, and the
                                // next group arrives as a new "upim" string.
                                if (cameraPath.equals(filePaths.get(filePaths.size()-1))) {
                                    // 传送ACK
                                    cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ONE_SUCCESS);
                                    // Group Download Done
                                    cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_GROUP_SUCCESS + currentPackage.getCurrentGroup() + 1);
                                    Log.d("Upload Flow", "当前组下载完成:8978432");
                                    return;
                                } else {
                                    // 传送ACK
                                    cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_DOWNLOAD_ONE_SUCCESS);
                                    Log.d("Upload Flow", "当张下载完成:8978824");
                                }
                            }

                        }
                    }

                    // Flags are checked after each path's scan, so a close or interrupt stops the
                    // group between files.
                    if (close_flag || interrupt_flag) {
                        myHandler.sendEmptyMessage(TASK_FINISHED);
                        break;
                    }
                } else {
                    // onFinished or onInterrupted already sent the end notice, so a cancelled
                    // package stops without posting anything.
                    Log.d("Upload Flow", "===取消下载===");
                    break;
                }
            }

        }
    }
}
