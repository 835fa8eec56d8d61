/*
 * Base for screens that run a web authorization flow in a TDSWebView and report the result on a
 * SimpleLocalBroadcastManager channel, whose name each subclass supplies through getBroadcastName.
 * onCreate makes the window edge to edge, registers the API 33 back callback, sets the shared
 * layout and reads the start URL from the intent. It then calls initView, which binds views and
 * handlers and either loads the URL or broadcasts failure. Navigations pass through the WebView
 * delegate to the subclass's handleOverrideUrlLoading, which decides when the flow has finished.
 * The constants below are the action codes carried by every broadcast.
 */
package com.xd.sdk.account.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.xd.sdk.account.AccountResources;
import com.xd.sdk.common.AppResources;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.common.widget.TDSWebView;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.sdk.core.utils.UIUtils;
import com.xd.sdk.core.utils.XDEdgeToEdgeUtil;
import com.xd.sdk.core.widget.LoadingManager;

import java.util.Collections;

public abstract class BaseAuthActivity extends Activity {


    /**
     * Intent extra key holding the start URL; both this class and AppleAuthActivity read it.
     */
    public static final String EXTRA_BUNDLE_URL = "extra_bundle_url";

    /**
     * Action codes passed as the first argument of sendBroadcast. Failure broadcasts add a map
     * with a reason entry, and success broadcasts carry a map that the subclass builds.
     */
    public static final int ACTION_WEB_AUTH_CANCEL = 1;

    public static final int ACTION_WEB_AUTH_FAILED = -1;

    public static final int ACTION_WEB_AUTH_SUCCESS = 0;
    protected LinearLayout llRootContainer;
    protected LinearLayout titleBar;
    protected ImageView btnClose;
    protected TextView tvTitle;
    protected ImageView btnBack;
    protected FrameLayout flContentContainer;
    protected LinearLayout llErrorView;
    protected TextView tvErrorTips;

    protected String currentUrl;
    protected TDSWebView webView;

    private OnBackInvokedCallback onBackInvokedCallback;
    /**
     * Padding sizes in pixels, computed from dp values on first use; -1 means not yet computed.
     */
    private int landscapePaddingSize = -1;
    private int portraitPaddingSize = -1;

    /**
     * Converts 35 dp once and caches the result; the landscape insets listener adds it to both
     * side paddings.
     */
    private int getLandscapePaddingSize() {
        if (landscapePaddingSize == -1) {
            landscapePaddingSize = UIUtils.INSTANCE.dp2px(35.0f);
        }
        return landscapePaddingSize;
    }

    /**
     * Same caching for 5 dp, which portrait adds above and below.
     */
    private int getPortraitPaddingSize() {
        if (portraitPaddingSize == -1) {
            portraitPaddingSize = UIUtils.INSTANCE.dp2px(5.0f);
        }
        return portraitPaddingSize;
    }

    private void handleIntentExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            currentUrl = intent.getStringExtra(EXTRA_BUNDLE_URL);
        }
    }

    /**
     * Channel name for every broadcast this screen sends; listeners must use the same name.
     */
    abstract String getBroadcastName();

    private void loadWebView() {
        webView.loadUrl(currentUrl);
    }

    /**
     * On API 33 and above this registers a priority-0 back callback with the same rule as
     * onBackPressed. It runs in onCreate before the WebView is looked up, so a back event that
     * early fails the null check and cancels.
     */
    private void setupBackInvokeAtLeastT() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(BaseAuthActivity.ACTION_WEB_AUTH_CANCEL);
                        finish();
                    }
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, onBackInvokedCallback);
        }
    }

    /**
     * Called for each navigation; returning true stops the WebView from loading the URL. This
     * class never sends a success broadcast, so broadcasting and finishing on a result URL are
     * left to the subclass.
     */
    abstract boolean handleOverrideUrlLoading(String url);

    /**
     * Needs setContentView and handleIntentExtra to have run first, because it looks up views in
     * the shared layout and branches on currentUrl.
     */
    protected void initView() {
        llRootContainer = findViewById(AccountResources.id.ll_root_container);
        titleBar = findViewById(AccountResources.id.title_bar);
        webView = findViewById(AccountResources.id.wv_auth_container);
        tvTitle = findViewById(AppResources.id.tv_title);
        btnBack = findViewById(AccountResources.id.iv_back);
        btnClose = findViewById(AccountResources.id.iv_close);
        flContentContainer = findViewById(AccountResources.id.fl_content_container);
        llErrorView = findViewById(AccountResources.id.ll_error_view);
        tvErrorTips = findViewById(AccountResources.id.tv_error_tips);
        tvErrorTips.setText(Res.getStringValue(this, "tds_network_error_retry"));


        // back btn
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no WebView or no history, the back button cancels; otherwise it only steps
                // back one page.
                if (webView == null || !webView.canGoBack()) {
                    SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                    finish();
                } else {
                    webView.goBack();
                }
            }
        });

        // close btn
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
                finish();
            }
        });

        // error view
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickErrorViewToRefresh();
            }
        });

        // Clips the WebView to a rectangle with 8 dp rounded corners, using the view's current
        // size each time the outline is built.
        webView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.INSTANCE.dp2px(BaseAuthActivity.this, 8.0f));
            }
        });
        webView.setClipToOutline(true);

        webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String webUrl, boolean isReload) {

            }

            @Override
            public void onPageLoadingCompleted() {
                LoadingManager.dismissLoading();
            }

            @Override
            public void onReceivedTitle(String title) {
                // The page title replaces the title bar text; a null title keeps the old text.
                if (title != null) {
                    tvTitle.setText(title);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                return handleOverrideUrlLoading(url);
            }

            @Override
            public void showErrorView() {
                showContentErrorView();
            }
        });


        // An empty or null URL ends the screen with a failure broadcast before any page loads. The
        // insets listener below is still set, because finish does not stop this method.
        if (!TextUtils.isEmpty(currentUrl)) {
            loadWebView();
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", "web authorization url is empty."));
            finish();
        }
        // Pads the root by the system bar and cutout insets plus an extra amount that depends on
        // orientation. For example, in landscape with a 90 px left cutout and no other insets, the
        // left padding is 90 plus the 35 dp value, the right padding is that value alone, and top
        // and bottom are 0. The insets are returned unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(llRootContainer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
                Insets systemInsets = insetsCompat.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                );
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    llRootContainer.setPadding(systemInsets.left + getLandscapePaddingSize(), systemInsets.top, systemInsets.right + getLandscapePaddingSize(), systemInsets.bottom);
                } else {
                    llRootContainer.setPadding(systemInsets.left, systemInsets.top + getPortraitPaddingSize(), systemInsets.right, systemInsets.bottom + getPortraitPaddingSize());
                }
                return insetsCompat;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
            super.onBackPressed();
        }
    }

    /**
     * Retry shows loading, hides the error view and reloads currentUrl; onPageLoadingCompleted
     * dismisses the loading again.
     */
    protected void onClickErrorViewToRefresh() {
        LoadingManager.showLoading(this);
        llErrorView.setVisibility(View.GONE);
        loadWebView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window style is set before super.onCreate and before the content is attached.
        // initView needs both the layout and currentUrl, so it runs last.
        setupWindowStyle();
        super.onCreate(savedInstanceState);
        setupBackInvokeAtLeastT();
        setContentView(AccountResources.layout.xd_tl_activity_base_authorization);
        handleIntentExtra();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView and nulls it so late back events take the cancel path, then
        // unregisters the back callback before super.onDestroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (onBackInvokedCallback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
                onBackInvokedCallback = null;
            }
        }
        super.onDestroy();
    }

    protected void showContentErrorView() {
        llErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the window edge to edge and hides the system bars through the insets controller. On
     * API 28 to 34 it sets the short-edges cutout mode; on API 35 and above it sets another mode
     * value and reapplies the window attributes.
     */
    private void setupWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            XDEdgeToEdgeUtil.INSTANCE.enableEdgeToEdge(window);
            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            if (insetsController != null) {
                insetsController.hide(WindowInsetsCompat.Type.systemBars());
                insetsController.setSystemBarsBehavior(2);
            }
            // 安卓 15 适配
            if (Build.VERSION.SDK_INT >= 35) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    layoutParams.layoutInDisplayCutoutMode = 3;
                    window.setAttributes(window.getAttributes());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }
}
