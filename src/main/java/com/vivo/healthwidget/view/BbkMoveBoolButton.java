package com.vivo.healthwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The sliding on/off switch of the settings rows. A tap or setChecked flips it and, when the state
 * changes, tells the listener.
 */
public class BbkMoveBoolButton extends Switch {

    public interface CheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton button, boolean checked);
    }

    public BbkMoveBoolButton(Context context) {
        super(context);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBBKCheckedChangeListener(CheckedChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null
                : (button, checked) -> listener.onCheckedChanged(this, checked));
    }
}
