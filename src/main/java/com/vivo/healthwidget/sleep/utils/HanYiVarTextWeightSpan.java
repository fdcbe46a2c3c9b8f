package com.vivo.healthwidget.sleep.utils;

import android.text.style.TypefaceSpan;

import com.vivo.healthwidget.utils.HanYiVarFontUtils;

/**
 * A span that changes the font weight of text using the HanYi variable font
 */
public class HanYiVarTextWeightSpan extends TypefaceSpan {
	/**
	 * TypefaceSpan(Typeface) needs API level 28 or higher.
	 */
	public HanYiVarTextWeightSpan(int weight) {
		super(HanYiVarFontUtils.getTypeface(weight));
	}
}
