/*
 * A contract for a host of widget content: it exposes its content view, context and an extras
 * Bundle, and it can be closed.
 */
package com.vivo.healthwidget.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface WidgetContainer {
    void close();

    View getContentView();

    Context getContext();

    Bundle getExtras();
}
