/*
 * Base activity that pads the content view on foldable devices depending on display rotation. It
 * runs the density step on the incoming context before attaching it. In onCreate it gets the
 * DisplayManager and registers a listener, and in onDestroy it unregisters it. Display changes and
 * configuration changes both lead to updatePadding, which does nothing on non-foldable devices.
 */
package com.vivo.healthwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vivo.healthwidget.utils.DensityUtils;
import com.vivo.healthwidget.utils.FoldScreenUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Only display changes matter; additions and removals are ignored, so padding is recomputed on
     * any change to any display.
     */
    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            updatePadding();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs on the incoming context before it is attached, so the activity's resources come
        // from the context as left by this call.
        FoldScreenUtils.fixDensity(newBase);
        super.attachBaseContext(newBase);

    }

    /**
     * Null until onCreate and set back to null by unregisterListener; both listener methods do
     * nothing while it is null.
     */
    private DisplayManager displayManager;

    public void registerListener() {
        if (displayManager != null) {
            // A Handler made here binds to the calling thread's looper, which is the main thread
            // when called from onCreate, so the callbacks can touch views.
            displayManager.registerDisplayListener(displayListener, new Handler());
        }
    }

    public void updatePadding() {
        if (!FoldScreenUtils.isFoldableDevice()) {
            return;
        }

        // The first child of android.R.id.content is the layout passed to setContentView; before
        // that it is null and nothing is changed.
        ViewGroup contentParent = getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        View view = contentParent.getChildAt(0);
        if (view != null) {
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.foldfullscreen_bg)));
            // ROTATION_90 gets a 30 dp left padding and ROTATION_270 a 30 dp right padding; every
            // other rotation clears the padding, so a side padding from an earlier rotation does
            // not remain.
            int rotation = FoldScreenUtils.getDisplayRotation(this);
            switch (rotation) {
                case Surface.ROTATION_90:
                    view.setPadding(DensityUtils.INSTANCE.dpToPx(this, 30), 0, 0, 0);
                    break;
                case Surface.ROTATION_270:
                    view.setPadding(0, 0, DensityUtils.INSTANCE.dpToPx(this, 30), 0);
                    break;
                default:
                    view.setPadding(0, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * Nulling both fields makes a second call a no-op; after this, registerListener also does
     * nothing until displayManager is set again.
     */
    public void unregisterListener() {
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
            displayManager = null;
            displayListener = null;
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Also recomputes padding for configuration changes the activity handles itself, where no
        // display callback may come.
        updatePadding();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
        registerListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListener();
    }
}
