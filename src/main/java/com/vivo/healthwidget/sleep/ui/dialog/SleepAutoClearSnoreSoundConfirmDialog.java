/*
 * Shows a centered, untitled confirm dialog that the user can close only with its two buttons; a
 * click on either one reports to the optional listener and then dismisses the dialog.
 */
package com.vivo.healthwidget.sleep.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.vivo.healthwidget.R;

public class SleepAutoClearSnoreSoundConfirmDialog extends AppCompatDialog implements View.OnClickListener {


    public interface OnConfirmListener{
        void onConfirm();
        void onCancel();
    }
    private OnConfirmListener listener;

    public SleepAutoClearSnoreSoundConfirmDialog(Context context, OnConfirmListener listener) {
        super(context);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.sleep_clear_snore_sound_description);
        // With back press and outside touches both blocked, a user close always goes through
        // onConfirm or onCancel.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.listener = listener;
        bindButtons();
    }

    private void bindButtons(){
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm){
            if(this.listener != null ){
                this.listener.onConfirm();
            }
        }else  if (v.getId() == R.id.tv_cancel){
            if(this.listener != null ){
                this.listener.onCancel();
            }
        }
        // Runs for both buttons, and also when no listener is set.
        dismiss();
    }
}
