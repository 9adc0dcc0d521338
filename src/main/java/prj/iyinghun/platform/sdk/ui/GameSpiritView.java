package prj.iyinghun.platform.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * Game spirit (gift) page: a full-screen dialog with a close bar over a WebView on the URL the
 * platform init returned. Back closes it as well.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class GameSpiritView extends Dialog {

    private Activity activity;
    private WebView webView;

    public GameSpiritView(Activity activity) {
        // A full-screen light theme without an action bar lets the page cover the activity.
        super(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        this.activity = activity;
    }

    public void showDialog() {
        String url = ChannelManager.getInstance().getGameSpiritUrl();
        Log.i("GameSpiritView, load url: " + url);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout topLayout = new LinearLayout(activity);
        // This puts the close button at the trailing edge of the bar.
        topLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        Button closeButton = new Button(activity);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        topLayout.addView(closeButton);
        root.addView(topLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 makes the WebView take all the height left under the close bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        setContentView(root);
        // showDialog builds a new WebView on each call, so destroying this one on dismiss does not
        // block a later showDialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView.destroy();
            }
        });
        webView.loadUrl(url);
        show();
    }
}
