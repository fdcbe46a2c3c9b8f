/*
 * A bottom-anchored explanation screen opened from the privacy dialog's grant link. It uses the
 * same enter and exit animations as WidgetDialog, and a click on its single button closes it.
 */
package com.vivo.healthwidget.utils;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.healthwidget.R;

public class WidgetExplainDialog extends AppCompatActivity implements View.OnClickListener {
    private TextView okButton;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.widget_dialog_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.widget_dialog_enter, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_explain_dialog);
        initViews();
    }

    private void initViews() {
        // The view with id cancel serves as the acknowledge button and is the only view given a
        // listener.
        okButton = findViewById(R.id.cancel);
        okButton.setOnClickListener(this);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
