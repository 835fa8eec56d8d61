/*
 * Provides a base full-screen web authorization screen; subclasses supply the broadcast name and
 * decide what happens to each navigated URL. onCreate styles the window, registers the Android 13+
 * back callback, inflates the shared layout and reads the start URL from the intent. initView then
 * wires the controls, loads the page and pads the root view around the window insets. Results go
 * out through SimpleLocalBroadcastManager under getBroadcastName(), using the three
 * ACTION_WEB_AUTH codes.
 */
package com.xd.intl.account.v2.ui;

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
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.P_2;
import androidx.core.graphics.G_2;
import androidx.core.view.K0_2;
import androidx.core.view.P1_2;
import androidx.core.view.c0_2;
import androidx.core.view.l1_2;
import androidx.core.view.w0_2;

import com.epicgames.ue4.j_2;
import com.xd.intl.account.R;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.utils.XDEdgeToEdgeUtil;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;

import java.util.Collections;

public abstract class BaseAuthActivity extends Activity {


  /**
   * Intent extra key that holds the URL to open; AppleAuthActivity reads the same key.
   */
  public static final String EXTRA_BUNDLE_URL = "extra_bundle_url";

  /**
   * Receivers tell the outcome apart by these values; failure broadcasts also carry a map with a
   * reason.
   */
  public static final int ACTION_WEB_AUTH_SUCCESS = 0;
  public static final int ACTION_WEB_AUTH_CANCEL = 1;
  public static final int ACTION_WEB_AUTH_FAILED = -1;
  protected LinearLayout llRootContainer;
  protected LinearLayout titleBar;
  protected TDSWebView webView;
  protected LinearLayout llErrorView;
  protected TextView tvErrorTips;
  protected ImageView btnBack;
  protected ImageView btnClose;
  protected TextView tvTitle;
  protected String currentUrl;
  protected FrameLayout flContentContainer;
  /**
   * -1 marks a padding that has not been computed yet; the getters fill it on first use and reuse
   * it after that.
   */
  private int landscapePaddingSize = -1;
  private int portraitPaddingSize = -1;

  private int getLandscapePaddingSize() {
    if (landscapePaddingSize == -1) {
      landscapePaddingSize = UIUtils.INSTANCE.dp2px(35.0F);
    }
    return landscapePaddingSize;
  }

  private int getPortraitPaddingSize() {
    if (portraitPaddingSize == -1) {
      portraitPaddingSize = UIUtils.INSTANCE.dp2px(5.0F);
    }
    return portraitPaddingSize;
  }

  /**
   * Handle Intent Extra Parameters
   */
  private void handleIntentExtra() {
    Intent intent = getIntent();
    if (intent != null) {
      currentUrl = intent.getStringExtra(EXTRA_BUNDLE_URL);
    }
  }

  /**
   * Names the SimpleLocalBroadcastManager channel on which every result of this screen is sent.
   */
  abstract String getBroadcastName();

  /**
   * init view
   */
  protected void initView() {
    // Must run after setContentView, since every view is looked up in the inflated layout.
    llRootContainer = findViewById(R.id.ll_root_container);
    titleBar = findViewById(R.id.title_bar);
    webView = findViewById(R.id.wv_auth_container);
    tvTitle = findViewById(com.xd.intl.common.R.id.tv_title);
    btnBack = findViewById(R.id.iv_back);
    btnClose = findViewById(R.id.iv_close);
    flContentContainer = findViewById(R.id.fl_content_container);
    llErrorView = findViewById(R.id.ll_error_view);
    tvErrorTips = findViewById(R.id.tv_error_tips);
    tvErrorTips.setText(Res.getStringValue(this, "tds_network_error_retry"));

    btnBack.setOnClickListener(v -> {
      if (webView != null && webView.canGoBack()) {
        webView.goBack();
      } else {
        SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
        finish();
      }
    });

    btnClose.setOnClickListener(v -> {
      SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
      finish();
    });

    llErrorView.setOnClickListener(v -> onClickErrorViewToRefresh());
    webView.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        // Clips the WebView to a rounded rectangle of radius dp2px(8.0F), sized to the view's
        // current bounds.
        int radius = UIUtils.INSTANCE.dp2px(BaseAuthActivity.this, 8.0F);
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
      }
    });

    webView.setClipToOutline(true);

    webView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {

      @Override
      public void onReceivedTitle(String title) {
        if (title != null) {
          tvTitle.setText(title);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(String url) {
        // Whatever the subclass returns goes straight back to TDSWebView.
        return handleOverrideUrlLoading(url);
      }

      @Override
      public void showErrorView() {
        showContentErrorView();
      }

      @Override
      public void doUpdateVisitedHistory(String url, boolean isReload) {

      }

      @Override
      public void onPageLoadingCompleted() {
        TDSToastManager.instance().dismiss();
      }
    });

    // With an empty URL, a failure is broadcast and finish() is called. The method still goes on
    // to install the insets listener below, because finish() does not return early.
    if (!TextUtils.isEmpty(currentUrl)) {
      loadWebView();
    } else {
      SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_FAILED, Collections.singletonMap("reason", "web authorization url is empty."));
      finish();
    }

    // Re-pads the root each time insets are applied, then adds extra padding by orientation. In
    // landscape, getLandscapePaddingSize() is added on left and right; a left inset of 0 and a
    // padding of 70 px give 70 px. In portrait, getPortraitPaddingSize() is added at top and
    // bottom. The insets are returned unchanged.
    w0_2.k2(llRootContainer, new c0_2() {
      @Override
      public l1_2 onApplyWindowInsets(View v, l1_2 insets) {
        G_2 systemBarInset = insets.f(l1_2.m_2.i()
          | l1_2.m_2.c());
        //Reset padding
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          llRootContainer.setPadding(systemBarInset.a + getLandscapePaddingSize(), systemBarInset.b,
            systemBarInset.c + getLandscapePaddingSize(), systemBarInset.d);
        } else {
          llRootContainer.setPadding(systemBarInset.a, systemBarInset.b + getPortraitPaddingSize(),
            systemBarInset.c, systemBarInset.d + getPortraitPaddingSize());
        }
        return insets;
      }
    });

  }

  /**
   * Shows the loading toast, which onPageLoadingCompleted later dismisses, hides the error view
   * and reloads currentUrl.
   */
  protected void onClickErrorViewToRefresh() {
    TDSToastManager.instance().showLoading(this);
    llErrorView.setVisibility(View.GONE);
    loadWebView();
  }

  private void loadWebView() {
    webView.loadUrl(currentUrl);
  }

  protected void showContentErrorView() {
    llErrorView.setVisibility(View.VISIBLE);
  }

  /**
   * Webview Override URL Loading
   */
  abstract boolean handleOverrideUrlLoading(String url);

  /**
   * Register Android 13+ Back
   */
  private void setupBackInvokeAtLeastT() {
    // Follows the same rule as the back button and onBackPressed, sending the cancel on this
    // screen's broadcast name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
        () -> {
          if (webView != null && webView.canGoBack()) {
            webView.goBack();
          } else {
            SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
            finish();
          }
        });
    }
  }

  /**
   * Called before super.onCreate, so the window is set up before any content is attached. The
   * value passed to j_2.a depends only on the API level: 35 and above, or P up to 34.
   */
  private void setupWindowStyle() {
    Window window = getWindow();
    if (window != null) {
      XDEdgeToEdgeUtil.INSTANCE.enableEdgeToEdge(window);
      P1_2 insetsController = K0_2.a(window, getWindow().getDecorView());
      if (insetsController != null) {
        insetsController.d(l1_2.m_2.i());
        // show transient bars by swipe
        insetsController.j(2);
      }
      if (Build.VERSION.SDK_INT >= 35) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (attrs != null) {
          j_2.a(attrs, 3);
          window.setAttributes(window.getAttributes());
        }
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        j_2.a(window.getAttributes(), 1);
      }
    }
  }

  @Override
  protected void onCreate(@P_2 Bundle savedInstanceState) {
    // Order matters: window style comes before super.onCreate, and the layout comes before
    // handleIntentExtra and initView, because initView reads currentUrl and the inflated views.
    setupWindowStyle();
    super.onCreate(savedInstanceState);
    setupBackInvokeAtLeastT();
    setContentView(R.layout.xd_tl_activity_base_authorization);
    handleIntentExtra();
    initView();
  }

  @Override
  protected void onDestroy() {
    // Destroying and nulling the WebView lets the later null checks in the back handlers skip it.
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Back on older Android steps back in web history, or else broadcasts cancel before
    // super.onBackPressed closes the screen.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      SimpleLocalBroadcastManager.getBroadCastManager(getBroadcastName()).sendBroadcast(ACTION_WEB_AUTH_CANCEL);
      super.onBackPressed();
    }
  }
}
