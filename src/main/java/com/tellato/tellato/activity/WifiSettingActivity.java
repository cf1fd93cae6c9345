/*
 * Lets the user read and change a connected camera's Wi-Fi name and password from one screen. When
 * a connection exists, onCreate registers an SDKEvent that reports to mHandler and asks for the
 * SSID. mHandler reads each comma-separated reply from CameraProperties: a "wfng" reply stores and
 * shows the name and asks for the password, and a "wfpg" reply stores the password. One layout
 * holds three pages (home, name editing, password editing); curMode picks the page and
 * showCurrentPage applies it. Save runs setWifi, which checks the fields against defaultSSID and
 * defaultPWD and sends a "wfns," or "wfps," string; settingsWifi turns its result code into a
 * toast.
 */
package com.tellato.tellato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.tellato.R;
import com.tellato.tellato.common.CommunicatingCode;
import com.tellato.tellato.controller.SDKEvent;
import com.tellato.tellato.controller.sdkApi.CameraProperties;
import com.tellato.tellato.controller.sdkApi.FileOperation;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.utils.LogUtils;
import com.tellato.tellato.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class WifiSettingActivity extends Activity implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Page modes held in curMode and read by showCurrentPage, onBackPressed and setWifi;
     * WIFI_SET_HOME shows the menu, the other two show one edit form each.
     */
    private static final int WIFI_SET_HOME = 0x01;

    private static final int WIFI_SET_NAME = 0x02;

    private static final int WIFI_SET_PASSWORD = 0x03;

    /**
     * 无操作
     */
    private static final int SET_WIFI_NOTHING = 0x0A;
    /**
     * 失败,为空
     */
    private static final int SET_WIFI_FAILED_EMPTY = 0x0B;

    /**
     * 失败,长度不合法
     */
    private static final int SET_WIFI_FAILED_ILLEGAL = 0x0C;

    /**
     * 成功,ssid
     */
    private static final int SET_WIFI_SSID_SUCCESS = 0x0D;

    /**
     * 成功,密码
     */
    private static final int SET_WIFI_PWD_SUCCESS = 0x0E;

    /**
     * 失败,密码错误
     */
    private static final int SET_WIFI_OLD_PWD_ERROR = 0x0F;

    /**
     * 失败,重复密码错误
     */
    private static final int SET_WIFI_NEW_PWD_ERROR = 0x1A;

    /**
     * 密码最大长度
     */
    private static final int PASSWORD_LENGTH = 8;

    /**
     * Set to this activity in onCreate; showCurrentPage reads page titles through it.
     */
    private Context context;

    /**
     * The first three layouts are the home menu and its two entries, which are tapped to open an
     * edit page; the last two are the edit forms themselves.
     */
    private LinearLayout ll_setting_home, ll_set_wifi_name, ll_set_wifi_password, ll_wifi_name_set, ll_wifi_password_set;

    private TextView tv_setting_top, tv_setting_left, tv_setting_right, tv_wifi_name;

    private EditText et_change_wifi_name, et_old_password, et_new_password, et_new_password_repeat;

    private ImageButton ib_setting_back, ib_ds_old_password, ib_ds_new_password, ib_ds_new_password_repeat;

    /**
     * One flag per password field; true means the field shows plain text. Each tap on the matching
     * eye button flips it, so the first tap reveals the text.
     */
    private boolean ds_old_pwd = false, ds_new_pwd = false, ds_repeat_pwd = false;// 默认关,第一次点是开
    /**
     * Last name read from a "wfng" reply, or empty if none has arrived; it is the hint on the name
     * page and the value a new name is compared against.
     */
    private String defaultSSID = "";
    /**
     * wifi默认 密码
     */
    private String defaultPWD = "";

    //返回WiFi参数
    CameraProperties cameraProperties = null;

    FileOperation fileOperation = null;

    /**
     * Created only when a connection exists at onCreate, and set back to null by releaseSDKEvent.
     */
    SDKEvent event = null;
    /**
     * Starts as WIFI_SET_HOME; changed by onClick and onBackPressed, each time followed by
     * showCurrentPage.
     */
    private int curMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);

        if (SDKSession.checkWifiConnection()) {
            // The listener is registered before initData sends its request, so the reply to that
            // request has somewhere to go. When there is no connection, none of the SDK objects
            // exist and defaultSSID and defaultPWD stay empty.
            initSDKEvent();
            cameraProperties = new CameraProperties();
            fileOperation = new FileOperation();
            initData();
        }
        // Must be set before showCurrentPage, which reads the page titles through context.
        context = this;

        // Views are looked up before showCurrentPage and the listener setup, because both of them
        // use the view fields.
        initView();

        curMode = WIFI_SET_HOME;
        showCurrentPage();

        addClickListener();

        addFocusChangeListener();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check in releaseSDKEvent makes this a no-op when no listener was registered
        // because there was no connection.
        releaseSDKEvent();
    }

    
	@Override
	protected void onPause() {
		super.onPause();
		 // Paired with MobclickAgent.onResume in onResume so that the Umeng analytics SDK can time
		 // how long the page is in the foreground.
		 MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
	}
    private void initData() {
        // Starts the request chain: the camera's reply arrives in mHandler, and handleStringEvent
        // then asks for the password.
        cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_WIFI_SSID);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.ib_settings_back:
            	// Goes through onBackPressed so that on an edit page the button returns to the
            	// home page instead of closing the activity.
            	onBackPressed();
                break;
            case R.id.tv_setting_right:
                Log.d("wifi", "save=====");
                settingsWifi();
                break;
            case R.id.tv_setting_left:
                Log.d("wifi", "cancel=====");
                // Cancel drops any typed input, because showCurrentPage clears all four fields
                // when it shows the home page.
                curMode = WIFI_SET_HOME;
                showCurrentPage();
                break;
            case R.id.ll_set_wifi_name:
                // The connection is checked again at tap time, as it may have dropped since
                // onCreate; when it is down, the page does not change.
                if (!SDKSession.checkWifiConnection()) {
                    Toast.makeText(this,
                            getResources().getString(R.string.wifi_disconnect_notice),
                            Toast.LENGTH_SHORT).show();
                } else {
                    curMode = WIFI_SET_NAME;
                    showCurrentPage();
                }
                break;
            case R.id.ll_set_wifi_password:
                if (!SDKSession.checkWifiConnection()) {
                    Toast.makeText(this,
                            getResources()
                                    .getString(R.string.wifi_disconnect_notice),
                            Toast.LENGTH_SHORT).show();
                } else {
                    curMode = WIFI_SET_PASSWORD;
                    showCurrentPage();
                }
                break;

            case R.id.ib_ds_old_password:
                // HideReturnsTransformationMethod shows the text as typed and
                // PasswordTransformationMethod masks it, and the eye icon is switched to match;
                // the two cases below do the same for the other fields.
                ds_old_pwd = !ds_old_pwd;
                if (ds_old_pwd) {
                    ib_ds_old_password.setImageResource(R.drawable.eye);
                    et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ib_ds_old_password.setImageResource(R.drawable.eye_close);
                    et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.ib_ds_new_password:
                ds_new_pwd = !ds_new_pwd;
                if (ds_new_pwd) {
                    ib_ds_new_password.setImageResource(R.drawable.eye);
                    et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ib_ds_new_password.setImageResource(R.drawable.eye_close);
                    et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.ib_ds_new_password_repeat:
                ds_repeat_pwd = !ds_repeat_pwd;
                if (ds_repeat_pwd) {
                    ib_ds_new_password_repeat.setImageResource(R.drawable.eye);
                    et_new_password_repeat.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ib_ds_new_password_repeat.setImageResource(R.drawable.eye_close);
                    et_new_password_repeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;

        }
    }

    /**
     * Builds a Locale from the language code, makes it the JVM default and pushes it into the base
     * context's resources, so strings loaded after the call come from that language.
     */
    private void setLanguage(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Uses INVISIBLE instead of GONE, so the hidden parts still take up their space in the layout.
     * Only the home case clears the input fields, so leaving an edit page by cancel or back always
     * discards what was typed.
     */
    private void showCurrentPage() {
        switch (curMode) {
            case WIFI_SET_HOME:
                ll_setting_home.setVisibility(View.VISIBLE);

                ib_setting_back.setVisibility(View.VISIBLE);

                tv_setting_top.setVisibility(View.VISIBLE);
                tv_setting_top.setText(context.getResources().getString(R.string.wifi_setting));

                ll_wifi_name_set.setVisibility(View.INVISIBLE);
                ll_wifi_password_set.setVisibility(View.INVISIBLE);

                tv_setting_left.setVisibility(View.INVISIBLE);
                tv_setting_right.setVisibility(View.INVISIBLE);

                et_change_wifi_name.setText("");
                et_old_password.setText("");
                et_new_password.setText("");
                et_new_password_repeat.setText("");
                break;

            case WIFI_SET_NAME:
                ll_setting_home.setVisibility(View.INVISIBLE);

                ib_setting_back.setVisibility(View.INVISIBLE);

                tv_setting_top.setVisibility(View.VISIBLE);
                tv_setting_top.setText(context.getResources().getString(R.string.wifi_name_setting));

                ll_wifi_name_set.setVisibility(View.VISIBLE);
                ll_wifi_password_set.setVisibility(View.INVISIBLE);

                tv_setting_left.setVisibility(View.VISIBLE);
                tv_setting_right.setVisibility(View.VISIBLE);

                // Shown as a hint, not as text, so an untouched field reads as empty and setWifi
                // answers SET_WIFI_FAILED_EMPTY; before any "wfng" reply the hint is empty.
                et_change_wifi_name.setHint(defaultSSID);
                break;
            case WIFI_SET_PASSWORD:
                ll_setting_home.setVisibility(View.INVISIBLE);

                ib_setting_back.setVisibility(View.INVISIBLE);

                tv_setting_top.setVisibility(View.VISIBLE);
                tv_setting_top.setText(context
                        .getResources()
                        .getString(R.string.wifi_password_setting));

                ll_wifi_name_set.setVisibility(View.INVISIBLE);
                ll_wifi_password_set.setVisibility(View.VISIBLE);

                tv_setting_left.setVisibility(View.VISIBLE);
                tv_setting_right.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Binds the SDK event to mHandler, so events for CUSTOMER_INT_VALUE_EVENT are passed to the
     * handler as messages.
     */
    private void initSDKEvent() {
        event = new SDKEvent(mHandler);
        event.addEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
    }

    /**
     * Nulling the field makes a second call harmless.
     */
    private void releaseSDKEvent() {
        if (event != null) {
            event.delEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
            event = null;
        }
    }

    /**
     * 回调主线程
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The Handler is built on the main thread during activity construction, so this runs on
        // the UI thread and may touch views. The message only signals that a reply is ready; the
        // text itself is read from cameraProperties.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommunicatingCode.RECEIVE_CUSTOMER_STRING_EVENT:
                    String receivedString = cameraProperties.getStringPropertyValue();
                    // 只记录类型,不记录密码内容
                    LogUtils.d("received string  =" + receivedString.split(",")[0]);
                    handleStringEvent(receivedString);
                    break;
            }
        }
    };

    /**
     * Reply format is a tag, a comma, then the value. For "wfpg,abcd1234" the password becomes
     * infos[1], "abcd1234". For "wfng,My,Cam" every "wfng," is removed from the whole string, so
     * the name keeps its inner commas and becomes "My,Cam".
     */
    private void handleStringEvent(String receivedString) {
        String[] infos = receivedString.split(",");
        if ("wfpg".equalsIgnoreCase(infos[0])) {
            defaultPWD = infos[1];
        } else if ("wfng".equalsIgnoreCase(infos[0])) {
            defaultSSID = receivedString.replaceAll("wfng,", "");
            // The password is requested only after the name arrives, so the replies come in order:
            // name first, then password.
            cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_WIFI_PWD);
            tv_wifi_name.setText(defaultSSID);
        }
    }

    /**
     * Each cast must match the view type in activity_wifi_setting. Note that the back button's
     * field is read from ib_settings_back, the id that onClick also tests.
     */
    private void initView() {
        ll_setting_home = (LinearLayout) findViewById(R.id.ll_setting_home);
        ll_set_wifi_name = (LinearLayout) findViewById(R.id.ll_set_wifi_name);
        ll_set_wifi_password = (LinearLayout) findViewById(R.id.ll_set_wifi_password);

        ll_wifi_name_set = (LinearLayout) findViewById(R.id.ll_wifi_name_set);
        ll_wifi_password_set = (LinearLayout) findViewById(R.id.ll_wifi_password_set);

        ib_setting_back = (ImageButton) findViewById(R.id.ib_settings_back);

        tv_setting_top = (TextView) findViewById(R.id.tv_setting_top);
        tv_setting_left = (TextView) findViewById(R.id.tv_setting_left);
        tv_setting_right = (TextView) findViewById(R.id.tv_setting_right);
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);

        et_change_wifi_name = (EditText) findViewById(R.id.et_change_wifi_name);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_new_password_repeat = (EditText) findViewById(R.id.et_new_password_repeat);

        ib_ds_old_password = (ImageButton) findViewById(R.id.ib_ds_old_password);
        ib_ds_new_password = (ImageButton) findViewById(R.id.ib_ds_new_password);
        ib_ds_new_password_repeat = (ImageButton) findViewById(R.id.ib_ds_new_password_repeat);

        // 以下密码EditText 默认隐藏密码
        et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_new_password_repeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * All views registered here send their taps to this activity's onClick.
     */
    private void addClickListener() {
        ll_set_wifi_name.setOnClickListener(this);
        ll_set_wifi_password.setOnClickListener(this);
        ib_setting_back.setOnClickListener(this);
        tv_setting_left.setOnClickListener(this);
        tv_setting_right.setOnClickListener(this);

        ib_ds_old_password.setOnClickListener(this);
        ib_ds_new_password.setOnClickListener(this);
        ib_ds_new_password_repeat.setOnClickListener(this);

        et_change_wifi_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        
        et_old_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        
        et_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        et_new_password_repeat.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * All four fields report to onFocusChange, but only et_new_password has a case there; focus
     * changes on the other three do nothing.
     */
    private void addFocusChangeListener() {
        et_change_wifi_name.setOnFocusChangeListener(this);
        et_old_password.setOnFocusChangeListener(this);
        et_new_password.setOnFocusChangeListener(this);
        et_new_password_repeat.setOnFocusChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // On an edit page, back returns to the home page, which also clears the fields; only on
        // the home page does it close the activity.
        if (curMode != WIFI_SET_HOME) {
            curMode = WIFI_SET_HOME;
            showCurrentPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_new_password:
                if (hasFocus) {
                    if (!et_old_password.getText().toString().equals(defaultPWD)) {
                        Toast.makeText(WifiSettingActivity.this, getResources().getString(R.string.wifi_old_password_error), Toast.LENGTH_SHORT).show();
                        et_old_password.setText(null);
                    }
                }
                if (!hasFocus) {
                    if (et_new_password.getText().toString().length() < PASSWORD_LENGTH) {
                        Toast.makeText(WifiSettingActivity.this, getResources().getString(R.string.wifi_password_length_error), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns one result code and sends a command only on success. A name must be 3 to 12
     * characters inclusive: "ab" gives SET_WIFI_FAILED_ILLEGAL, and "MyCam" gives
     * SET_WIFI_SSID_SUCCESS and sends "wfns,MyCam" unless it equals defaultSSID, in which case the
     * result is SET_WIFI_NOTHING. On the home page neither branch runs and the result is
     * SET_WIFI_NOTHING.
     */
    private int setWifi() {
        int result = SET_WIFI_NOTHING;
        if (curMode == WIFI_SET_NAME) {
            String ssid = et_change_wifi_name.getText().toString();

            if (!StringUtil.isStringValid(ssid)) {//判断字符串不为空，且不是特殊字符串
                result = SET_WIFI_FAILED_EMPTY;
            } else if (ssid.length() < 3 || ssid.length() > 12) {
                result = SET_WIFI_FAILED_ILLEGAL;
            } else {
                // defaultSSID is not changed here; it changes only when a new "wfng" reply
                // arrives.
                if (!defaultSSID.equals(ssid)) {
                    result = SET_WIFI_SSID_SUCCESS;
                    cameraProperties.setStringPropertyValue("wfns," + ssid);
                }
            }
        } else if (curMode == WIFI_SET_PASSWORD) {
            String old_pwd = et_old_password.getText().toString();
            String pwd = et_new_password.getText().toString();
            String repeat_pwd = et_new_password_repeat.getText().toString();
            // The password checks run in a fixed order: empty, length, old password, repeat match,
            // then whether it differs. The first check that fails decides the code, so a wrong old
            // password is only reported once all three fields are exactly PASSWORD_LENGTH
            // characters.
            if (!StringUtil.isStringValid(pwd) || !StringUtil.isStringValid(repeat_pwd) || !StringUtil.isStringValid(old_pwd)) {
                result = SET_WIFI_FAILED_EMPTY;
            } else if (pwd.length() != PASSWORD_LENGTH || repeat_pwd.length() != PASSWORD_LENGTH || old_pwd.length() != PASSWORD_LENGTH) {
                result = SET_WIFI_FAILED_ILLEGAL;
            } else {
                // The old password must equal the one last reported in a "wfpg" reply, or last
                // set here. A new password equal to it is treated as no change.
                if (!defaultPWD.equals(old_pwd)) {
                    result = SET_WIFI_OLD_PWD_ERROR;
                } else {
                    if (!pwd.equals(repeat_pwd)) {
                        result = SET_WIFI_NEW_PWD_ERROR;
                    } else {
                        if (!defaultPWD.equals(pwd)) {
                            result = SET_WIFI_PWD_SUCCESS;
                            cameraProperties.setStringPropertyValue("wfps," + pwd);
                            // Updating defaultPWD means that a second change in the same session
                            // must give the password just sent as the old one.
                            defaultPWD = pwd;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each result code of setWifi maps to one toast; codes with no case show nothing.
     */
    private void settingsWifi() {
        int value = setWifi();
        switch (value) {
            case SET_WIFI_NOTHING:
                Toast.makeText(this, getResources().getString(R.string.wifi_set_nothing), Toast.LENGTH_SHORT).show();
                break;
            case SET_WIFI_FAILED_EMPTY:
                Toast.makeText(this, getResources().getString(R.string.wifi_set_empty), Toast.LENGTH_SHORT).show();
                break;
            case SET_WIFI_FAILED_ILLEGAL:
                Toast.makeText(this, getResources().getString(R.string.wifi_set_illage_error), Toast.LENGTH_SHORT).show();
                break;
            case SET_WIFI_SSID_SUCCESS:
                // 修改wifi名称或密码后，不退出当前界面
                Toast.makeText(this, getResources().getString(R.string.wifi_set_success), Toast.LENGTH_SHORT).show();
                break;
            case SET_WIFI_PWD_SUCCESS:
                Toast.makeText(this, getResources().getString(R.string.wifi_set_success), Toast.LENGTH_SHORT).show();
                break;
            case SET_WIFI_OLD_PWD_ERROR:
                Toast.makeText(this, getResources().getString(R.string.wifi_old_password_error), Toast.LENGTH_SHORT).show();
                break;
            case SET_WIFI_NEW_PWD_ERROR:
                Toast.makeText(this, getResources().getString(R.string.wifi_repeat_failed), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Activity.onTouchEvent only gets touches that no view consumed, so a tap on an empty part of
     * the screen hides the soft keyboard of the focused field. HIDE_NOT_ALWAYS leaves the keyboard
     * up if it was forced open.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

}
