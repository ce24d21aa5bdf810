/*
 * Shows a server web page in a WebView under a title bar, keeping the title text and the
 * right-hand button label in step with whatever page is loaded. onCreate sets up the chrome client
 * for progress, titles and JavaScript dialogs, registers one of two JavaScript bridge objects
 * under the name "android" according to API level, and then calls loadUrl. loadUrl attaches the
 * link-routing client and loads urlAddress. The page title is kept in both titleTv and titleStr
 * and decides whether the button opens an add/delete menu or closes the screen; a menu choice
 * rewrites urlAddress and goes through loadUrl again. A GET_LOCATION message on the shared handler
 * starts a one-shot AMap location request, and its result is copied into static fields of the
 * bridge class in use.
 */
package com.dallerio.basic.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dallerio.basic.bean.CommConfigLocation;
import com.dallerio.basic.js.InJavascript412;
import com.dallerio.basic.js.InJavascript420;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.db.SqLitDBUtil;

/**
 * URL请求WebViewActivity部分Html交互
 */
@SuppressLint("JavascriptInterface")
public class HttpsWebViewActivity extends ActivitySupport implements AMapLocationListener, Handler.Callback {

    private WebView webview;
    private String titleStr;
    private TextView titleTv;
    /**
     * URL loaded by loadUrl; it starts as the intent extra "urlAddress" and is replaced by the
     * add/delete menu before each reload.
     */
    private String urlAddress;
    private ImageButton backImg;
    private TextView function_textview;
    private String functionStr;

    private ProgressBar progressBar;
    /**
     * Request code matched in onActivityResult to pick out the result that carries "loginFlag".
     */
    private static final int LOGIN_REQUEST = R.id.date;
    /**
     * 高德地图定位相关API
     */
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Coordinates of the last successful AMap fix, copied into the bridge class's static fields in
     * onLocationChanged.
     */
    private double lat;
    private double lung;
    /**
     * Message code that handleMessage turns into a call to init, which starts the location
     * request.
     */
    private static final int GET_LOCATION = R.layout.common_patient_list_item;
    /**
     * Bound to this activity as its Handler.Callback and created on the main thread in onCreate,
     * so handleMessage runs there; the same handler is handed to both bridge objects.
     */
    private Handler handler;
    private SharedPreferences share;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.https_webview);
        // Created before the bridges below so that setWebViewHandler receives a non-null handler.
        handler = new Handler(this);
        webview = (WebView) findViewById(R.id.webView);
        titleTv = (TextView) findViewById(R.id.title);
        // The watcher fires only on later changes, so the label for the initial layout title is
        // set explicitly just below.
        textWatch();
        titleStr = (String) titleTv.getText();
        urlAddress = getIntent().getStringExtra("urlAddress");
        function_textview = (TextView) findViewById(R.id.function_textview);
        // Only the three fixed titles offer the add/delete menu; any other title, or a null one,
        // turns the button into a close button.
        if (titleStr != null && (titleStr.equals("血压自我维护") || titleStr.equals("血糖自我维护") || titleStr.equals("身高体重维护"))) {
            function_textview.setText("更多");
        } else {
            function_textview.setText("关闭");
        }
        function_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action follows the button's current label, so whichever title update ran
                // last decides between the menu and finish.
                functionStr = (String) function_textview.getText();
                if (functionStr.equals("更多")) {
                    morePopuWin(v);
                } else {
                    finish();
                }

            }
        });
        backImg = (ImageButton) findViewById(R.id.backImg);
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The ClipDrawable shows the red fill from the left in proportion to the bar's progress
        // level, so the bar is a red strip of matching width.
        ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(Color.RED),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(clipDrawable);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity的进度条 0-10000之间 WebView的进度条 0-100之间
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {//开始加载网页时显示进度条
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Setting titleTv also fires the watcher from textWatch, which applies the same
                // relabelling as the branch below; titleStr is updated so the menu picks the page
                // section by the latest title.
                titleTv.setText(title);
                titleStr = title;
                Log.e("地址", webview.getUrl());
                if (title != null && (title.equals("血压自我维护") || title.equals("血糖自我维护") || title.equals("身高体重维护"))) {
                    function_textview.setText("更多");
                } else {
                    function_textview.setText("关闭");
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts appear as a native dialog that cannot be cancelled, so the page's script
                // stays blocked until OK calls result.confirm; returning true tells the WebView
                // the alert is handled here.
                AlertDialog.Builder builder = new AlertDialog.Builder(HttpsWebViewActivity.this);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK maps to result.confirm (the script's confirm returns true) and Cancel maps to
                // result.cancel (false); with cancelling disabled, one of the two always runs.
                AlertDialog.Builder builder = new AlertDialog.Builder(HttpsWebViewActivity.this);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Page console output goes to the log together with its source and line.
                Log.e("HttpsWebViewActivity", message + " -- From line "
                        + lineNumber + " of " + sourceID);
            }


        });
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        String version = android.os.Build.VERSION.RELEASE;
        Log.e("android版本", version);
        // JELLY_BEAN is API 16, so API 16 or lower gives zero or less and uses InJavascript412,
        // while API 17 gives 1 and uses InJavascript420; both register as "android", so page
        // scripts call the same name either way.
        int result = Build.VERSION.SDK_INT - Build.VERSION_CODES.JELLY_BEAN; // 4.1.2即API 16
        if (result <= 0) {
            InJavascript412 js2 = new InJavascript412(this, titleTv, backImg, webview, function_textview);
            js2.setWebViewHandler(handler);
            // 设置JS接口类，完成接口映射
            webview.addJavascriptInterface(js2, "android");
        } else if (result > 0) {
            InJavascript420 js3 = new InJavascript420(this, titleTv, backImg, webview, function_textview);
            js3.setWebViewHandler(handler);
            // 设置JS接口类，完成接口映射
            webview.addJavascriptInterface(js3, "android");
        }
        // Runs last, so the chrome client and bridge are already in place before the first page
        // starts loading.
        loadUrl();
    }

    /**
     * Keeps the button label tied to titleTv, whichever of the callbacks sets the title.
     */
    private void textWatch() {
        titleTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every setText on titleTv, including those from onReceivedTitle and
                // onPageFinished.
                if (s != null && (s.toString().equals("血压自我维护") || s.toString().equals("血糖自我维护") || s.toString().equals("身高体重维护"))) {
                    function_textview.setText("更多");
                } else {
                    function_textview.setText("关闭");
                }
            }
        });
    }

    /**
     * Called from onCreate and from each menu choice; each call installs a fresh client and
     * download listener before loading urlAddress.
     */
    private void loadUrl() {
        webview.setWebViewClient(new MyWebViewClient());
        Log.e("urlAddress", urlAddress);
        webview.loadUrl(urlAddress);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setFocusable(true);
        webview.setClickable(true);
        webview.setHapticFeedbackEnabled(true);
        webview.setFocusableInTouchMode(true);
        webview.setDownloadListener(new MyWebViewDownloadListener());
    }

    /**
     * The popup is one third of the screen width, for example 360 px on a 1080 px display, and
     * drops down below the tapped button.
     */
    private void morePopuWin(View parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.health_record_more_popupwindow, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.healthRecordMoreRadioGroup);
        int winth = getWindowManager().getDefaultDisplay().getWidth();
        final PopupWindow orderPopupwindow = new PopupWindow(view,
                winth / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        orderPopupwindow.setOutsideTouchable(true);
        // A background drawable is set so that, with outside touches enabled, tapping outside
        // dismisses the popup.
        orderPopupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        orderPopupwindow.showAsDropDown(parent);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int radioButtonId) {
                // The popup closes on any choice; titleStr then picks the section, and a title
                // outside the three known ones loads nothing.
                orderPopupwindow.dismiss();
                if (radioButtonId == R.id.add) {
                    if (titleStr != null && titleStr.equals("血压自我维护")) {
                        // For example, Add on the first known title loads SERVER_ROOT followed by
                        // "/jianKangDangAn/xueYaZiWoWeiHu/zengJia.html?&deviceType=android".
                        urlAddress = Constant.SERVER_ROOT + "/jianKangDangAn/xueYaZiWoWeiHu/zengJia.html?"
                                + "&deviceType=" + "android";
                        loadUrl();
                    } else if (titleStr != null && titleStr.equals("血糖自我维护")) {
                        urlAddress = Constant.SERVER_ROOT + "/jianKangDangAn/xueTangZiWoWeiHu/zengJia.html?"
                                + "&deviceType=" + "android";
                        loadUrl();
                    } else if (titleStr != null && titleStr.equals("身高体重维护")) {
                        urlAddress = Constant.SERVER_ROOT + "/jianKangDangAn/shenGaoTiZhongWeiHu/zengJia.html?"
                                + "&deviceType=" + "android";
                        loadUrl();
                    }
                } else if (radioButtonId == R.id.delete) {
                    // Mirrors the Add branch for the same three sections, using shanChu.html
                    // instead of zengJia.html.
                    if (titleStr != null && titleStr.equals("血压自我维护")) {
                        urlAddress = Constant.SERVER_ROOT + "/jianKangDangAn/xueYaZiWoWeiHu/shanChu.html?"
                                + "&deviceType=" + "android";
                        loadUrl();
                    } else if (titleStr != null && titleStr.equals("血糖自我维护")) {
                        urlAddress = Constant.SERVER_ROOT + "/jianKangDangAn/xueTangZiWoWeiHu/shanChu.html?"
                                + "&deviceType=" + "android";
                        loadUrl();
                    } else if (titleStr != null && titleStr.equals("身高体重维护")) {
                        urlAddress = Constant.SERVER_ROOT + "/jianKangDangAn/shenGaoTiZhongWeiHu/shanChu.html?"
                                + "&deviceType=" + "android";
                        loadUrl();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and finishes the activity only when there
        // is no earlier page; false is returned in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack(); // goBack()表示返回WebView的上一页面
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 继承自WebViewClient类
     */
    class MyWebViewClient extends WebViewClient {

        // 处理硬件按钮键盘
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Returning false leaves every key event to the WebView.
            return false;
        }

        // 重写shouldOverrideUrlLoading方法，使点击本应用服务器的链接后不使用其他的浏览器打开，其他网站交由外部浏览器打开（不带JS接口）。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 如果不需要其他对点击链接事件的处理返回true，否则返回false
            if (Uri.parse(Constant.SERVER_ROOT).getHost().equals(Uri.parse(url).getHost())) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel(); // 证书校验失败时拒绝加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Puts the finished page's title into titleTv and titleStr; the watcher then relabels
            // the button.
            String title = view.getTitle();
            if (titleTv != null) {
                titleTv.setText(title);
                titleStr = title;
            }
            super.onPageFinished(view, url);
        }

    }

    /**
     * 下载链接交由外部应用打开
     */
    class MyWebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Nothing is downloaded here; the URL goes to whichever app handles ACTION_VIEW for
            // it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * The platform LocationListener callbacks do nothing; only the AMap callback below acts on a
     * fix.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 is the success case. The city name is looked up in the local database; when
        // no row is found, cityId and levelFlag become the four-letter string "null", not Java
        // null.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            lat = amapLocation.getLatitude();
            lung = amapLocation.getLongitude();
            String cityName = amapLocation.getCity();
            CommConfigLocation location = SqLitDBUtil.getLocation(cityName, HttpsWebViewActivity.this);

            String version = android.os.Build.VERSION.RELEASE;
            // Same API-level split as in onCreate, so the values reach the bridge class that was
            // actually registered.
            int result = Build.VERSION.SDK_INT - Build.VERSION_CODES.JELLY_BEAN;
            if (result <= 0) {
                //Android 4.1.2以前版本定位信息
                InJavascript412.lat = lat;
                InJavascript412.lung = lung;
                InJavascript412.locationFlag = true;
                InJavascript412.cityId = location == null ? "null" : location.getItemCode();
                InJavascript412.levelFlag = location == null ? "null" : location.getLevelFlag();
                InJavascript412.cityName = cityName;
            } else if (result > 0) {
                //Android 4.2以上版本定位信息
                InJavascript420.lat = lat;
                InJavascript420.lung = lung;
                InJavascript420.locationFlag = true;
                InJavascript420.cityId = location == null ? "null" : location.getItemCode();
                InJavascript420.levelFlag = location == null ? "null" : location.getLevelFlag();
                InJavascript420.cityName = cityName;
            }
        } else if (amapLocation != null) {
            String version = android.os.Build.VERSION.RELEASE;
            int result = Build.VERSION.SDK_INT - Build.VERSION_CODES.JELLY_BEAN;
            if (result <= 0) {
                //Android 4.1.2以前版本定位信息
                InJavascript412.err = amapLocation.getAMapException().getErrorMessage();
            } else if (result > 0) {
                //Android 4.2以上版本定位信息
                InJavascript420.err = amapLocation.getAMapException().getErrorMessage();
            }
        }
    }

    /**
     * Requests positions from the "lbs" provider with a minimum distance of 10 and this activity
     * as the listener; with GPS disabled, only network positioning is used.
     */
    private void init() {
        // 初始化定位
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // 间隔时间为-1，则定位只定一次
        mLocationManagerProxy.requestLocationData("lbs", -1, 10, HttpsWebViewActivity.this);
        mLocationManagerProxy.setGpsEnable(false);
    }

    /**
     * handler,处理各种消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Only GET_LOCATION is handled, and false is returned for every message.
        switch (msg.what) {
            case GET_LOCATION:
                init();
                break;
        }
        return false;
    }

    /**
     * 获取intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK, the boolean extra "loginFlag" (false if absent) is passed to the page, and
        // then the page reloads; any exception, such as one from null data, is caught and logged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_REQUEST:
                try {
                    if (resultCode == RESULT_OK && webview != null) {
                        Bundle bundle = data.getExtras();
                        boolean flag = data.getBooleanExtra("loginFlag", false);
                        // For example, a true flag runs "javascript:setFocusStatus(true)" in the
                        // current page.
                        webview.loadUrl("javascript:setFocusStatus(" + flag + ")");
                        webview.reload();
                    }
                } catch (Exception e) {
                    Log.e("绑定返回异常", "");
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current page each time the activity comes to the foreground, including right
        // after the first load started in onCreate.
        if (webview != null) {
            webview.reload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The proxy is non-null only if init ran; removing updates before destroy stops callbacks
        // into this finished activity.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
    }

}
