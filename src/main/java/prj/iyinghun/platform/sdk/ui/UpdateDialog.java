/*
 * Shows an update prompt, built as this LinearLayout inside a reused AlertDialog, and then drives
 * downloading and installing an APK. showDialog stores type, content, url and callback, rebuilds
 * the views and shows the dialog. The confirm button leads to downloadApk, and the cancel button
 * either quits or reports back, depending on type. For a URL naming an .apk file, downloadApk
 * passes a DownloadHandler to FileDownloader; the handler updates the shared progressDialog and,
 * on completion, starts the system installer. Other URLs open in a browser. Failures end in
 * showDownloadPrompt, which offers the browser as a fallback.
 */
package prj.iyinghun.platform.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import com.jaltano.sdk.union.ui.res.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.network.FileDownloader;

public final class UpdateDialog extends LinearLayout {

	Context context;
	/**
	 * Read directly by CancelClickListener and by the download handler, so showDialog stores it
	 * before any button exists. It receives Constants.Server.ENTER_GAME with a null second
	 * argument.
	 */
	ICallback callback;
	/**
	 * Set only on the .apk branch of downloadApk. The handler and deleteApkFile rebuild the full
	 * path as saveDir + "/" + fileName, which is the same path given to FileDownloader.
	 */
	String fileName;//文件名
    /**
     * Each downloadApk call resets this to the storage root before adding the download subfolder,
     * so repeated clicks produce the same directory.
     */
    String saveDir;//保存文件目录
	/**
	 * Value 1 makes cancel quit the app and keeps the dialog open after a finished download. Any
	 * other value lets the caller continue through callback.
	 */
	int type;
	String url;
	private String content;
	private AlertDialog dialog;
	private LinearLayout root;
    /**
     * Static so that the static dismissProgress can reach it. It is one instance shared by all
     * UpdateDialog objects, and each download replaces it.
     */
    static ProgressDialog progressDialog;//下载进度

	// 屏蔽返回键
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		// Consumes back-key events whose repeat count is 0, which covers a normal press and
		// release, so back cannot dismiss the dialog. Auto-repeated events from a held key are
		// returned as unhandled.
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getRepeatCount() == 0) {
					return true;
				}
			}
			return false;
		}

		
	};
	
	/**
	 * root is this view itself, so showDialog fills this layout and installs it as the dialog's
	 * content.
	 */
	public UpdateDialog(Context context) {
		super(context);
		this.context = context;
		root = this;
	}

	/**
	 * 初始化数据
	 */
	private void init(int type, String content , String url)
	{
		this.type = type;
		this.url = url;
		this.content = content;
	}
	
	private void buildViews()
	{
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(dp2px(context, 350), dp2px(context, 50));
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(dp2px(context, 290), dp2px(context, 150));
		llp1.bottomMargin = dp2px(context, 10);
		llp2.bottomMargin = dp2px(context, 10);
		
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setLayoutParams(llp1);
		TextView titleTxt = new TextView(context);
		titleTxt.setTextColor(Color.parseColor("#333333"));
	    titleTxt.setText("");
	    titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
	    topLayout.setGravity(Gravity.CENTER);
	    topLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
	    topLayout.addView(titleTxt);
	    
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(llp2);
		TextView contentTxt = new TextView(context);
		contentTxt.setHeight(dp2px(context, 250));
		contentTxt.setTextColor(Color.parseColor("#666666"));
		
	    
	    if(TextUtils.isEmpty(content))
	    	content = "当前有新版本需要更新，请前往进行下载更新。";
	    contentTxt.setText(Html.fromHtml(content));
	    contentTxt.setTextIsSelectable(true);
	    contentTxt.setTextColor(Color.BLACK);
	    contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
	    contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
		contentLayout.addView(contentTxt);
		
		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(dp2px(context, 300), dp2px(context, 40));
		llp3.bottomMargin = dp2px(context, 10);
		
		LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		params02.weight = 1.0f;
		Button confirmBtn = new Button(context);
		confirmBtn.setText("");
		confirmBtn.setTextColor(Color.WHITE);
		confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		confirmBtn.setBackgroundResource(UIManager.getDrawable(context, "iyh_button_blue"));
		params02.rightMargin = dp2px(context, 5);
		confirmBtn.setLayoutParams(params02);
		
		LinearLayout.LayoutParams llp04 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		llp04.weight = 1.0f;
		Button cancelBtn = new Button(context);
		if(type == 1)
			cancelBtn.setText("");
		else 
			cancelBtn.setText("");
		cancelBtn.setTextColor(Color.BLACK);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		cancelBtn.setBackgroundResource(UIManager.getDrawable(context, "iyh_button_gray"));
		llp04.leftMargin = dp2px(context, 5);
		cancelBtn.setLayoutParams(llp04);
		
		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setWeightSum(2);
		btnLayout.setLayoutParams(llp3);
		btnLayout.addView(confirmBtn);
		btnLayout.addView(cancelBtn);
		
		LinearLayout.LayoutParams llp_pw = new LinearLayout.LayoutParams(dp2px(context, 350), dp2px(context, 300));
		root.setLayoutParams(llp_pw);
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(topLayout);
		root.addView(contentLayout);
		root.addView(btnLayout);
		root.setBackgroundColor(Color.parseColor("#FFFFFF"));
		//--事件
		confirmBtn.setOnClickListener( new ConfirmClickListener(this));
		cancelBtn.setOnClickListener(new CancelClickListener(this));
	}
	
	/**
	 * 显示更新对话框
	 * @param callback 结果回调
	 */
	@SuppressLint("NewApi")
	public void showDialog(int type , String content, String url , ICallback callback)
	{
		// Stored first because the cancel label, both click listeners and downloadApk read these
		// fields later.
		this.callback = callback;
		this.type = type;
		this.url = url;
		this.content = content;

		// All sizes are dp converted by dp2px: a 350x50 title bar and a 290x150 content box, each
		// with a 10dp bottom margin.
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(dp2px(context, 350), dp2px(context, 50));
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(dp2px(context, 290), dp2px(context, 150));
		llp1.bottomMargin = dp2px(context, 10);
		llp2.bottomMargin = dp2px(context, 10);
		
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setLayoutParams(llp1);
		TextView titleTxt = new TextView(context);
		titleTxt.setTextColor(Color.parseColor("#333333"));
	    titleTxt.setText("版本更新");
	    titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
	    topLayout.setGravity(Gravity.CENTER);
	    topLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
	    topLayout.addView(titleTxt);
	    
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(llp2);
		TextView contentTxt = new TextView(context);
		contentTxt.setHeight(dp2px(context, 250));
		contentTxt.setTextColor(Color.parseColor("#666666"));
		
	    // TextUtils.isEmpty treats null and "" alike, so either one falls back to the built-in
	    // notice.
	    if(TextUtils.isEmpty(this.content))
	    	this.content = "当前有新版本需要更新，请前往进行下载更新。";
	    
	    // Content is parsed as HTML. LinkMovementMethod makes any links in it clickable, and
	    // setTextIsSelectable lets the user copy the text.
	    contentTxt.setText(Html.fromHtml(this.content));
	    contentTxt.setTextIsSelectable(true);
	    contentTxt.setTextColor(Color.BLACK);
	    contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
	    contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
		contentLayout.addView(contentTxt);
		
		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(dp2px(context, 300), dp2px(context, 40));
		llp3.bottomMargin = dp2px(context, 10);
		
		LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		// Both buttons have weight 1 in a row with weightSum 2, so each takes half of the 300dp
		// row, less the 5dp margins on their facing sides.
		params02.weight = 1.0f;
		Button confirmBtn = new Button(context);
		confirmBtn.setText("立即更新");
		confirmBtn.setTextColor(Color.WHITE);
		confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		confirmBtn.setBackgroundResource(UIManager.getDrawable(context, "iyh_button_blue"));
		params02.rightMargin = dp2px(context, 5);
		confirmBtn.setLayoutParams(params02);
		
		LinearLayout.LayoutParams llp04 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		llp04.weight = 1.0f;
		Button cancelBtn = new Button(context);
		// The label follows the same type test that CancelClickListener uses to choose between
		// quitting and reporting back.
		if(this.type == 1)
			cancelBtn.setText("退出游戏");
		else 
			cancelBtn.setText("取消");
		cancelBtn.setTextColor(Color.BLACK);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		cancelBtn.setBackgroundResource(UIManager.getDrawable(context, "iyh_button_gray"));
		llp04.leftMargin = dp2px(context, 5);
		cancelBtn.setLayoutParams(llp04);
		
		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setWeightSum(2);
		btnLayout.setLayoutParams(llp3);
		btnLayout.addView(confirmBtn);
		btnLayout.addView(cancelBtn);
		
		LinearLayout.LayoutParams llp_pw = new LinearLayout.LayoutParams(dp2px(context, 350), dp2px(context, 300));
		root.setLayoutParams(llp_pw);
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);
		// A repeated showDialog replaces the views of the earlier one instead of adding a second set.
		root.removeAllViews();
		root.addView(topLayout);
		root.addView(contentLayout);
		root.addView(btnLayout);
		root.setBackgroundColor(Color.parseColor("#FFFFFF"));
		//--事件
		confirmBtn.setOnClickListener( new ConfirmClickListener(this));
		cancelBtn.setOnClickListener(new CancelClickListener(this));
		
		
		// The AlertDialog is created only once. root stays its content view, so later calls only
		// need show() after root's children have been replaced.
		if(dialog == null)
		{
			 dialog = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
			 // Together with setCanceledOnTouchOutside(false), this keeps the dialog up until one
			 // of its buttons is pressed.
			 dialog.setOnKeyListener(keyListener);
			 dialog.setCanceledOnTouchOutside(false);
			 dialog.show();
			 // The window width is fixed at 350dp to match root, and the height wraps the content.
			 dialog.getWindow().setLayout(dp2px(context, 350), ViewGroup.LayoutParams.WRAP_CONTENT);
			 dialog.setContentView(root);
			// 允许弹出输入法
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		else
		{
	        dialog.show();
		}
	}
	
	/**
	 * 下载文件
	 * */

	void downloadApk() {

		//获取存储卡的路径
		saveDir = Environment.getExternalStorageDirectory() + "";
		// The storage directory is turned into a string by concatenation. This branch runs only
		// when that string is empty; it shows the browser prompt and a toast.
		if (TextUtils.isEmpty(saveDir)) {
			//无SD卡
			Log.d("Download Fail , SD Card Failed To Get");
			showDownloadPrompt();
			
			Toast.makeText(context, "存储卡不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no URL there is nothing to download or open, so it returns without offering the
		// browser.
		if (TextUtils.isEmpty(url)) {
			Log.d("Download Fail , Url is Null");
			Toast.makeText(context, "下载链接不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		//获取文件URL 地址截取最后一个斜杠"/"后面的文件名
		String splitCode = "/";
		String apkArrayName[] = url.split(splitCode);
		String apkName = apkArrayName[apkArrayName.length - 1];
		if(apkName.contains(".apk")){

            //保存文件  文件名
            this.fileName = Cryptography.md5(url) + ".apk";
			
			saveDir = saveDir + "/jaltano/download";
			
			//检查保存路径，若没有则新建文件夹
			File downloadDir = new File(saveDir);
			// mkdirs also creates any missing parent folders; its return value is not used.
			downloadDir.mkdirs();
			
			//显示下载的进度

            progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setTitle("正在下载");
            progressDialog.setMessage("请稍候…");
            // Determinate horizontal style, so the handler's progress values out of 100 fill the
            // bar. It is not cancelable, so it stays until dismissProgress runs on completion or
            // failure.
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The download then starts with a new DownloadHandler. Because downloadApk runs from a
            // button click on the main thread, the handler's messages are processed there too,
            // where touching dialogs is allowed.
            progressDialog.show();

			//开始下载
			FileDownloader.download(url, new DownloadHandler(), downloadDir.getAbsolutePath() + "/" + fileName);
		}else{
			//下载连接不是apk文件
			Log.d("Download Fail , Download FileName Does Not Contain .Apk");
			//打开浏览器下载
			openBrowser(this.url);
		}
	}

	/**
	 * 停止下载
	 */
	private static void stopDownload() {
		FileDownloader.cancel();
	}

	/**
	 * 删除正在下载的文件
	 * */
	private void deleteApkFile()
	{
		// Cancels the running transfer first, then targets the same saveDir + "/" + fileName path
		// that the download was writing.
		FileDownloader.cancel();
		
		File file = new File(saveDir + "/" + fileName);
		if(file.exists()) {
			Toast.makeText(context, "删除异常文件成功", Toast.LENGTH_SHORT).show();
			file.delete();
		}else {
			Toast.makeText(context, "删除失败 , 文件不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * FileDownloader reports through msg.what. 1000 carries an Integer percent in obj, 1001
	 * signals completion, and 1002 and 1003 carry a String message in obj. Each code has its own
	 * if, and every code except 1000 dismisses progressDialog.
	 */
	@SuppressLint("HandlerLeak")
	public final class DownloadHandler extends Handler {
		@Override
		@SuppressLint("")
		public void handleMessage(Message msg) {
			// 下载进度
			if (msg.what == 1000) {
                progressDialog.setMax(100);
                progressDialog.setProgress((Integer) msg.obj);
			}
			// 下载完成
			if (msg.what == 1001) {
                try{
                    Log.d("Download Success , ApkPath : " + saveDir + "/" + fileName);
                    //隐藏进度条
                    dismissProgress();

                    // The file is checked again before installing, so a completion message with no
                    // file at this path shows a toast instead of starting the installer.
                    File updateFile = new File(saveDir + "/" + fileName);
                    if(updateFile.exists())
                    {
                        Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                        // For type 1 the update dialog stays open behind the installer. Other
                        // types let the caller continue and close the dialog before installation
                        // starts.
                        if(type != 1) { //强制更新，不需要状态回调
                            callback.onFinished(Constants.Server.ENTER_GAME,null);
                            dismissDialog();
                        }
                        installApk(saveDir + "/" + fileName);
                    }else {
                        Toast.makeText(context, "打开安装包异常", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    // installApk catches its own exceptions, so this path mainly covers the
                    // callback and dialog steps. It falls back to the browser prompt.
                    Log.d("Download Success , Open Fail");
                    e.printStackTrace();
                    Toast.makeText(context, "打开安装包异常", Toast.LENGTH_SHORT).show();
                    showDownloadPrompt();
                }
			}
			// 下载异常，删除文件
			if (msg.what == 1003) {
                // Shows the String from obj as it is, removes the partial file, and then offers
                // the browser.
                Log.d("Download Fail , Download Exception");
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				
				deleteApkFile();
                //隐藏进度条
                dismissProgress();

                showDownloadPrompt();
			}
			// 下载失败
			if (msg.what == 1002) {
                // Unlike 1003, this path leaves the file in place; it only hides progress, shows
                // the message and offers the browser.
                Log.d("Download Fail");
                //隐藏进度条
                dismissProgress();
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				
				showDownloadPrompt();
			}

		}
	}

	/**
	 * 使用浏览器打开下载链接
	 * */
	private void openBrowser(String url)
	{

	    {
			// createChooser wraps the VIEW intent so the user picks which app opens the URL. Both
			// downloadApk and showDownloadPrompt pass the url field here.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));  //访问的地址
			{
				context.startActivity(Intent.createChooser(intent, "选择浏览器"));
			}
		}
	}
	
	/**
	 * 调用系统安装器安装
	 * @param apkPath 执行安装的文件路径
	 */
	private void installApk(String apkPath) {
		Log.i("开始执行安装: " + apkPath);
		try {
			File apkfile = new File(apkPath);

            // NEW_TASK is required when the context used to start the activity is not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //按目标版本选择安装方式
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) { //如果在7.0以上
                Log.w("Android版本大于 N(7.0) ，开始使用 fileProvider 进行安装");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared in the manifest, and that
                // provider's paths must cover the download folder. Otherwise getUriForFile throws,
                // and the catch below shows a toast.
                String authority = ChannelManager.getInstance().getApkPackageName() + ".fileprovider";
                Uri contentUri = FileProvider.getUriForFile(context, authority, apkfile);

                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Log.w("正常进行安装");

                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, "打开安装包失败", Toast.LENGTH_SHORT).show();
        }
	}

    /**
     * 隐藏更新进度条
     */
    public static void dismissProgress() {
        // Does nothing if no download has created the dialog yet, or if it is already hidden.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
	
	/**
	 * 打开下载提示框
	 * */
	final void showDownloadPrompt()
	{
        // A new prompt is built on each call. The positive button reads url at click time and
        // opens it in a browser; the negative one only closes the prompt and leaves the update
        // dialog as it was.
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("下载失败")
			.setMessage("请问是否去浏览器打开下载链接 , 进行下载")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Download Link : " + url);
					//打开浏览器下载
					openBrowser(url);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss() ;  
				}
			}).show();
	}
	
	/**
	 * 关闭对话框
	 */
	public final void dismissDialog()
	{
		// Does nothing before showDialog has created the dialog, or while it is hidden. The
		// AlertDialog object is kept, so showDialog can show it again.
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	
	private static int dp2px(Context context, float dipValue)
	{
		float density=context.getResources().getDisplayMetrics().density;//获取缩放因子
	    // Rounds to the nearest pixel by adding 0.5 before truncating. With density 2.0, 350dp
	    // gives 700.5, which becomes 700; with density 1.5, 15dp gives 23.0, which becomes 23.
	    return (int)(dipValue*density+0.5f);
	}
	
}
