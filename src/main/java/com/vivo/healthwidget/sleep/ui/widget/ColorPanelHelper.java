/*
 * Holds one process-wide palette for the sleep widget views: setColors stores a simple-mode flag
 * and four colors, and each getter then returns one of those four colors in simple mode, or a
 * fixed built-in color otherwise. Callers such as the result view read the getters when they apply
 * colors, so setColors must run first for the supplied colors to take effect; until then the
 * fields are 0 and simple mode is off.
 */
package com.vivo.healthwidget.sleep.ui.widget;

import android.graphics.Color;

import com.vivo.healthwidget.utils.HealthLog;

public class ColorPanelHelper {
	private int backColor;
	private int foreColor;
	private int mainColor;
	private int additionColor;
	/**
	 * When false, every getter ignores the four stored colors and returns its built-in value.
	 */
	private boolean simpleMode;

	private ColorPanelHelper() {
	}

	/**
	 * The nested holder class is loaded only on the first getInstance call, so the single instance
	 * is created lazily, and the JVM's class initialisation makes that creation happen once.
	 */
	private static class InstanceHolder {
		public static final ColorPanelHelper INSTANCE = new ColorPanelHelper();
	}

	public static ColorPanelHelper getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 设置颜色
	 *
	 * @param simpleModeFlag 是否使用简易模式的颜色
	 * @param backColor      背景色
	 * @param foreColor      前景色
	 * @param mainColor      主色
	 * @param additionColor  副色
	 */
	public void setColors(boolean simpleModeFlag, int backColor, int foreColor, int mainColor, int additionColor) {
		// Each call replaces all five values at once; views already colored keep the old colors
		// until they read the getters again.
		this.simpleMode = simpleModeFlag;
		this.backColor = backColor;
		this.foreColor = foreColor;
		this.mainColor = mainColor;
		this.additionColor = additionColor;
		HealthLog.logError("SleepColorPanelHelper", "mSimpleModeFlag: " + this.simpleMode + ", mBackColor: "
				+ backColor + ", mForeColor: " + foreColor + ", mMainColor: " + mainColor + ", mAdditionColor: " + additionColor);
	}

	/**
	 * 灰色
	 */
	public int getGrayColor() {
		// In simple mode the getters share the four inputs: the main color backs the gray, border,
		// cornflower, teal, main and deep blue colors; the addition color backs the panel
		// background, sky blue, light gray and link colors; the back color backs the back, light
		// blue and background colors; the fore color backs all the rest.
		if (this.simpleMode) {
			return this.mainColor;
		}
		return Color.parseColor("#FFCCCCCC");
	}

	/**
	 * 背景颜色
	 */
	public int getPanelBackgroundColor() {
		if (this.simpleMode) {
			return this.additionColor;
		}
		return Color.parseColor("#FFF1F1F5");
	}

	/**
	 * 边线颜色
	 */
	public int getBorderColor() {
		if (this.simpleMode) {
			return this.mainColor;
		}
		return Color.parseColor("#FFC9CAD3");
	}

	/**
	 * 文字颜色
	 */
	public int getTextColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}
		return Color.parseColor("#FF343434");
	}

	/**
	 * Outside simple mode this, getPrimaryColor and getHighlightColor return the same constant,
	 * and getTextColor, getTitleColor and getSubtitleColor share another, so each getter must be
	 * edited on its own.
	 */
	public int getAccentColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}
		return Color.parseColor("#FF6B6BE1");
	}

	/**
	 * 背景色
	 */
	public int getBackColor() {
		if (this.simpleMode) {
			return this.backColor;
		}
		return Color.WHITE;
	}

	public int getPinkColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}
		return Color.parseColor("#FFE94C7B");
	}

	public int getLightBlueColor() {
		if (this.simpleMode) {
			return this.backColor;
		}
		return Color.parseColor("#FFDBDFF3");
	}

	public int getBlueColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}

		return Color.parseColor("#FF5959E5");
	}

	public int getSkyBlueColor() {
		if (this.simpleMode) {
			return this.additionColor;
		}

		return Color.parseColor("#FF8BD6F1");
	}

	public int getCornflowerColor() {
		if (this.simpleMode) {
			return this.mainColor;
		}

		return Color.parseColor("#FF80A1FE");
	}

	public int getTealColor() {
		if (this.simpleMode) {
			return this.mainColor;
		}

		return Color.parseColor("#FF47CCCC");
	}

	public int getLightGrayColor() {
		if (this.simpleMode) {
			return this.additionColor;
		}

		return Color.parseColor("#FFE6E6E6");
	}

	public int getMainColor() {
		if (this.simpleMode) {
			return this.mainColor;
		}

		return Color.WHITE;
	}

	public int getDarkTextColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}
		return Color.parseColor("#FF333333");
	}

	public int getBackgroundColor() {
		if (this.simpleMode) {
			return this.backColor;
		}
		return Color.WHITE;
	}

	public int getLinkColor() {
		if (this.simpleMode) {
			return this.additionColor;
		}
		return Color.parseColor("#FF6F88FC");
	}

	public int getDeepBlueColor() {
		if (this.simpleMode) {
			return this.mainColor;
		}

		return Color.parseColor("#FF3D3D9F");
	}

	/**
	 * 主题色
	 */
	public int getPrimaryColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}
		return Color.parseColor("#FF6B6BE1");
	}

	/**
	 * 标题字体颜色
	 */
	public int getTitleColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}
		return Color.parseColor("#FF343434");
	}

	public int getHighlightColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}
		return Color.parseColor("#FF6B6BE1");
	}

	/**
	 * 二级标题字体颜色
	 */
	public int getSubtitleColor() {
		if (this.simpleMode) {
			return this.foreColor;
		}
		return Color.parseColor("#FF343434");
	}

}
