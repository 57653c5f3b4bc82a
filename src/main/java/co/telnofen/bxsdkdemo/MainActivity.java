/*
 * Hosts one X5 WebView that shows the course site, starting from the intent's "url" extra or
 * Contants.url. MyWeb sets up the settings, a chrome client and a page client, then loads the
 * start URL. The page client keeps the url field current, switches between the spinner and the
 * net_error panel, blocks some image requests, and after each load injects javascript: snippets
 * that hide or relabel page elements. The net_err flag carries a failure from onReceivedError to
 * onPageFinished, which then makes the error panel reload the page when tapped. onKeyDown uses the
 * url field to decide whether Back closes the activity or steps back through web history, and a
 * JavaScript bridge named "android" opens XieyiActivity.
 */
package co.telnofen.bxsdkdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

public class MainActivity extends Activity {


    /**
     * Read from the "gotoqq" intent extra in onCreate; when true, onResume sets the WebView's top
     * and bottom margins to 0.
     */
    private boolean gotoqq = false;
    private WebView webView;
    private WebSettings webSettings;
    private WebChromeClient webChromeClient;
    private RelativeLayout net_error;//wang没有信号
    private SpinKitView spin_kit;//正在加载
    /**
     * Last URL reported by onPageStarted. It stays empty until the first page starts, so an early
     * Back press tests "" against the top-level pages in onKeyDown.
     */
    private String url = "";

    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished can tell whether the
     * load that just ended failed.
     */
    private boolean net_err = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A missing extra gives null, which falls back to the home page in Contants.url.
        String urls = getIntent().getStringExtra("url");
        if (urls == null) {//没有传入url时打开首页
            urls = Contants.url;
        }
        gotoqq = getIntent().getBooleanExtra("gotoqq", false);
        webView = findViewById(R.id.webview);
        net_error = findViewById(R.id.net_error);
        spin_kit = findViewById(R.id.spin_kit);

        // The views must be looked up before MyWeb, because the callbacks it installs show and
        // hide spin_kit and net_error.
        MyWeb(urls);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (gotoqq) {//把webView的上 下边距都设为0
            try {
                // The cast assumes the WebView sits in a RelativeLayout; a ClassCastException from
                // any other parent is caught and only printed.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Scales by screen density and adds 0.5 before truncating, so the result rounds to the nearest
     * pixel: 43 dp at density 3.0 gives 129.5, which becomes 129.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 设置webview属性.
     *
     * @param url_top
     */
    private void MyWeb(String url_top) {

        // A page whose title is exactly 网页无法打开 is treated as failed: the spinner is hidden and the
        // error panel shown, but net_err is left as it is.
        webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                Log.e("ssssssss", title);
                if ("网页无法打开".equals(title)) {
                    spin_kit.setVisibility(View.GONE);
                    net_error.setVisibility(View.VISIBLE);
                }
                super.onReceivedTitle(webView, title);
            }
        };
        this.webView.setWebChromeClient(webChromeClient);

        webSettings = webView.getSettings();
        // Several of these settings are set again further down and the last call wins, so overview
        // mode ends up true.
        webSettings.setLoadWithOverviewMode(false);// 缩放至屏幕的大小
        webSettings.setSaveFormData(true);// 保存表单数据
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);// 设置内置缩放控件 如果是false 则 该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);// 显示原生的缩放控件
        webSettings.setDisplayZoomControls(false);// 显隐真实的webview提供的缩放控件默认为true
        webView.requestFocus();
        webView.setFocusable(true);
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        webSettings.setSavePassword(true);// 保存密码
        webSettings.setGeolocationEnabled(true);// 启用地理定位
        webSettings.setDomStorageEnabled(true);// 设置DOM存储已启用


        // JavaScript must be on for the javascript: snippets injected in onPageFinished and for
        // the "android" bridge to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //适应图片
        webSettings.setUseWideViewPort(true);//图片自适应
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//放大缩小
        webSettings.setDomStorageEnabled(true);


        // 设置适应屏幕 //一般为单列显示，如果是多媒体则可能多列或按后台设置显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //支持多窗口。
        webSettings.setSupportMultipleWindows(true);

        //设置是否使用宽视图模式
        webSettings.setUseWideViewPort(true);
        //设置是否可以访问本地文件，默认是true
        webSettings.setAllowFileAccess(true);
        //设置是否使用其宽视图模式，默认值是false .true，网页中每个宽单位的大小都会在webview中设置
        //false时，wideview被忽略
        webSettings.setUseWideViewPort(true);
        //设置加载进来的页面自适应手机屏幕，WebView是否以overview模式加载页面，默认false
        webSettings.setLoadWithOverviewMode(true);
        //是否支持访问文件
        webSettings.setAllowFileAccess(true);
        //是否允许通过javascript打开新窗口，默认false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否自动加载图片，默认值true .true网页将向网络请求与此设置后自动加载
        webSettings.setLoadsImagesAutomatically(true);
        //默认加入编码
        webSettings.setDefaultTextEncodingName("utf-8");


        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小
        // Pages reach WebAppInterface as window.android; the link built by setProtocolLinkByJs
        // calls android.next.
        webView.addJavascriptInterface(new WebAppInterface(MainActivity.this), "android");

        //启用绘图缓存
        webView.setDrawingCacheEnabled(true);

        // Runs on every layout change of the whole window, so a matching label added later is
        // still caught. Only the first view whose text contains the label is hidden.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //隐藏带有QQ浏览器文字的控件
                //获取一个新的控件集合，用于存储控件
                ArrayList<View> outView = new ArrayList<>();
                //在整个视图窗口中获取QQ浏览器的节点信息
                //筛选条件为QQ浏览器，节点信息存储在刚才new的View集合中
                getWindow().getDecorView().findViewsWithText(outView, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                if (outView.size() > 0) {
                    //找到后隐藏
                    outView.get(0).setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("ssssssss", "shouldOverrideUrlLoading");
                // Any URL that does not start with "http", such as "tel:123", goes to the system
                // as an ACTION_VIEW intent instead of being loaded in the WebView.
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    //避免程序异常
                    try {
                        Log.e("ssssssss", "clearHistory");
                        Intent preferedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        MainActivity.this.startActivity(preferedIntent);
                        // The start page is reloaded, and about 500 ms later the history is
                        // cleared, so Back cannot step back to the page that opened the external
                        // link.
                        view.loadUrl(url_top);//重新加载初始网页

                        //延迟清除网页访问记录
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.clearHistory();
                            }
                        }, 500);

                    } catch (Exception e) {
                        // If no app handles the scheme, startActivity throws, and the reload and
                        // the history clear are skipped; the link is still reported as handled.
                        e.printStackTrace();
                    }
                    return true;
                }
                // http and https links load in this same WebView; returning true stops the default
                // handling, which would load the page a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String webUrl, Bitmap favicon) {
                super.onPageStarted(view, webUrl, favicon);
                Log.e("ssssssss", webUrl);
                // Recorded before the page loads, so Back pressed during loading already sees the
                // new URL.
                url = webUrl;
                spin_kit.setVisibility(View.VISIBLE);
                net_error.setVisibility(View.GONE);
                net_err = false;
                // On this exact URL the WebView is moved up by 43 dp, which hides that much of the
                // page's top. At density 2.0 the margin is -86 px.
                if (webUrl.equals("https://m.beibei.com/")) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.topMargin = -dip2px(43);
                    view.setLayoutParams(lp);
                } else {
                    // Every other page gets fresh MATCH_PARENT params with no margins, which also
                    // drops the margins set for the page above.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.topMargin = 0;
                    view.setLayoutParams(lp);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                Log.e("ssssssss", "onReceivedError");
                // The error panel is shown here, and net_err lets onPageFinished, which still runs
                // for the failed load, keep the panel up and make it reload on tap.
                super.onReceivedError(view, errorCode, description, failingUrl);
                spin_kit.setVisibility(View.GONE);
                net_error.setVisibility(View.VISIBLE);
                net_err = true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
                // The match is a substring test on the full URL, so these file names are blocked
                // on any host or path. A response built with no data is returned instead of
                // fetching the image.
                String url = webResourceRequest.getUrl().toString();
                if (url.contains("/logo.png")) {
                    return new WebResourceResponse();
                }
                if (url.contains("/register.png")) {
                    return new WebResourceResponse();
                }

                if (url.contains("/copy.png")) {
                    return new WebResourceResponse();
                }
                if (url.contains("/icon_f.png")) {
                    return new WebResourceResponse();
                }
                if (url.contains("/icon_in_jia.png")) {
                    return new WebResourceResponse();
                }
                if (url.contains("/gw.png")) {
                    return new WebResourceResponse();
                }

                // All other requests are loaded normally.
                return super.shouldInterceptRequest(view, webResourceRequest);
            }

            @Override
            public void onPageFinished(WebView view, String webUrl) {
                Log.e("ssssssss", "onPageFinished");
                super.onPageFinished(view, webUrl);

                // Each snippet runs as a separate javascript: load, in this order. If a selector
                // finds nothing, that snippet throws a TypeError inside the page and only that
                // change is skipped.
                view.loadUrl(setMyTabLabelByJs());//把底部第四个tab的文字改为 我的
                // Covers the user page both as a bare URL and with an inviteid query.
                if (webUrl.equals("http://m.extend.xsteach.com/user/index") || webUrl.contains("http://m.extend.xsteach.com/user/index?inviteid=")) {
                    view.loadUrl(hideThirdUserCellsByJs());//隐藏用户页的第三组单元格
                }
                view.loadUrl(hideNodeByJs2());//隐藏 invite-tip
                if (webUrl.contains("http://m.extend.xsteach.com/security/forgot/password")) {
                    view.loadUrl(hideNodeByJs3());
                }

                view.loadUrl(setProtocolLinkByJs());//修改协议名称


                view.loadUrl(hideNodeByJs5());//360图标

                view.loadUrl(hideNodeByJs6());//隐藏 nav

                view.loadUrl(hideNodeByJs7());//公司信息


                // The tap handler reloads webUrl, the address that just failed; onPageStarted then
                // hides the panel again.
                if (net_err) {
                    spin_kit.setVisibility(View.GONE);
                    net_error.setVisibility(View.VISIBLE);
                    net_error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.loadUrl(webUrl);
                            Log.e("ssssssss", "重新记载网页:" + webUrl);
                        }
                    });
                } else {
                    spin_kit.setVisibility(View.GONE);
                    net_error.setVisibility(View.GONE);
                }
            }
        });

        // The first load starts only after both clients are attached, so the first page also gets
        // the spinner, the error handling and the injected snippets.
        this.webView.loadUrl(url_top);

    }

    //隐藏掉"我的"页面的第三组单元格
    public String hideThirdUserCellsByJs() {
        // Index [2] picks the third group with all four classes. If there are fewer than three
        // groups, lis is undefined and the snippet throws.
        return "javascript:(function() { var lis = document.querySelectorAll('.weui_cells.weui_cells_access.user_cells.mb20')[2];lis.style.display=\"none\";})()";
    }

    //把H5底部tab栏第四项的文字改为"我的"

    public String setMyTabLabelByJs() {
        // Takes the first tab bar and changes the label inside its fourth link, index [3].
        return "javascript:(function() { var lis = document.querySelector('.weui_tabbar').getElementsByTagName('a')[3].querySelector('.weui_tabbar_label');lis.innerText=\"我的\";})()";
    }

    //隐藏 protocol-msg

    public String hideNodeByJs1() {
        // Hides only the first element with class protocol-msg.
        return "javascript:(function() { var temp = document.querySelector('.protocol-msg');temp.style.display=\"none\";})()";
    }

    public String hideNodeByJs2() {
        return "javascript:(function() { var lis = document.querySelector('.invite-tip');lis.style.display=\"none\";})()";
    }

    public String hideNodeByJs3() {
        return "javascript:(function() { var temp = document.querySelector('.weui_btn_area.tac');temp.style.display=\"none\";})()";
    }

    public String hideNodeByJs4() {
        return "javascript:(function() { var temp = document.querySelector('.protocol-show');temp.style.display=\"none\";})()";
    }

    public String hideNodeByJs5() {
        return "javascript:(function() { var temp = document.querySelector('.dai_360');temp.style.display=\"none\";})()";
    }

    public String hideNodeByJs6() {
        return "javascript:(function() { var temp = document.querySelector('.nav.cl');temp.style.display=\"none\";})()";
    }

    public String hideNodeByJs7() {
        return "javascript:(function() { var temp = document.querySelector('.copyright');temp.style.display=\"none\";})()";
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a top-level page closes the activity instead of stepping back in history. The
        // listed pages must match exactly, while a URL that carries an inviteid query matches by
        // substring.
        if (keyCode == KeyEvent.KEYCODE_BACK && (Contants.url.equals(url)
                || "http://m.extend.xsteach.com/course/page/index".equals(url)
                || "http://m.extend.xsteach.com/package-course/page/index".equals(url)
                || "http://m.extend.xsteach.com/user/index".equals(url)
                || url.contains("http://m.extend.xsteach.com/course/index?inviteid=")
                || url.contains("http://m.extend.xsteach.com/course/page/index?inviteid=")
                || url.contains("http://m.extend.xsteach.com/package-course/page/index?inviteid=")
                || url.contains("http://m.extend.xsteach.com/user/index?inviteid=")

        )) {
            finish();
        } else {
            /**
             * 返回之前页面的逻辑.
             */
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                // On any other page Back steps back in web history, and closes the activity only
                // when there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            } else {
                // Keys other than Back get the default handling.
                return super.onKeyDown(keyCode, event);
            }
        }
        // Reached only after finish(); returning true consumes the Back key.
        return true;
    }

    /**
     * reg and replace are placed inside JS string literals without escaping, so callers must not
     * pass double quotes or line breaks. Replacing body.innerHTML rebuilds every node, which drops
     * listeners that page scripts attached.
     */
    public String getReplaceAllInnerHTML(String reg, String replace) {
        String js = "javascript:(function() { var nodeTemp = document.body;" +
                "nodeTemp.innerHTML = nodeTemp.innerHTML.replace(new RegExp(\"" + reg + "\",\"gm\"),\"" + replace + "\");})()";

        return js;
    }


    public String setProtocolLinkByJs() {
        // Turns the first .protocol-show link into the agreement title and points its href at a
        // single space. Its click handler calls the bridge's next method, which opens
        // XieyiActivity.
        String js = "javascript:(function() { var a = document.querySelector('.protocol-show');" +
                "a.href = \" \"; \n" +
                "a.innerText = \"《云帆学堂用户协议》\"; \n" +
                "a.onclick=function(){\n" +
                "android.next('ssssssssssssss');" +//next为方法名
                "\n" +
                "};" +
                "lis.appendChild(a); " +
                "})()";

        return js;
    }


    /**
     * An inner class, so next can build its Intent from MainActivity.this. mContext holds the
     * activity passed in by MyWeb.
     */
    public class WebAppInterface {
        public Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void next(String toast) {
            Log.e("eeeeeeeeeeeeeee", "跳转本地原生界面");
            Intent app = new Intent(MainActivity.this, XieyiActivity.class);
            startActivity(app);
        }

    }


}
