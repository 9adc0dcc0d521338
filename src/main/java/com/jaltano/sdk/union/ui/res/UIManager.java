/*
 * Resolves resource names to ids at runtime with Resources.getIdentifier, one method per resource
 * type, each searching the package of the given Context; a name that is not found gives 0. It also
 * loads images from assets as Drawables and converts between dp and px using the display density.
 */
package com.jaltano.sdk.union.ui.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class UIManager {

	/**
	 * 获取资源id
	 *
	 * @param context
	 * @param name    资源名字
	 * @return 0说明无此id，找不到此类资源
	 */
	public static int getID(Context context, String name) {
		// getIdentifier searches by string and is slower than reading a generated R field, so a
		// result used repeatedly can be kept rather than looked up again.
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	public static int getAttr(Context context, String name) {
		return context.getResources().getIdentifier(name, "attr",
				context.getPackageName());
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getIdentifier(name, "color",
				context.getPackageName());
	}

	public static int getDimen(Context context, String name) {
		return context.getResources().getIdentifier(name, "dimen",
				context.getPackageName());
	}

	public static int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public static int getMenu(Context context, String name) {
		return context.getResources().getIdentifier(name, "menu",
				context.getPackageName());
	}

	public static int getString(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	public static int getStyle(Context context, String name) {
		return context.getResources().getIdentifier(name, "style",
				context.getPackageName());
	}

	/**
	 * 读取assets中的图片
	 *
	 * @param assetFile assets下的文件名
	 * @return null说明无此文件
	 */
	public static Drawable getDrawableImg(Context context, String assetFile) {
		try {
			// A missing asset throws IOException and returns null. An asset that exists but cannot
			// be decoded as an image also makes createFromStream return null.
			return Drawable.createFromStream(context.getAssets().open(assetFile), assetFile);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 7dp gives 10.5 +
		// 0.5 = 11.0, so the result is 11px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction. At density 1.5, 11px gives 7.33 + 0.5 = 7.83,
		// which the cast turns into 7dp.
		return (int) (pxValue / scale + 0.5f);
	}

}
