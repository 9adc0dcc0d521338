/*
 * A WebView subclass that sets itself up in its constructor: JavaScript on, script-opened windows
 * allowed, app cache and cookies on, a JavaInterface exposed to page scripts, and its own view and
 * chrome clients installed. The JavaInterface is static, so the quit and web-pay listeners set
 * through the static setters reach every instance, while setBuyCallback hands one page loader to
 * both clients of a single instance.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltano.sdk.union.ui.iapi.IPageLoader;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "AddJavascriptInterface" })
public final class SdkWebView extends WebView
{
  private Context context;
  // One object for all instances, so listeners set on it through the static setters apply to every
  // view.
  private static JavaInterface jsInterface = new JavaInterface();
  private SdkWebViewClient webViewClient = new SdkWebViewClient();
  private SdkWebChromeClient webChromeClient = new SdkWebChromeClient();
  private WebSettings settings;
  
  public SdkWebView(Context context)
  {
    super(context);
    this.context = context;
    settings = getSettings();
    
    settings.setJavaScriptEnabled(true);
    
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    
    settings.setAppCacheEnabled(true);
    

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    


    // Page scripts reach the interface object as window.android.
    addJavascriptInterface(jsInterface, "android");
    setWebViewClient(webViewClient);
    setWebChromeClient(webChromeClient);
    



    // Allow remote WebView debugging only for debuggable builds
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      ApplicationInfo appInfo = this.context.getApplicationInfo();
      
      // Masking the debuggable flag against the manifest flags leaves a nonzero value only for
      // debuggable builds; the call it guards is process-wide and turns on remote debugging for
      // every WebView in the app.
      int debuggable = ApplicationInfo.FLAG_DEBUGGABLE;
      debuggable &= appInfo.flags;
      
      if (debuggable != 0) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    }
  }
  
  private void applySettings()
  {
    // Repeats the constructor's setup against the current settings object.
    settings = getSettings();
    
    settings.setJavaScriptEnabled(true);
    
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    
    settings.setAppCacheEnabled(true);
    

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    


    addJavascriptInterface(jsInterface, "android");
    setWebViewClient(webViewClient);
    setWebChromeClient(webChromeClient);
    



    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      ApplicationInfo appInfo = context.getApplicationInfo();
      
      int debuggable = ApplicationInfo.FLAG_DEBUGGABLE;
      debuggable &= appInfo.flags;
      
      if (debuggable != 0) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    }
  }
  
  public static void setQuitListener(BuyJSInterface.QuitListener quitListener)
  {
    jsInterface.setQuitInterface(quitListener);
  }
  
  private static JavaInterface getJsInterface() {
    return jsInterface;
  }
  
  public static void setWebPayListener(JavaInterface.WebPayListener webPayListener) {
    jsInterface.setWebPayInterface(webPayListener);
  }
  
  // Passes one loader to both clients of this view, so they share it; other instances are
  // unaffected.
  public final void setBuyCallback(IPageLoader loader)
  {
    webViewClient.setBuyCallback(loader);
    webChromeClient.setBuyCallback(loader);
  }
}
