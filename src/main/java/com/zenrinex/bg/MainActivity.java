/*
 * Hosts an HTML game in a WebView and bridges it to native ads, login, storage and UI. onCreate
 * asks for a permission and wires the protocol links. A granted result leads to initGame, which
 * starts the ad SDK and AppExt config. startGame, when called, builds the WebView once; it serves
 * asset-listed res paths from the APK and passes other requests to a cache interceptor. Native
 * events reach the page through callJsFunc, which only sends them after the game has started. The
 * static s_instance, protocolType and protocolDialog are shared with ProtocolDialog and other
 * helpers, which reach the activity through getInstance.
 */
package com.zenrinex.bg;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.azhon.appupdate.utils.PermissionUtil;
import com.soldetia.sdk.BingoAppCompatActivity;
import com.zenrinex.bg.ad.AdHelper;
import com.zenrinex.bg.helper.BgwlSdk;
import com.zenrinex.bg.helper.LoginHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends BingoAppCompatActivity {
    /**
     * Set in onCreate and returned by getInstance, so static callers get null until the first
     * onCreate has run.
     */
    private static MainActivity s_instance;
    public static MainActivity getInstance() {
        return s_instance;
    }

    public static ProtocolDialog protocolDialog = null;
    /**
     * Read by ProtocolDialog while it is being built to pick its text: 2 picks notice1, and any
     * other value picks notice.
     */
    public static int protocolType = 0;

    /**
     * Looked up by initLayout; getExpressLayout picks one of the four sized slots by row height,
     * and removeSplashAdView empties the splash container.
     */
    public FrameLayout m_expressLayoutSplashAd;
    private FrameLayout m_expressLayout90;
    private FrameLayout m_expressLayout150;
    private FrameLayout m_expressLayout400;
    private FrameLayout m_expressLayout500;

    private FrameLayout m_loadingLayout;

    /**
     * Base game page. loadGameURL appends query parameters to it, and shouldOverrideUrlLoading
     * compares each navigation's scheme and authority against it.
     */
    public String      url        = "https://h5-update.example/jiucai/index_1000.html";
    private WebView    webView;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown lets a second press within
     * 1000 ms through.
     */
    private long       prevTime = 0;
    private Toast      m_toast;
    /**
     * Built while the activity is constructed on the main thread, so work posted by callJsFunc,
     * showToast and onGameReady runs there.
     */
    private Handler    mHandler = new Handler();
    private FrameLayout m_gameLayout;

    /**
     * Keeps startGame from running twice, and makes callJsFunc drop events until the WebView
     * exists.
     */
    public boolean     isStartGame = false;
    /**
     * Makes initSDK call AdHelper.initAd at most once.
     */
    public boolean     isInitSDK = false;

    private AppExt.APPHandler appHandler;

    /**
     * Asset paths read from localFilelist.txt by getlocalFileLists; intercepted paths must match
     * an entry exactly to be served locally.
     */
    private Set<String> localFileList = new HashSet<String>(1000);

    /**
     * Name of the private SharedPreferences file used by readLocalData and saveLocalData.
     */
    private String LOCAL_STORAGE_HEAD = "local";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the click listeners, ProtocolDialog and the helpers initialised below
        // reach the activity through getInstance.
        s_instance = this;

        int PHONE_STATE = 1997;
        // Request code 1997 must match the one checked in onRequestPermissionsResult, where a
        // grant starts initGame.
        PermissionUtil.requestStartGamePermission(s_instance, PHONE_STATE);

        setContentView(R.layout.activity_main);
        //广告容器在游戏开始前就要用到(预加载的横幅、信息流)
        initLayout();

        // The loading overlay starts hidden; startGame and the login button show it again.
        m_loadingLayout = findViewById(R.id.loadingView);
        if( m_loadingLayout != null ) {
            m_loadingLayout.setVisibility(View.INVISIBLE);
        }

        // Stays hidden until showLoginBtn shows it together with the login button.
        FrameLayout tipLayoutMain = findViewById(R.id.tipLayoutMain);
        if( tipLayoutMain != null ) {
            tipLayoutMain.setVisibility(View.INVISIBLE);
        }

        ImageView loadingImg = findViewById(R.id.loadingImg);
        if( loadingImg != null ) {
            // Requires the image background to be an AnimationDrawable, otherwise this cast throws
            // ClassCastException.
            AnimationDrawable anim = (AnimationDrawable) loadingImg.getBackground();
            anim.start();
        }

        // The login button refuses to proceed until this box is ticked; ProtocolDialog ticks it
        // through setCheckTipFrame.
        CheckBox checkBox = getInstance().findViewById(R.id.checkBox);
        if(checkBox != null ) {
            checkBox.setVisibility(View.VISIBLE);
        }

        ImageView tipFrame = findViewById(R.id.tipFrame);
        // A listener is attached only when the link starts invisible in the layout.
        if(tipFrame != null && (tipFrame.getVisibility() == View.INVISIBLE) ) {
            tipFrame.setVisibility(View.VISIBLE);
            tipFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the dialog is built, because ProtocolDialog reads it in its
                    // constructor to choose the text.
                    protocolType = 1;
                    protocolDialog = new ProtocolDialog(getInstance());
                    protocolDialog.show();
                }
            });
        }

        ImageView tipFrame1 = findViewById(R.id.tipFrame1);
        if(tipFrame1 != null && (tipFrame1.getVisibility() == View.INVISIBLE) ) {
            tipFrame1.setVisibility(View.VISIBLE);
            tipFrame1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolType = 2;
                    protocolDialog = new ProtocolDialog(getInstance());
                    protocolDialog.show();
                }
            });
        }

        KSApiMsg.Instance().init(this);
        CConstant.initCfg();
        BgwlSdk.init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int PHONE_STATE = 1997;

        if( requestCode == PHONE_STATE ) {
            if (grantResults.length == 0) {

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                initGame();
            }else  {
                //这里要退出程序。
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean shouldShowRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                    if (shouldShowRequestPermission) {
                        goToAppDetailPage(s_instance);
                        System.exit(0);

                    } else {
                        goToAppDetailPage(s_instance);
                        System.exit(0);
                    }
                }
            }
        }
    }

    /**
     * Opens this app's system details page through a package: URI built from the package name;
     * FLAG_ACTIVITY_NEW_TASK lets it start from any Context.
     */
    private void goToAppDetailPage(Context mContext) {
        Intent intent = new Intent();
        //下面这种方案是直接跳转到当前应用的设置界面。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivity(intent);
    }

    /**
     * Runs only after the permission is granted: the ad SDK first, then AppExt.getConfig.
     */
    private void initGame() {
        //初始化SDK
        initSDK();
        AppExt.getConfig();
    }

    public void initSDK() {
        if( !isInitSDK ) {
            isInitSDK = true;
            AdHelper.getInstance().initAd();
        }
    }

    /**
     * WebView creation and view changes must happen on the UI thread. isStartGame is checked and
     * set inside the posted runnable, which keeps the check-then-set in one place on one thread,
     * so any call after the first does nothing.
     */
    public void startGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStartGame) {
                    return;
                }
                isStartGame = true;
                // The asset list is loaded before the WebView exists, so the very first
                // intercepted request can already be served locally.
                getlocalFileLists("");
                if (m_loadingLayout != null) {
                    m_loadingLayout.setVisibility(View.VISIBLE);
                }

                FrameLayout tipLayoutMain = findViewById(R.id.tipLayoutMain);
                if( tipLayoutMain != null ) {
                    tipLayoutMain.setVisibility(View.INVISIBLE);
                }

                // Hides the status bar for the game before the WebView is added.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 设置webview
                webView = new WebView(MainActivity.getInstance());
                final WebSettings settings = webView.getSettings();
                // 设置支持javascript
                settings.setJavaScriptEnabled(true);
                // 默认的编码
                settings.setDefaultTextEncodingName("utf-8");
                // 允许js打开新窗口
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                // 是否允许访问文件数据
                settings.setAllowFileAccess(true);
                // 是否支持放大/缩小功能
                settings.setSupportZoom(false);
                // 是否显示缩放工具栏
                settings.setBuiltInZoomControls(true);
                // 这只js的弹出窗口
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                // 这只webview的缓存模式 (如果网络条件优先:优先从网络获取数据 LOAD_DEFAULT，否则从缓存获取 LOAD_CACHE_ELSE_NETWORK)
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);

                // DOM storage and databases are enabled so the page's localStorage and Web SQL
                // data persist between runs.
                settings.setDomStorageEnabled(true);   // 开启DOM
                settings.setDatabaseEnabled(true);

                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setAppCacheEnabled(true);

                // 设置UA
                settings.setUserAgentString("User-Agent:Android");

                webView.clearCache(true);
                webView.setWebViewClient(new WebViewClient() {

                    // Reused across navigations; each same-site load overwrites Referer with the
                    // page currently shown.
                    Map<String, String> extraHeaders = new HashMap<>();

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String s) {
                        // Only the game's own site loads here, beside the AppExt bridge; any other
                        // page goes to the browser.
                        Uri game = Uri.parse(url), target = Uri.parse(s);
                        // Authorities are compared as whole strings, so a URL with an explicit
                        // port counts as another site even when its host matches.
                        if (!game.getScheme().equals(target.getScheme()) || !game.getAuthority().equals(target.getAuthority())) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, target));
                            } catch (ActivityNotFoundException e) {
                                Log.w("APP", "no app opens " + s);
                            }
                            return true;
                        }
                        // Referer is added only once a page is shown. Loading through loadUrl and
                        // returning true keeps the navigation inside this WebView, carrying those
                        // headers.
                        if (view.getUrl() != null) {
                            extraHeaders.put("Referer", view.getUrl());
                        }
                        view.loadUrl(s, extraHeaders);
                        return true;
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        Uri uri=request.getUrl();
                        WebResourceResponse  resp=checkLocalWebResourceResponse(uri);
                        if( resp != null )
                            return resp;
                        else
                            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
                    }

                    //版本不同，实现的方法也有差异。低版本是这个。
                    @Override
                    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                        // Same lookup as the request-based overload, for WebView versions that
                        // call this one with a URL string; here the parameter url hides the
                        // activity field.
                        Uri uri=Uri.parse(url);
                        WebResourceResponse  resp=checkLocalWebResourceResponse(uri);
                        if( resp != null )
                            return resp;
                        else
                            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Only a 404 or 500 on a URL containing the whole base URL reloads the
                        // game, and loadGameURL adds a fresh v timestamp, so each retry requests a
                        // new URL.
                        if (404 == errorCode || 500 == errorCode) {
                            if( failingUrl.contains(MainActivity.getInstance().url) ) {
                                MainActivity.getInstance().loadGameURL();
                            }
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);

                        int statusCode = errorResponse.getStatusCode();

                        // Same retry rule for HTTP errors, which are reported through this
                        // callback on newer WebView versions.
                        if (404 == statusCode || 500 == statusCode) {
                            if( request.getUrl().toString().contains(MainActivity.getInstance().url) ) {
                                MainActivity.getInstance().loadGameURL();
                            }
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                        sslErrorHandler.cancel();      // 证书无效时中止连接
                    }
                });
                // Must exist before onDestroy calls CookieSyncManager.getInstance().stopSync().
                CookieSyncManager.createInstance(MainActivity.getInstance());
                // Page script sees this object as AppExt. Injected objects appear only after the
                // next page load, so it is added before loadGameURL.
                webView.addJavascriptInterface(new AppExt(MainActivity.getInstance()), "AppExt");

                m_gameLayout = findViewById(R.id.game_container);
                m_gameLayout.addView(webView);
                // The container stays hidden until onGameReady shows it, leaving the loading
                // overlay visible meanwhile.
                m_gameLayout.setVisibility(View.INVISIBLE);
                // Looks up the ad containers again now that the WebView has been added to the view
                // tree.
                initLayout();
                loadGameURL();

                AppExt.openScreen();
            }
        });
    }

    /**
     * Builds url?v=<current millis>&openid=<account id>&channel=<channel id>, so each load is a
     * distinct URL. Does nothing before startGame has created the WebView.
     */
    public void loadGameURL() {
        if( webView != null )
            webView.loadUrl(url + "?v=" + System.currentTimeMillis() + "&openid=" + LoginHelper.s_accountId+ "&channel="+ CConstant.channelID);
    }


    /**
     * Shows the game container 300 ms after the call, through mHandler on the main thread.
     */
    public void onGameReady() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if( m_gameLayout != null ) {
                    m_gameLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
    }

    /**
     * Cuts the path from its first res occurrence, e.g. /game/res/img/a.png becomes res/img/a.png,
     * and serves that asset only if the cut path is listed. indexOf matches res inside any word,
     * so /resources/x becomes resources/x. The response has MIME type *, an empty encoding, status
     * 200 and CORS headers that let page scripts read it. Any exception, including a null path or
     * a missing asset, yields null, so the request falls through to the interceptor.
     */
    private WebResourceResponse checkLocalWebResourceResponse( Uri uri) {
        WebResourceResponse resp = null;
        String str_url = uri.toString();
        String path = uri.getPath();
        try {
            int start = path.indexOf("res");
            if( start == -1 )
                return null;

            String stripUrl = path.substring(start);

            if(checkLocalResourceExist(stripUrl)) {

                InputStream stream = getAssets().open(stripUrl);
                if (stream != null) {

                    HashMap<String, String> response_headers = new HashMap<String, String>();
                    response_headers.put("Access-Control-Allow-Origin", "*");
                    response_headers.put("Access-Control-Allow-Headers", "Content-Type");
                    Log.i("localurl", path);

                    resp = new WebResourceResponse("*",
                            "",
                            200,
                            "ok",
                            response_headers,
                            stream);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)//确定按键代码
        {
            long curTime = System.currentTimeMillis();

            if (curTime - prevTime <= 1000) {
                return super.onKeyDown(keyCode, event);
            } else {
                Toast.makeText(getApplicationContext(), "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                prevTime = curTime;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViewsInLayout();
                webView.removeAllViews();
                webView.setWebViewClient(null);
                CookieSyncManager.getInstance().stopSync();
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            try {
                System.exit(0);
            } catch (Throwable e1) {
                super.onDestroy();
                System.exit(0);
                throw e1;
            }
        }
        super.onDestroy();
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the page the app gained focus; callJsFunc drops this before startGame, so resumes
        // before the game starts send nothing.
        callJsFunc(EventDefine.FOCUS_CHANGE, -1, true, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the page the app lost focus, under the same started-game rule as onResume.
        callJsFunc(EventDefine.FOCUS_CHANGE, -1, false, "");
    }

    //获取手机唯一设备号
    public String getIMEINumber() {
        TelephonyManager tm = null;
        // Reads a device ID only while READ_PHONE_STATE is granted: getDeviceId below API 26,
        // getImei on API 26 to 28. On API 29+, or without the permission, it stays empty and the
        // ANDROID_ID setting is used instead.
        String imei = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei = tm.getDeviceId();
            } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                imei = tm.getImei();
            }
        }

        if( null == imei || "" == imei ) {
            imei = Settings.System.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return imei;
    }

    /**
     * Posts to the main thread, encodes the event with AppExt.genJsonStr, and runs nativeCallJS
     * with it as a single-quoted string literal. Events are dropped before startGame, or after
     * onDestroy has cleared the WebView. The JSON is inserted as is, so it must not contain a
     * single quote.
     */
    public void callJsFunc(final int eventId, final int cbId, final boolean success, final String param) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if( false == isStartGame || webView == null ) {
                    return ;
                }
                String result = AppExt.genJsonStr(eventId, cbId, success, param);
                String jsCommand = "javascript:nativeCallJS('" + result + "')";
                webView.loadUrl(jsCommand);
            }
        });

    }

    /**
     * Same path as the string overload, but hands an arbitrary object to genJsonStr.
     */
    public void callJsFunc(final int eventId, final int cbId, final boolean success, final Object paramList) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if( false == isStartGame || webView == null ) {
                    return ;
                }
                String result = AppExt.genJsonStr(eventId, cbId, success, paramList);
                String jsCommand = "javascript:nativeCallJS('" + result + "')";

                webView.loadUrl(jsCommand);
            }
        });

    }

    //本地是否存在该文件
    public boolean checkLocalResourceExist(String f) {

        /// 注意，这个可以严格处理，只有在assets目录下的才从本地获取。
        return localFileList.contains(f);
    }

    //获取assets目录下读入列表文档列表，用来生成localFileList
    private void getlocalFileLists( String f) {

        // Each line of the asset becomes one entry, compared exactly, e.g. res/img/a.png. The set
        // is cleared first so a reload replaces it. A missing file leaves it empty, so every
        // request goes past the local check.
        String fileName = "localFilelist.txt";

        localFileList.clear();

        try {
            InputStream filestream = getAssets().open(fileName);
            if (filestream != null) {
                InputStreamReader streamReader = new InputStreamReader(filestream);
                BufferedReader reader = new BufferedReader(streamReader);
                String line;

                //分行读取
                while ((line = reader.readLine()) != null) {
                    localFileList.add(line);
                }
                filestream.close();
            }
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }

    }

    //显示登录按钮
    public void showLoginBtn() {

        // Runs on the UI thread. It adds a login button near the bottom, hides the loading overlay
        // and shows the tip layout. On release, an unticked agreement box shows a toast and keeps
        // the button. A ticked box removes the button, hides the box and both protocol links,
        // shows the loading overlay and calls LoginHelper.login.
        runOnUiThread( new Runnable() {
            public void run() {
                final ImageButton button = new ImageButton(MainActivity.getInstance());
                // Alpha is zero, so the background is fully transparent and only the image shows.
                button.setBackgroundColor(0x00ff0000);
                button.setImageResource(R.drawable.loginbtn);

                button.setScaleX(0.7f);
                button.setScaleY(0.7f);

                FrameLayout.LayoutParams frams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                frams.gravity =  Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                // Margins are in pixels, so the button sits 450 px above the bottom edge; the 0.7
                // scale shrinks only the drawing, not the layout bounds.
                frams.bottomMargin = 450;

                if( m_loadingLayout != null ) {
                    m_loadingLayout.setVisibility(View.INVISIBLE);
                }
                addContentView(button, frams);

                button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent me) {
                        // Swaps to the pressed image on down and back on up; returning false lets
                        // the button's own touch handling continue.
                        if (me.getAction() == MotionEvent.ACTION_DOWN) {
                            ((ImageButton)v).setImageResource(R.drawable.loginbtn1);
                        } else if (me.getAction() == MotionEvent.ACTION_UP) {
                            ((ImageButton)v).setImageResource(R.drawable.loginbtn);

                            CheckBox checkBox = findViewById(R.id.checkBox);
                            if(checkBox == null || !checkBox.isChecked()) {

                                showToast("请先同意用户协议！");
                                return false;
                            }

                            Log.d("APP", "requestLoginCode, isInstalled");

                            ((ViewGroup) v.getParent()).removeView(v);
                            checkBox.setVisibility(View.INVISIBLE);

                            ImageView tipFrame = getInstance().findViewById(R.id.tipFrame);
                            if(tipFrame != null ) {
                                tipFrame.setVisibility(View.INVISIBLE);
                            }

                            ImageView tipFrame1 = getInstance().findViewById(R.id.tipFrame1);
                            if(tipFrame1 != null ) {
                                tipFrame1.setVisibility(View.INVISIBLE);
                            }

                            if (m_loadingLayout != null) {
                                m_loadingLayout.setVisibility(View.VISIBLE);
                            }
                            LoginHelper.login();
                        }
                        return false;
                    }
                });

                FrameLayout tipLayout = findViewById(R.id.tipLayoutMain);
                if( tipLayout != null )
                    tipLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Called by ProtocolDialog when its button is pressed, so closing a protocol ticks the
     * agreement box.
     */
    public void setCheckTipFrame() {
        CheckBox checkBox = getInstance().findViewById(R.id.checkBox);
        if( checkBox != null )
            checkBox.setChecked(true);
    }

    public String readLocalData(String key) {
        // A missing key reads as an empty string.
        SharedPreferences sp = getSharedPreferences(LOCAL_STORAGE_HEAD, MODE_PRIVATE);	//私有数据
        return sp.getString(key, "");		//读
    }

    public void saveLocalData(String key, String value) {

        SharedPreferences sp = getSharedPreferences(LOCAL_STORAGE_HEAD, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public void showToast(final String text)
    {
        // Cancels the previous toast first, so rapid calls replace it instead of queueing. Posting
        // through mHandler lets any thread call this.
        mHandler.post(new Runnable() {
            public void run() {
                if (m_toast != null) {
                    m_toast.cancel();
                }
                m_toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                m_toast.show();
            }
        });
    }


    public AppExt.APPHandler getAppHandler() {
        // Created on first use and reused after that.
        if( appHandler == null ) {
            appHandler = new AppExt.APPHandler();
        }
        return appHandler;
    }

    private void initLayout() {
        m_expressLayout90 = findViewById(R.id.express_container_90);
        m_expressLayout150 = findViewById(R.id.express_container_150);
        m_expressLayout400 = findViewById(R.id.express_container_400);
        m_expressLayout500 = findViewById(R.id.express_container_500);
        m_expressLayoutSplashAd = findViewById(R.id.expressLayoutSplashAd);
    }


    /**
     * Up to 90 picks the 90 slot, 91 to 150 the 150 slot, and 151 to 400 the 400 slot. Anything
     * above 400, e.g. 450 or 600, picks the 500 slot, and negative heights land in the 90 slot.
     */
    public FrameLayout getExpressLayout(int height) {
        if( height <= 90 ) {
            return m_expressLayout90;
        } else if( height > 90 && height <= 150) {
            return m_expressLayout150;
        } else if( height >= 150 && height <= 400 ) {
            return m_expressLayout400;
        } else if( height >= 500 ) {
            return m_expressLayout500;
        } else {
            return m_expressLayout500;
        }
    }

    private void showExpressAdView(View adView) {
        if( adView != null )
            adView.setVisibility(View.VISIBLE);
    }

    public void showExpressAdViewUiThread(final View adView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showExpressAdView(adView);
            }
        });
    }

    private void hideExpressAdView(View adView) {
        if( adView != null )
            adView.setVisibility(View.INVISIBLE);
    }

    public void hideExpressAdViewUiThread(final View adView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideExpressAdView(adView);
            }
        });
    }

    public void addExpressView(View adView, float rowHeight) {
        // The cast truncates toward zero, so a rowHeight of 90.9 picks the 90 slot.
        FrameLayout expressLayout = getExpressLayout( (int) rowHeight);
        if( expressLayout != null ) {
            // A view already in this slot is left alone. Otherwise it must have no parent, because
            // addView throws for a view attached elsewhere. Added views stay invisible until
            // showExpressAdViewUiThread.
            if ((adView.getParent() != null) && (adView.getParent() == expressLayout))
                return;

            expressLayout.addView(adView);
            adView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes every child of the splash container on the UI thread.
     */
    public void removeSplashAdView() {
        runOnUiThread(new Runnable() {
            public void run() {
                if( m_expressLayoutSplashAd != null ) {
                    m_expressLayoutSplashAd.removeAllViews();
                }
            }
        });
    }

    private void hideUIView(View view) {
        if( view != null )
            view.setVisibility(View.INVISIBLE);
    }

    private void showUIView( View view) {
        if( view != null )
            view.setVisibility(View.VISIBLE);
    }

}
