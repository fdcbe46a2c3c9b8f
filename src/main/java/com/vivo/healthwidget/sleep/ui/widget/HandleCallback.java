/*
 * Callback that hands an implementer one boolean handle flag.
 */
package com.vivo.healthwidget.sleep.ui.widget;

public interface HandleCallback {
	void setHandle(boolean handle);
}
