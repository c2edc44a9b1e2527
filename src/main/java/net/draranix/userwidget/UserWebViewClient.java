/*
 * Drives one web view's loading overlay, error dialogs and login state. onPageStarted shows the
 * overlay, and onReceivedError and onReceivedHttpError record failures. onPageFinished reads those
 * records to fade the overlay or show the placeholder and an error dialog, then resets them.
 * Logins and logouts are read from cookies through the SessionManager, and a detected login sets
 * pushPending, so the next finished page clears history and sends the push token. pageState is
 * shared with the activity for dialogs deferred while paused. Links meant to open outside are
 * rewritten by an injected script and caught in shouldOverrideUrlLoading.
 */
package net.draranix.userwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.draranix.FCMService;
import net.draranix.NavState;
import net.draranix.NetUtils;
import net.draranix.R;
import net.draranix.WebViewBridge;
import net.draranix.xml.PostTask;
import net.draranix.xml.ResponseTask;

public class UserWebViewClient extends WebViewClient {

    /**
     * Holds the loading overlay (background layout and load icon) and the login status bar button.
     */
    private View pageBgView = null;

    /**
     * Created on the constructing thread, so every posted runnable (dialogs, title copies,
     * external links) runs on that thread's looper. The constructor must therefore run on a thread
     * that has a Looper.
     */
    private Handler handler = null;

    private Context context = null;

    private SessionManager sessionChecker = null;

    private StatusBarSync listener = null;

    /**
     * Set when a logout is detected and cleared when the login page loads. While it is set,
     * checkLogin ignores cookies, so a logout isn't read back as a login.
     */
    private boolean loggingOut = false;

    /**
     * Set by onReceivedError for the current load and cleared at the end of onPageFinished.
     */
    private boolean pageLoadError = false;

    private WebViewBridge jsBridge = null;

    /**
     * Last web view error code or main-frame HTTP status. onPageFinished treats 401 specially and
     * resets this to 0 only in that case.
     */
    private int errorCode = 0;

    /**
     * Container whose image is shown in place of the page after a failed load.
     */
    private View webViewPlaceholder = null;

    /**
     * Set by checkLogin when a session is captured and consumed by the next onPageFinished.
     */
    private boolean pushPending = false;

    /**
     * Shared with the activity: paused, pendingDialogId, dialogPending, clearHistory and
     * pageLoaded.
     */
    private NavState pageState = null;

    /**
     * Set by handleExternalLink and read by its posted runnable when that runs on the handler
     * thread.
     */
    private String redirectUrl = "";

    private String pageScript = "";

    public UserWebViewClient(
        View mainView,
        View webView,
        Context context,
        WebViewBridge bridge,
        NavState state
        ) {
        pageBgView = mainView;
        jsBridge = bridge;
        webViewPlaceholder = webView;
        this.context = context;
        handler = new Handler();
        pageState = state;

        StringBuilder script = new StringBuilder();
        script.append("var tags = document.getElementsByTagName(\"a\");");
        script.append("for(var i=0; i < tags.length; i++) {");
        script.append("    var tag = tags[i];");
        script.append("    var t = tag.getAttribute(\"target\");");
        script.append("    var h = tag.getAttribute(\"href\");");
        script.append("    if(t == \"_blank\") {");
        script.append("        h = h.replace(\"http://\", \"browser://\");");
        script.append("        h = h.replace(\"https://\", \"browsers://\");");
        script.append("        tag.setAttribute(\"target\", \"¥\");");
        script.append("        tag.setAttribute(\"href\", h);");
        script.append("    }");
        script.append("}");
        pageScript = script.toString();
    }

    /**
     * Sends the push token only when needed. That means once on the first call while init_login is
     * still true, and after that only when the push setting differs from old_push, the value
     * recorded at the last update. With push off, an empty token is sent. Nothing is posted
     * without a session id.
     */
    private void updatePushToken() {
        boolean is_init = NetUtils.getPrefBoolean(context.getApplicationContext(), "init_login", true);
        boolean old_push = NetUtils.getPrefBoolean(context.getApplicationContext(), "old_push", false);
        boolean push = NetUtils.getPrefBoolean(context.getApplicationContext(), "push", false);
        boolean is_update = false;

        if (is_init) {
            NetUtils.putPrefBoolean(context.getApplicationContext(), "init_login", false);
            is_update = true;
        } else if (old_push != push) {
            is_update = true;
        }
        if (is_update) {
            NetUtils.putPrefBoolean(context.getApplicationContext(), "old_push", push);

            String token = FCMService.getRegistrationToken(context.getApplicationContext());
            NetUtils.logMessage("get_token:" + token);

            if (!push) {
                token = "";
            }
            if (sessionChecker.readSessionId() != null) {
                final String requestUrl = NetUtils.getPrefString(context.getApplicationContext(), "base_url", "") + "api/notification-grant.xml";
                // The parameters start with & and carry the token, session id and type 2. The path
                // is appended to base_url directly, so base_url is expected to end with a slash.
                final String requestParams = "&token=" + token + "&id=" + sessionChecker.readSessionId() + "&type=2";
                String[] uris = {requestUrl, requestParams};
                // The post runs in the background and its response is read when it finishes, so
                // the page does not wait for the network. Errors are dropped.
                new PostTask() {
                    @Override
                    protected void onPostExecute(String responseXml) {
                        NetUtils.logMessage("push_post_url:" + requestUrl);
                        NetUtils.logMessage("push_post_param:" + requestParams);
                        NetUtils.logMessage("push_post_結果:" + responseXml);
                        new ResponseTask().execute(responseXml);
                    }
                }.execute(uris);
            }
        }

    }

    /**
     * Clears loggingOut once the web view reaches the fixed login address, so checkLogin resumes
     * on later page starts.
     */
    private void checkLoginPage(WebView view, String url) {
        final String url_auth = "https://auth.player-id.example/login";
        int index = url.indexOf(url_auth);
        if (index != -1) {
            loggingOut = false;
        }
    }

    private boolean handleExternalLink(String url) {
        boolean handled = true;
        int index = url.indexOf("browser://");
        if (index != -1) {
            redirectUrl = url.replace("browser://", "http://");
        } else {
            index = url.indexOf("browsers://");
            if (index != -1) {
                redirectUrl = url.replace("browsers://", "https://");
            } else {
                handled = false;
            }
        }
        if (handled) {
            Runnable redirectRunnable = new Runnable() {
                public void run() {
                    Uri uri = Uri.parse(redirectUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            };
        handler.post(redirectRunnable);
        }
        return handled;
    }

    /**
     * Acts only on URLs containing all_logout. The cookies for that URL go to handleLogout. On
     * true, it marks loggingOut, clears the back history, and has the listener copy the menu title
     * on the handler thread.
     */
    private void checkLogout(WebView view, String url) {
        if (sessionChecker == null) {
            return;
        }
        int index = url.indexOf("all_logout");
        if (index == -1) {
            return;
        }
        CookieManager cookieMan = CookieManager.getInstance();
        String cookies = cookieMan.getCookie(url);
        if (sessionChecker.handleLogout(cookies) == true) {
            loggingOut = true;
            NetUtils.logMessage("logout");
            view.clearHistory();

            Runnable logoutBannerRunnable = new Runnable(){
                public void run(){
                    if (listener != null) {
                        listener.copyMenuTitle();
                    }
                }
            };
            handler.post(logoutBannerRunnable);
        }
    }

    /**
     * Runs from onPageStarted. Unless a logout is in progress, it passes the URL's cookies to
     * captureSession. On true, it sets pushPending and posts a copy of the login title to the
     * listener.
     */
    private void checkLogin(WebView view, String url) {
        if (loggingOut == true) {
            return;
        }
        if (sessionChecker == null) {
            return;
        }
        CookieManager cookieMan = CookieManager.getInstance();
        String cookies = cookieMan.getCookie(url);
        if (sessionChecker.captureSession(cookies, url) == true) {
            pushPending = true;
            String id = NetUtils.getPrefString(context.getApplicationContext(), "id", "");
            if (!id.equals("")) {
                String password = NetUtils.getPrefString(context.getApplicationContext(), "password", "");
                if (!password.equals("")) {
                }
            }
            Runnable successbannerRunnable = new Runnable(){
                public void run(){
                    if (listener != null) {
                        listener.copyLoginTitle();
                    }
                }
            };
            handler.post(successbannerRunnable);
        }
    }

    public void setListener(StatusBarSync sync) {
        listener = sync;
    }

    /**
     * Must be set before the first shouldOverrideUrlLoading call, which reads it without a null
     * check; the other checks return early when it is null.
     */
    public void setSessionChecker(SessionManager checker) {
        sessionChecker = checker;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        NetUtils.logMessage("onPageFinished_FINISH:" + url);

        boolean is_error = false;

        // Failed load: the placeholder image is shown and the overlay is hidden at once, without
        // animation.
        if(pageLoadError) {
            if(webViewPlaceholder != null) {
                if (((ImageView) webViewPlaceholder.findViewById(R.id.WebViewIv)).getVisibility() == View.INVISIBLE) {
                    ((ImageView) webViewPlaceholder.findViewById(R.id.WebViewIv)).setVisibility(View.VISIBLE);
                }
            }
            LinearLayout my_load_layout = (LinearLayout) pageBgView.findViewById(R.id.MyPageBgLayout);
            ImageView my_load_icon = (ImageView) pageBgView.findViewById(R.id.MyPageBgLoadIv);

            if (my_load_layout != null) {
                my_load_layout.setVisibility(View.INVISIBLE);
            }
            if (my_load_icon != null) {
                my_load_icon.setVisibility(View.INVISIBLE);
            }

            is_error = true;
        } else {
            // Hands the page HTML to the renetApp bridge, then fades the load icon and the layout,
            // each with a HideViewsAnimationListener given that view's id.
            view.loadUrl("javascript:renetApp.htmlSource(document.documentElement.outerHTML);");

            Animation anim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.load_fade_in);
            anim.setAnimationListener(new HideViewsAnimationListener(pageBgView, R.id.MyPageBgLoadIv, 0));
            ((ImageView) pageBgView.findViewById(R.id.MyPageBgLoadIv)).startAnimation(anim);

            anim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.load_fade_in);
            anim.setAnimationListener(new HideViewsAnimationListener(pageBgView, 0, R.id.MyPageBgLayout));
            ((LinearLayout) pageBgView.findViewById(R.id.MyPageBgLayout)).startAnimation(anim);
        }
        // A 401 is handled first, whether or not the load failed. The title reverts to the menu
        // title, and dialog 6 is shown, or stored in pageState as pending while the activity is
        // paused; either way paused is then cleared.
        if (errorCode == 401) {
            errorCode = 0;
            Runnable loadErrorRunnable = new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.copyMenuTitle();
                    }
                    if (!pageState.paused) {
                        ((Activity) context).showDialog(6);
                    } else {
                        pageState.pendingDialogId = 6;
                        pageState.dialogPending = true;
                    }
                    pageState.paused = false;
                }
            };
            handler.post(loadErrorRunnable);
        } else if (!is_error) {
            // A clean load only clears paused.
            pageState.paused = false;
        } else {
            // Other failures use dialog 0, with the same deferral while paused.
            Runnable loadErrorRunnable = new Runnable() {
                public void run() {
                    if (pageState.paused == false) {
        				((Activity)context).showDialog(0);
        			} else {
        				pageState.pendingDialogId = 0;
        				pageState.dialogPending = true;
        			}
                    pageState.paused = false;
                }
            };
            handler.post(loadErrorRunnable);
        }


        // After a login, pages before it are dropped from history and the push token is sent.
        // Clearing pushPending makes this happen once per detected login.
        if (pushPending) {
            NetUtils.logMessage("WEBVIEW_HISTORY_CLEAR");
            view.clearHistory();
            NetUtils.logMessage("PUSH_POST");
            updatePushToken();
            pushPending = false;
        }
        // A history clear requested through pageState is applied once, and the flag is reset.
        if (pageState.clearHistory) {
            view.clearHistory();
            pageState.clearHistory = false;
        }
        checkLogout(view, url);
        checkLoginPage(view, url);

        super.onPageFinished(view, url);

        String baseUrl = NetUtils.getPrefString(context.getApplicationContext(), "host_url", "");

        StringBuilder script = new StringBuilder();
        String langScript = "";
        // On the language page, every navGleamKeyBtn button gets a click handler. The handler
        // reads the value of the langValue element named lang and passes it to
        // renetApp.languageChange.
        int index = url.indexOf(baseUrl + "lang.html");
        if (index != -1) {
            script.append("var handler = function () {");
            script.append("    var valLang = document.getElementsByClassName('langValue').lang.value;");
            script.append("    renetApp.languageChange(valLang);");
            script.append("    console.log(valLang);");
            script.append("};");
            script.append("document.querySelectorAll('.navGleamKeyBtn').forEach(function (button) {");
            script.append("    button.addEventListener('click', handler);");
            script.append("});");
            langScript = script.toString();
            String js = "javascript:" + langScript;
            view.loadUrl(js);
        }
        String pattern = baseUrl + "(ja|en|uk|fr|de|it|es)/";
        Pattern langPattern = Pattern.compile(pattern);
        Matcher matcher = langPattern.matcher(url);
        if (matcher.matches()) {
            String lang = matcher.group(1);
            if(!NetUtils.getPrefString(context.getApplicationContext(), "language", "").equals(lang)) {
                NetUtils.putPrefString(context.getApplicationContext(), "language", lang);
            }
        }

        // Only after a successful load whose URL contains the site domain tested innermost, and
        // none of the three excluded domains, is the page HTML also sent to
        // htmlSourceSessionCheck.
        if (!pageLoadError) {
            if (url.indexOf("playstation.com") == -1) {
                if (url.indexOf("sonyentertainmentnetwork.com") == -1) {
                    if (url.indexOf("steamcommunity.com") == -1) {
                        if (url.indexOf("player-site.example") != -1) {
                            view.loadUrl("javascript:renetApp.htmlSourceSessionCheck(document.documentElement.outerHTML);");
                        }
                    }
                }
            }
        }
        // The link-rewriting script runs after every finished load, failed ones included.
        // pageLoadError is reset last, so the next load starts clean.
        view.loadUrl("javascript:" + pageScript);
        pageLoadError = false;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // setAcceptThirdPartyCookies exists from API 21; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
        }

        // A new load hides the placeholder image and brings back the loading overlay, which
        // onPageFinished later fades or hides.
        if (webViewPlaceholder != null) {
            if (((ImageView) webViewPlaceholder.findViewById(R.id.WebViewIv)).getVisibility() == View.VISIBLE) {
                ((ImageView) webViewPlaceholder.findViewById(R.id.WebViewIv)).setVisibility(View.INVISIBLE);
            }
        }
        if (((ImageView) pageBgView.findViewById(R.id.MyPageBgLoadIv)).getVisibility() == View.INVISIBLE) {
            ((ImageView) pageBgView.findViewById(R.id.MyPageBgLoadIv)).setVisibility(View.VISIBLE);
            ((LinearLayout) pageBgView.findViewById(R.id.MyPageBgLayout)).setVisibility(View.VISIBLE);
        }
        NetUtils.logMessage("UserWebViewClient setLogin:" + url);
        // Login detection runs on each page start, using the cookies stored for the starting URL.
        checkLogin(view, url);

        NetUtils.logMessage("UserWebViewClient onPageStarted_START:" + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //ページ読み込みに失敗した場合に実行される
        //この処理後にonPageFinishedが実行される
        NetUtils.logMessage("onReceivedError_PAGEERROR:" + failingUrl);
        NetUtils.logMessage("onReceivedError_errorCode:" + String.valueOf(errorCode));
        // Registers the bridge as renetApp, so the renetApp calls that onPageFinished injects
        // after the failure can reach it.
        if (jsBridge != null) {
            view.addJavascriptInterface(jsBridge, "renetApp");
        }
        // pageLoadError sends onPageFinished down the placeholder-and-dialog-0 path, and
        // pageState.pageLoaded records the failure for the activity.
        pageLoadError = true;
        pageState.pageLoaded = false;
        this.errorCode = errorCode;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // An HTTP status such as 401 for the page itself comes only here; onReceivedError gives the
        // web view's own error codes.
        if (request.isForMainFrame()) {
            // Subresource failures are ignored, so a broken image or script raises no dialog. A
            // main-frame 401 here leads onPageFinished to dialog 6; other statuses leave
            // pageLoadError unset.
            errorCode = errorResponse.getStatusCode();
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

        String authHost = host;
        // From API 14, the host is cut at the first colon, so h.test:8080 becomes h.test, the form
        // compared with base_url's host below.
        if (NetUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String[] authNamePwd = host.split(":");
            authHost = authNamePwd[0];
        }
        final String loginId = "YOUR_AUTH_USER";
        final String loginPwd = "YOUR_AUTH_PASSWORD";

        NetUtils.logMessage("host:" + host + "  realm:" + realm);

        // Credentials saved in the web view for this host and realm, if any.
        String[] namePwd = view.getHttpAuthUsernamePassword(authHost, realm);

        // Stored credentials are used only if exactly a name and a password come back. Otherwise
        // the fixed loginId and loginPwd are sent to the portal's own host, and any other host is
        // refused.
        if ((namePwd == null) || (namePwd.length != 2)) {
            if (authHost.equals(Uri.parse(NetUtils.getPrefString(context.getApplicationContext(), "base_url", "")).getHost())) {
                handler.proceed(loginId, loginPwd);
            } else {
                handler.cancel();
            }
        } else {
            handler.proceed(namePwd[0], namePwd[1]);
        }
        NetUtils.logMessage("onReceivedHttpAuthRequest_END");

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error is answered with cancel, so such pages don't load.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Reaching either authorize page clicks the login status bar button in pageBgView; the URL
        // check continues below.
        int index = url.indexOf("/oauth2014/authorize.html");
        if (index != -1 || url.indexOf("/oauth2020/authorize.html") != -1) {
            ((ImageButton) pageBgView.findViewById(R.id.LoginStatusBarBtn)).performClick();
        }
        // When the URL contains the session manager's expected URL, its session flag is set.
        if (sessionChecker.getExpectedUrl() != null) {
            index = url.indexOf(sessionChecker.getExpectedUrl());
            if (index != -1) {
                sessionChecker.setSessionFlag(true);
            }
        }
        // Offline: dialog 0 is shown on the handler thread, and returning true keeps the web view
        // from loading the URL.
        if (!NetUtils.isNetworkConnected(context.getApplicationContext())) {
            Runnable showRunnable;
            showRunnable = new Runnable() {
                public void run() {
                    ((Activity) context).showDialog(0);
                }
            };

            handler.post(showRunnable);
            return true;
        }
        if (handleExternalLink(url)) {
            return true;
        }
        // Otherwise the overlay is shown again, and returning false lets the web view load the URL
        // itself.
        if (((ImageView) pageBgView.findViewById(R.id.MyPageBgLoadIv)).getVisibility() == View.INVISIBLE) {
            ((ImageView) pageBgView.findViewById(R.id.MyPageBgLoadIv)).setVisibility(View.VISIBLE);
            ((LinearLayout) pageBgView.findViewById(R.id.MyPageBgLayout)).setVisibility(View.VISIBLE);

        }
        NetUtils.logMessage("shouldOverrideUrlLoading_LOADING:" + url);
        return false;
    }
}
