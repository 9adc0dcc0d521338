/*
 * Downloads one file at a time with resume support and reports progress and outcome as Messages to
 * a caller's Handler. download cancels any current request, stores the listener and target path in
 * static fields and builds an appending file handler. requestResumable then requests only the
 * bytes past the file's current length. The callbacks read the shared handler and resumeOffset
 * fields, so after cancel they send nothing until download sets a new listener.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 下载工具
 *
 */
public final class FileDownloader {

	private static RequestHandle currentRequest;
	private static Handler handler;
	private static String downloadPath;

	/**
	 * MSG_PROGRESS puts the percent in obj, bytes so far in arg1 and total in arg2; MSG_FAILED and
	 * MSG_ERROR put text in obj.
	 */
	private static int MSG_PROGRESS = 1000;
	private static int MSG_DONE = 1001;
	private static int MSG_FAILED = 1002;
	private static int MSG_ERROR = 1003;

	private static AsyncHttpClient httpClient = new AsyncHttpClient(false, 80,
			443);
	private static long resumeOffset = 0;

	/**
	 * 下载文件
	 * 
	 * @param url 要下载的链接
	 * @param listener  下载监听
	 * @param outputPath 要存放到的文件路径
	 */
	public static void download(String url, Handler listener, String outputPath) {
		// cancel nulls the handler field, so it must run before the new listener is stored.
		cancel();
		handler = listener;
		downloadPath = outputPath;

		// The true flag makes the handler append, so resumed bytes land after the existing
		// content.
		FileAsyncHttpResponseHandler fileHandler = new FileAsyncHttpResponseHandler(
				new File(outputPath), true) {

			@Override
			public void onPreProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
				Log.d("onPreProcessResponse");
				// 416 means the range starts at or past the end of the file, which counts as
				// already complete: the listener gets progress 100, then done.
				if (response.getStatusLine().getStatusCode() == 416) {
					if (handler != null) {
						Message msgProgress = new Message();
						msgProgress.what = MSG_PROGRESS;
						msgProgress.arg1 = 100;
						msgProgress.obj = 100;
						handler.sendMessage(msgProgress);

						Message msg = new Message();
						msg.what = MSG_DONE;
						handler.sendMessage(msg);
					}
					FileDownloader.cancel();
				} else if (response.getStatusLine().getStatusCode() == 403) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = MSG_FAILED;
						msg.obj = "Forbidden";
						handler.sendMessage(msg);
					}
					FileDownloader.cancel();
				} else if (response.getStatusLine().getStatusCode() == 200) {
					// The server sent the whole file instead of the range, so the file starts over
					// rather than getting it appended.
					resumeOffset = 0;
					deleteTargetFile();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Log.d("onSuccess");
				// show a tip when error occur.
				if (statusCode == 206 || statusCode == 200) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = MSG_DONE;
						handler.sendMessage(msg);
					}
				} else {
					if (handler != null) {
						Message msg = new Message();
						msg.what = MSG_ERROR;
						msg.obj = "文件下载异常, 请重新下载";
						handler.sendMessage(msg);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				Log.d("onFailure: " + throwable.toString());
				if (handler != null) {
					Message msg = new Message();
					msg.what = MSG_FAILED;
					msg.obj = throwable.toString();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Resumed bytes are counted: with 400 bytes on disk and 100 of a 600-byte
				// remainder written, (400+100)/(400+600)*100 gives 50; a total of 0 or less gives
				// -1.
				double progress = (int) ((totalSize > 0) ? (double) (resumeOffset
						+ bytesWritten) / (resumeOffset + totalSize) * 100.0
						: -1.0);
				Log.d("下载进度 : " + (resumeOffset + bytesWritten) / 1000
						+ " KB , " + (resumeOffset + bytesWritten) / 1000 / 1000
						+ " M");
				Log.d("下载进度 : " + progress + "% , 总大小 : "
						+ (resumeOffset + totalSize));
				if (handler != null) {
					Message msg = new Message();
					msg.what = MSG_PROGRESS;
					msg.obj = (int) progress;
					msg.arg1 = (int) (resumeOffset + bytesWritten);
					msg.arg2 = (int) (resumeOffset + totalSize);
					handler.sendMessage(msg);
				}
			}
		};

		requestResumable(url, fileHandler);
	}

	/**
	 * 支持断点下载
	 * 
	 * @param url
	 * @param fileHandler
	 */
	private static void requestResumable(String url,
			AsyncHttpResponseHandler fileHandler) {
		File destination = new File(downloadPath);
		resumeOffset = 0;
		if (destination.exists()) {
			resumeOffset = destination.length();
		}
		// A 1024-byte partial file sends "bytes=1024-"; with no file it asks for "bytes=0-". The
		// header goes on the shared client, not on one request.
		httpClient.addHeader("Range", "bytes=" + resumeOffset + "-");
		currentRequest = httpClient.get(url, fileHandler);
	}

	public static void cancel() {
		if (currentRequest != null) {
			currentRequest.cancel(true);
			currentRequest = null;
		}
		if (handler != null) {
			handler = null;
		}
	}

}
