/*
 * Shows an account web page in an HTML5WebView with pull-to-refresh. onCreate builds the view, a
 * Facebook UiLifecycleHelper and a SlitteWebViewClient driving two progress bars. It then titles
 * the screen from stored names, fills the URL template and loads it. The lifecycle overrides
 * forward to the helper and the web view and register the activity on two event buses.
 * Notification events become croutons. Back steps through web history, then closes a fullscreen
 * view, then finishes.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.facebook.FacebookManager;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.facebook.UiLifecycleHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.otto.Subscribe;

public class AccountCashCodeChargeActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<WebView> {

    /**
     * Intent extra key whose string value replaces the ##personid## placeholder in the URL.
     */
    public static String INTENT_PERSONID = "INTENT_PERSONID";

    private HTML5WebView m_html5WebView;
    private SlitteWebViewClient m_SlitteWebViewClient;
    /**
     * Template with ## placeholders. After onCreate it holds the filled URL that onRefresh
     * reloads.
     */
    private String m_url = "http://cashbox.example/CashBox/tapp?personid=##personid##&siteid=##siteid##&OS=##os##&AppVersion=##version##&ColorScheme=##colorscheme##";
    /**
     * Created in onCreate. Each lifecycle override forwards the matching call to it.
     */
    private UiLifecycleHelper m_uiHelper;

    private AccountData m_accountData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.enter();
        super.onCreate(savedInstanceState);

        m_html5WebView = new HTML5WebView(this);
        setContentView(m_html5WebView.getBrowserFrameLayout());
        // Pull gestures on the view call onRefresh.
        m_html5WebView.setOnRefreshListener(this);

        m_uiHelper = new UiLifecycleHelper(
                AccountCashCodeChargeActivity.this, FacebookManager.DEFAULT_CALLBACK);
        // The helper gets the same saved state the activity received.
        m_uiHelper.onCreate(savedInstanceState);

        // Customize the Load Bar
        ProgressBar pbWaitCursor = ((ProgressBar) m_html5WebView
                .getBrowserFrameLayout().findViewById(R.id.pbWaitCursor));
        (pbWaitCursor).getIndeterminateDrawable().setColorFilter(getResources()
                .getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

        // The client receives the web view, the tab loading bar, this activity, a null argument
        // and the tinted wait cursor built above.
        m_SlitteWebViewClient = new SlitteWebViewClient(
                // loading bars
                m_html5WebView,
                (ProgressBar) m_html5WebView.getBrowserFrameLayout()
                        .findViewById(R.id.pbURLTabLoading), this, null,
                pbWaitCursor);

        m_html5WebView.setWebViewClient(m_SlitteWebViewClient);

        m_accountData = ActiveCardResManager.getInstance().getAccountData();

        // Title is first name, a space, then last name. With nothing stored, the defaults "Konto"
        // and "" give the title "Konto " with a trailing space.
        getSupportActionBar().setTitle(Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "Konto")
                + " " + Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", ""));

        // The returned value is not kept.
        LoginManager.getInstance().getSession(this,
                savedInstanceState);

        // Without the extra, ##personid## stays in the URL when it is passed to replaceURLParams.
        if (getIntent() != null && getIntent().hasExtra(INTENT_PERSONID)) {
            m_url = m_url.replace("##personid##", getIntent().getStringExtra(INTENT_PERSONID));
        }

        // The helper's result replaces m_url, so later refreshes reuse the same filled URL.
        m_url = SlitteURLHelper.replaceURLParams(m_url);

        m_html5WebView.loadUrl(m_url);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        Logger.enter();
        super.onActivityResult(requestCode, resultCode, data);
        m_uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        Logger.enter();
        // Web view resume runs only on API 11 (Honeycomb) and later. Its pause is in onStop, not
        // onPause, so the page stays active while the activity is only partly hidden.
        if (m_html5WebView != null
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            m_html5WebView.onResume();
        }
        super.onResume();
        m_uiHelper.onResume();
        // The default bus is unregistered in onStop, the notification bus in onPause.
        // Notifications therefore reach this activity only while it is in the foreground.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);
        // Reset to false in onPause.
        SlitteApp.setIsActivityInForground(true);

    }

    @Override
    protected void onStart() {
        Logger.enter();
        super.onStart();
        // Reports the "WebDetail" view on every start, including returns from the background.
        AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendView(
                "WebDetail");
    }

    @Override
    protected void onStop() {
        Logger.enter();
        if (m_html5WebView != null
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            m_html5WebView.onPause();
        }
        super.onStop();

        // Any exception from unregister is printed and logged instead of escaping onStop.
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

    }

    @Override
    protected void onPause() {
        Logger.enter();
        super.onPause();
        m_uiHelper.onPause();
        // No guard here: onResume, which registers this bus, always runs before onPause.
        EventBus.getNotificationInstance().unregister(this);
        SlitteApp.setIsActivityInForground(false);
    }

    @Override
    protected void onDestroy() {
        Logger.enter();
        // The helper is destroyed first, then the inner WebView, before the activity's own
        // teardown.
        m_uiHelper.onDestroy();
        if (m_html5WebView != null) {
            m_html5WebView.getRefreshableView().destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        Logger.enter();
        super.onSaveInstanceState(outState);
        m_uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Logger.enter();
        // The home button reuses onBackPressed, so it walks web history before closing. The
        // superclass result is still returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onShowNotification(final OnShowNotificationEvent _event) {
        Logger.enter();
        // The crouton touches views, so it is posted to the UI thread whatever thread delivered
        // the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationManager.getInstace().showCrouton(AccountCashCodeChargeActivity.this, _event.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        Logger.enter();
        // History wins: with both history and a fullscreen custom view, goBack runs first and the
        // custom view stays open.
        if (m_html5WebView.canGoBack()) {
            m_html5WebView.goBack();
        } else if (m_html5WebView.isShowingCustomView()) {
            // close the custom (fullscreen) view
            m_html5WebView.getWebChromeClient().onHideCustomView();
        } else {
            // 11 is Honeycomb, matching the check in onResume and onStop.
            if (Build.VERSION.SDK_INT >= 11)
                m_html5WebView.getRefreshableView().onPause();
            finish();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        Logger.enter();
        // With no tag on the inner WebView, the pull indicator closes at once; with a tag set it
        // stays open here.
        if (m_html5WebView.getRefreshableView().getTag() == null) {
            m_html5WebView.onRefreshComplete(true);
        }

        // Without a network connection nothing is reloaded.
        if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
            m_html5WebView.loadUrl(m_url, false);
        }
        // Runs even when no reload was started.
        m_SlitteWebViewClient.setToClearHistory();
    }

}
