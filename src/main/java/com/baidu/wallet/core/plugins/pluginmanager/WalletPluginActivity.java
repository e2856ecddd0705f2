/*
 * Launch screen that stands between a caller and a plugin component. It reads the component name,
 * plugin name, load flag, request id and for-result flag from its intent, obtains a
 * PluginFakeComponent, then relaunches the same intent against a proxy activity or proxy intent
 * service. With load flag 2 the component class is instantiated at once from the host class
 * loader; otherwise the activity shows a progress layout and, once attached to a window, asks
 * PluginManagerFacade for the plugin. As a PluginLoadListener it updates the download views and
 * dialogs and either proceeds to the proxy or finishes, and it passes proxy results back to its
 * own caller.
 */
package com.baidu.wallet.core.plugins.pluginmanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.base.widget.NetImageView;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.download.DownloadStatus;
import com.baidu.wallet.core.plugins.pluginfake.Plugin;
import com.baidu.wallet.core.plugins.pluginfake.PluginFakeActivity;
import com.baidu.wallet.core.plugins.pluginfake.PluginFakeComponent;
import com.baidu.wallet.core.plugins.pluginfake.PluginFakeIntentService;
import com.baidu.wallet.core.plugins.pluginproxy.WalletProxyActivity;
import com.baidu.wallet.core.plugins.pluginproxy.WalletProxyActivity2;
import com.baidu.wallet.core.plugins.pluginproxy.WalletProxyIntentService;
import com.baidu.wallet.core.plugins.pluginupgrade.PluginData;
import com.baidu.wallet.core.plugins.pluginupgrade.widgets.UpdatePluginDialog;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.ResUtils;

import java.text.DecimalFormat;

public class WalletPluginActivity extends BaseActivity
  implements PluginLoadListener
{
  private String componentName;
  /**
   * Extra key for the request code; the default -1 means the proxy is started without expecting a
   * result.
   */
  public static final String INTENT_ACTIVITY_REQUEST_ID = "start activity request id ";
  String pluginName;
  RelativeLayout layout;
  RelativeLayout progressLayout;
  UpdatePluginDialog updateDialog;
  private ProgressBar progressBar;
  private TextView pluginNameView;
  private NetImageView pluginImage;
  private TextView downloadInfo;
  private TextView downloadSpeed;
  private static final String TAG = WalletPluginActivity.class
    .getSimpleName();
  /**
   * Always prints two decimals: 0.5 prints as 0.50 and 3 as 3.00.
   */
  DecimalFormat format = new DecimalFormat("######0.00");
  private int requestId = -1;
  private Plugin plugin = null;
  private PluginFakeComponent fakeComponent;
  private int proxyType = 0;

  /**
   * Value 2 selects the direct host class loading path in onCreate and keeps onAttachedToWindow
   * from going through the manager.
   */
  private int loadFlag = 0;

  /**
   * When true the activity stays alive after starting the proxy so onActivityResult can relay the
   * result, and it also survives recreation from saved state.
   */
  private boolean isForResult = false;

  /**
   * Set and cleared on window attach and detach; volatile so a load or download callback on
   * another thread sees the current value.
   */
  private volatile boolean attached = false;

  /**
   * Non-null after recreation, which makes onAttachedToWindow skip loading.
   */
  private Bundle savedState = null;

  /**
   * getIntent() is reused, so every extra of the launching intent reaches the proxy. Finishing
   * first only schedules the end of this activity, and the start calls below still run. A
   * component that is neither a fake activity nor a fake intent service starts nothing.
   */
  private void startProxy()
  {
    if (!this.isForResult) {
      finishWithoutAnim();
    }
    Intent intent = getIntent();
    if ((this.fakeComponent instanceof PluginFakeActivity)) {
      if (this.proxyType == 1) {
        intent.setClass(this, WalletProxyActivity2.class);
        // With a request id the proxy is started for a result, which onActivityResult then relays.
        if (this.requestId != -1) {
          startActivityForResult(intent, this.requestId);
        } else {
          startActivity(intent);
        }
      } else {
        intent.setClass(this, WalletProxyActivity.class);
        if (this.requestId != -1) {
          startActivityForResult(intent, this.requestId);
        } else {
          startActivity(intent);
        }
      }
    } else if ((this.fakeComponent instanceof PluginFakeIntentService)) {
      intent.setClass(this, WalletProxyIntentService.class);
      startService(intent);
    }
  }

  /**
   * Class.forName resolves through the class loader that loaded this activity, not a plugin
   * DexClassLoader, so the class must be reachable from the host. A missing or non-instantiable
   * class finishes the activity; an instance that is not a PluginFakeComponent leaves it open with
   * nothing started.
   */
  private void loadFakeComponent() {
    try {
      // For plugin com.a.b and component Pay the class name is com.a.b.Pay.
      Class componentClass = Class
        .forName(this.pluginName + '.' + this.componentName);
      if (componentClass != null) {
        Object component = componentClass.newInstance();
        if ((component instanceof PluginFakeComponent)) {
          this.fakeComponent = ((PluginFakeComponent)component);
          startProxy();
        }
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      finish();
    } catch (InstantiationException e) {
      e.printStackTrace();
      finish();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      finish();
    }
  }

  /**
   * If the manager has no plugin yet, it is asked to load one and this method returns; the
   * listener callbacks below handle what follows. If no component can be obtained, nothing is
   * started.
   */
  private void loadPluginFromManager() {
    this.plugin = PluginManagerFacade.getInstance(getApplicationContext())
      .getPlugin(getApplicationContext(), this.pluginName);
    if (this.plugin == null) {
      PluginManagerFacade.getInstance(getApplicationContext()).loadPlugin(false, getApplicationContext(), this.pluginName);
    }
    else
    {
      this.fakeComponent = ((PluginFakeComponent)PluginManagerFacade.getInstance(getApplicationContext())
        .getComponentContext(this.pluginName, this.componentName));
      if (this.fakeComponent != null)
        startProxy();
    }
  }

  /**
   * Unlike loadPluginFromManager it does not test the component for null; a null component matches
   * neither instanceof test in startProxy, so nothing is started.
   */
  private void reloadPlugin()
  {
    this.fakeComponent = ((PluginFakeComponent)PluginManagerFacade.getInstance(getApplicationContext())
      .getComponentContext(this.pluginName, this.componentName));
    startProxy();
  }

  private void bindViews() {
    this.progressBar = ((ProgressBar)findViewById(ResUtils.id(getActivity(), "progress")));
    this.progressLayout = ((RelativeLayout)findViewById(ResUtils.id(getActivity(), "progress_layout")));
    this.pluginImage = ((NetImageView)findViewById(ResUtils.id(getActivity(), "plugin_image")));
    this.pluginNameView = ((TextView)findViewById(ResUtils.id(getActivity(), "plugin_name")));
    this.downloadInfo = ((TextView)findViewById(ResUtils.id(getActivity(), "download_info")));
    this.downloadSpeed = ((TextView)findViewById(ResUtils.id(getActivity(), "download_speed")));
    this.layout = ((RelativeLayout)findViewById(ResUtils.id(getActivity(), "layout")));
  }

  private void updateHeader() {
    // A missing update entry, or an empty icon URL or name, leaves the defaults from the layout.
    PluginData data = (PluginData)PluginManagerFacade.getInstance(getApplicationContext())
      .getUpdatePluginDatas().get(this.pluginName);
    if (data != null) {
      if (!TextUtils.isEmpty(data.icon_url))
        this.pluginImage.setImageUrl(data.icon_url);
      if (!TextUtils.isEmpty(data.name))
        this.pluginNameView.setText(data.name);
    }
  }

  final void setDialogKeyListener() {
    if (this.updateDialog != null)
      this.updateDialog.setOnKeyListener(new DismissKeyListener(this));
  }

  /**
   * Posting to the main looper lets load and download callbacks from any thread ask for the
   * dialog.
   */
  public void createDialog() {
    new Handler(Looper.getMainLooper()).post(new UpdateDialogRunnable(this));
  }

  public String getPluginName() {
    return this.pluginName;
  }

  public UpdatePluginDialog getUpdateDialog() {
    return this.updateDialog;
  }

  public void initActionBar(String titleName)
  {
    // titleName is a string resource name looked up through ResUtils; a layout without a
    // bdactionbar view skips the setup.
    BdActionBar actionBar = (BdActionBar)findViewById(ResUtils.id(getActivity(), "bdactionbar"));
    if (actionBar != null) {
      actionBar.setTitle(ResUtils.string(this, titleName));
      actionBar.setTitleAlignment(1);
      actionBar.setTitleColor(Color.WHITE);
      actionBar.setLeftZoneOnClickListener(new CloseClickListener(this));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a result for the stored request id is copied to this activity's own result; the
    // activity finishes in either case.
    if (requestCode == this.requestId) {
      setResult(resultCode, data);
    }
    finishWithoutAnim();
  }

  @Override
  public void onAttachedToWindow()
  {
    this.attached = true;
    // Loading waits until the window exists, so the progress layout is shown first. It is skipped
    // for loadFlag 2, which onCreate already handled, and after recreation from saved state.
    if ((this.loadFlag != 2) && (this.savedState == null)) {
      PluginManagerFacade.getInstance(getApplicationContext())
        .setCurrentActivity(this);
      loadPluginFromManager();
    }
    super.onAttachedToWindow();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    this.componentName = getIntent().getStringExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME");
    this.pluginName = getIntent().getStringExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME");
    this.loadFlag = getIntent().getIntExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", 0);
    this.requestId = getIntent().getIntExtra(INTENT_ACTIVITY_REQUEST_ID, -1);
    this.isForResult = getIntent().getBooleanExtra("com.baidu.paysdk.core.plugins.PLUGIN_IS_FOR_RESULT", false);
    this.savedState = savedInstanceState;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Finishes without loading when there is no component name, or when recreated from saved state
    // for a caller that expects no result. super.onCreate is still called in both branches,
    // because the platform requires it before an activity finishes.
    if ((TextUtils.isEmpty(this.componentName)) || ((savedInstanceState != null) && (!this.isForResult)))
    {
      super.onCreate(savedInstanceState);
      finish();
    } else {
      super.onCreate(savedInstanceState);
      // After recreation for a result nothing is loaded or laid out; the activity only waits for
      // onActivityResult.
      if (savedInstanceState == null) {
        if (this.loadFlag == 2) {
          loadFakeComponent();
        } else {
          setContentView(ResUtils.layout(this, "wallet_base_pluginl_detail"));

          initActionBar("bd_wallet_plugin_title");
          bindViews();
        }
      }
    }
  }

  @Override
  public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    this.attached = false;
  }

  public void onDownLoadStart(String pluginName, boolean isForceUpdate) {
    // Callbacks carry a plugin name and ignore other plugins. A non-forced download shows only the
    // progress dialog with id 0; a forced one shows the detail layout and fills its header.
    if (this.pluginName.equalsIgnoreCase(pluginName))
      if (!isForceUpdate) {
        GlobalUtils.safeShowDialog(this, 0, "");
      } else {
        this.layout.setVisibility(View.VISIBLE);
        updateHeader();
      }
  }

  public void onDownloadFailure(String pluginName, boolean isForceUpdate)
  {
    // The manager state for the named plugin is reset even when it is not this activity's plugin;
    // only a matching name closes the dialog and the activity.
    PluginManagerFacade.getInstance(getApplicationContext()).resetPlugin(pluginName);
    if (this.pluginName.equalsIgnoreCase(pluginName)) {
      GlobalUtils.safeDismissDialog(this, 0);
      finishWithoutAnim();
    }
  }

  public void onDownloadOngoing(String pluginName, DownloadStatus progress, boolean isForceUpdate) {
    // Only forced downloads of this plugin are drawn, and only while attached. Example: 3145728 of
    // 10485760 bytes at 51200 bytes per second gives progress 30, 50.00KB/S and 3.00MB/10.00MB.
    if ((this.pluginName.equalsIgnoreCase(pluginName)) && (isForceUpdate))
    {
      String downloaded;
      String infoHtml;
      if (this.attached)
      {
        if (this.layout.getVisibility() != View.VISIBLE) {
          this.layout.setVisibility(View.VISIBLE);
        }
        long totalSize = progress.getTotalSize();
        // The percentage is skipped when the total is 0 or unknown, avoiding division by zero; the
        // total then shows as 0.00MB.
        if (totalSize > 0L) {
          // Multiplying by 100 before dividing keeps whole percent precision, and long arithmetic
          // avoids the int overflow that would start near 21 MB.
          this.progressBar.setProgress((int)(progress.getDownloadedSize() * 100L / totalSize));
        }
        try {
          this.downloadSpeed.setText(this.format.format(progress.getSpeed() / 1024.0F) + "KB/S");
          downloaded = "<font color='#3593dc'>" + this.format.format(progress.getDownloadedSize() / 1048576.0F) + "MB</font>";
          infoHtml = downloaded + "<font color='#555555'>/" + this.format.format((progress.getTotalSize() > 0L ? progress
            .getTotalSize() : 0L) / 1048576.0F) + "MB</font>";
          this.downloadInfo.setText(Html.fromHtml(infoHtml));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onLoadFailure(String pluginName, boolean isForceUpdate, boolean isShowInitView) {
    // The third argument arrives as isFromUpgrade from PluginEntry.loadWithListener; when it is
    // false the manager state is reset for any plugin name. A matching name closes both dialogs
    // and the activity.
    if (!isShowInitView) {
      PluginManagerFacade.getInstance(getApplicationContext()).resetPlugin(pluginName);
    }
    if (this.pluginName
      .equalsIgnoreCase(pluginName)) {
      if ((this.updateDialog != null) && (this.updateDialog.isShowing())) {
        this.updateDialog.dismiss();
      }
      GlobalUtils.safeDismissDialog(this, 0);
      finishWithoutAnim();
    }
  }

  @Override
  public void onLoadOngoing(String pluginName, boolean isShowInitView)
  {
    if (!this.pluginName.equalsIgnoreCase(pluginName));
  }

  @Override
  public void onLoadSuccess(String pluginName, boolean isForceUpdate, boolean isShowInitView) {
    // PluginEntry passes isLaunchCheckout and isFromUpgrade as the second and third arguments.
    // Dialogs close for any plugin.
    if ((this.updateDialog != null) && (this.updateDialog.isShowing())) {
      this.updateDialog.dismiss();
    }
    GlobalUtils.safeDismissDialog(this, 0);
    // For this plugin while attached, isShowInitView true fetches and starts the component; false
    // resets the manager and starts the component only when isForceUpdate is set. A detached
    // activity or another plugin only resets the manager state.
    if ((this.attached) && (this.pluginName != null) && (this.pluginName.equalsIgnoreCase(pluginName))) {
      if (!isShowInitView) {
        PluginManagerFacade.getInstance(getApplicationContext()).resetPlugin(pluginName);
        if (isForceUpdate)
          reloadPlugin();
      }
      else {
        reloadPlugin();
      }
    }
    else PluginManagerFacade.getInstance(getApplicationContext()).resetPlugin(pluginName);
  }

  public void showDialog(View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean showHomeButton)
  {
    // Like createDialog, it hands the work to the main thread so load or download callbacks can
    // call it.
    new Handler(Looper.getMainLooper()).post(new ShowUpdateDialogRunnable(this, positiveListener, 
      showHomeButton, negativeListener));
  }

  public void showFailDialogStyle(View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean showHomeButton)
  {
    new Handler(Looper.getMainLooper()).post(new ShowRetryDialogRunnable(this, positiveListener, 
      showHomeButton, negativeListener));
  }
}
