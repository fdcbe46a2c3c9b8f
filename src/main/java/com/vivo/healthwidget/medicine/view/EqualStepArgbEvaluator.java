/*
 * Serves as the TypeEvaluator for LineTextView's text color animations: evaluate unpacks both
 * colors into channels, derives one step size shared by all of them, and lets interpolate move and
 * clamp each channel that differs.
 */
package com.vivo.healthwidget.medicine.view;

import android.animation.TypeEvaluator;
import android.graphics.Color;

// Moves every ARGB channel towards the end color by the summed channel distance, clamped at the target.
public class EqualStepArgbEvaluator implements TypeEvaluator<Integer> {
    /**
     * Scratch values rewritten on every evaluate call; they carry nothing from one frame to the
     * next.
     */
    private int alpha;
    private int blue;
    private int green;
    private int red;

    @Override
    public Integer evaluate(float f, Integer startValue, Integer endValue) {
        int startAlpha = (startValue.intValue() >> 24) & 255;
        int startRed = (startValue.intValue() >> 16) & 255;
        int startGreen = (startValue.intValue() >> 8) & 255;
        int startBlue = startValue.intValue() & 255;
        int endAlpha = (endValue.intValue() >> 24) & 255;
        int endRed = (endValue.intValue() >> 16) & 255;
        int endGreen = (endValue.intValue() >> 8) & 255;
        int endBlue = endValue.intValue() & 255;
        this.alpha = startAlpha;
        this.red = startRed;
        this.green = startGreen;
        this.blue = startBlue;
        // Example: (255,0,0,0) to (255,10,5,20) gives distance 35; at f=0.2 every channel moves 7,
        // so red is 7, green clamps at 5 and blue is 7. At f=1 every channel has reached its end,
        // since no single gap exceeds the sum.
        int totalDistance = Math.abs(startAlpha - endAlpha) + Math.abs(startRed - endRed) + Math.abs(startGreen - endGreen) + Math.abs(startBlue - endBlue);
        if (this.alpha != endAlpha) {
            this.alpha = interpolate(startAlpha, endAlpha, totalDistance, 0, f);
        }
        if (this.red != endRed) {
            this.red = interpolate(startRed, endRed, totalDistance, 0, f);
        }
        if (this.green != endGreen) {
            this.green = interpolate(startGreen, endGreen, totalDistance, 0, f);
        }
        if (this.blue != endBlue) {
            this.blue = interpolate(startBlue, endBlue, totalDistance, 0, f);
        }
        return Integer.valueOf(Color.argb(this.alpha, this.red, this.green, this.blue));
    }

    /**
     * The float result is truncated by the int cast and then clamped so it never passes end;
     * offset is 0 in every call here.
     */
    private int interpolate(int start, int end, int distance, int offset, float f) {
        if (start > end) {
            int value = (int) (((float) start) - ((((float) distance) * f) - ((float) offset)));
            return value < end ? end : value;
        }
        int value = (int) (((float) start) + ((((float) distance) * f) - ((float) offset)));
        return value > end ? end : value;
    }
}
