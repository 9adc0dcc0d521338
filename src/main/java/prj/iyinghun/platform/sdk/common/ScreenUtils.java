package prj.iyinghun.platform.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

public class ScreenUtils {
	
	/**
	 * Q: Why do I get width and height as zero for a view at Activity's 
	 * onCreate? (Or my layout params are not working.)
	 * A: When onCreate method of your Activity is called, the contents of your 
	 * XML file are not yet drawn. And all these DIPs, whatever you are 
	 * specifying in XML are converted to pixels only as part of the rendering of view.
	 */
	
	public static int getScreenWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			return wm.getDefaultDisplay().getWidth();
        }
		return 0;
	}
	public static int getScreenHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			return wm.getDefaultDisplay().getHeight();
        }
		return 0;
	}
	public static String getScreen(Context context){
		// The larger side always comes first, so the result is the same in either orientation, for
		// example 1920x1080.
		return Math.max(getScreenWidth(context), getScreenHeight(context))+"x"+
			   Math.min(getScreenWidth(context), getScreenHeight(context));
	}
    /**
     * Only works when the context is an Activity. Other contexts fail with a cast exception.
     */
    public static int getStatusBarHeight(Context context) {
        Rect rect = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        // Values below 0 or above 150 px are treated as unreliable and reported as 0, as happens
        // before layout or in fullscreen.
        return rect.top < 0 || rect.top > 150 ? 0 : statusBarHeight;
    }

    /**
	 * 获取指定角度的图片
	 * @param context 上下文
	 * @param drawableId 图片的ID
	 * @param bp 要旋转的图片,为null时使用drawableId加载
	 * @param degress 旋转的角度
	 * @return 转换后的Drawable
	 */
	public static Drawable getRotationImage(Context context, int drawableId, Bitmap bp, int degress){
		Resources rs = context.getResources();
		// A passed bitmap takes precedence, and drawableId is then ignored.
		Bitmap bmp = bp == null ? BitmapFactory.decodeResource(rs, drawableId) : bp;
		Matrix matrix = new Matrix();
		matrix.postRotate(degress);
		// A non-right-angle rotation enlarges the result's bounds to fit the rotated image. The
		// filter flag smooths it.
		Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		BitmapDrawable drawable = new BitmapDrawable(rotatedBmp);
		return drawable;
	}
    
}
