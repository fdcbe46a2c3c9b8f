/*
 * Marks the LinkSpan under the finger as pressed on every touch and redraws, then leaves the event
 * to TextView's normal handling, so clicks reach a span only through the movement method that is
 * set.
 */
package com.vivo.healthwidget.view.textview;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose LinkSpans take taps and show their pressed colour while touched.
 */
public class SpanTouchFixTextView extends TextView {

    public SpanTouchFixTextView(Context context) {
        super(context);
    }

    public SpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A ClickableSpan gets its onClick only through a LinkMovementMethod, so callers set it here
     * to make the spans clickable.
     */
    public void setMovementMethodDefault() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getText() instanceof Spanned) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            // Down and move press the span under the finger; up, cancel and any other action clear
            // every span.
            boolean down = event.getActionMasked() == MotionEvent.ACTION_DOWN
                    || event.getActionMasked() == MotionEvent.ACTION_MOVE;
            Spanned text = (Spanned) getText();
            for (LinkSpan span : text.getSpans(0, text.length(), LinkSpan.class)) {
                // The end is exclusive: for a span over 4..9, offset 9 is outside it.
                span.setPressed(down && offset >= text.getSpanStart(span) && offset < text.getSpanEnd(span));
            }
            // Redraws so updateDrawState runs again with the new pressed flags.
            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
