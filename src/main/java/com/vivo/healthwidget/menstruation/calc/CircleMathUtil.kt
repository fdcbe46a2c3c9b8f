package com.vivo.healthwidget.menstruation.calc

import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.cos
import kotlin.math.sin

object CircleMathUtil {

    /**
     * 根据圆的中心点坐标，半径，角度，获取指定x坐标
     *
     * @param center 圆的中心点x坐标
     * @param radius 圆半径
     * @param angle  角度
     *
     * @return  点的 X坐标
     */
    fun getPointX(center: Float, radius: Float, angle: Double): Float {
        // Canvas y grows downward, so an angle of -90 gives a point above the center.
        return center + radius * cos(Math.toRadians(angle)).toFloat()
    }

    /**
     * 根据圆的中心点坐标，半径，角度，获取指定y坐标
     *
     * @param center 圆的中心点y坐标
     * @param radius 圆半径
     * @param angle  角度
     *
     * @return  点的 Y坐标
     */
    fun getPointY(center: Float, radius: Float, angle: Double): Float {
        // For example, center 50, radius 10 and angle -90 give y = 40, the top of the circle.
        return center + radius * sin(Math.toRadians(angle)).toFloat()
    }

    /**
     * 获取text的横向长度
     * @param string 需要测量的字符串
     * @param mPaint 画笔
     */
    fun getTextWidth(string: String, mPaint: Paint): Int {
        val rect = Rect()
        mPaint.getTextBounds(string, 0, string.length, rect)
        // This is the tight glyph box width, which can be narrower than Paint.measureText's
        // advance width.
        return rect.right - rect.left
    }

    /**
     * 根据天数转化成开始的角度
     * @param dayOfCurrent 需要转化的天数
     * @param dayOfAllCycle 计算的总天数
     */
    fun toStartAngle(dayOfCurrent: Float, dayOfAllCycle: Float): Float {
        // The -90 moves day 0 to twelve o'clock. For example, day 7 of 28 gives 7/28*360-90 = 0,
        // which is three o'clock. A zero total gives Infinity or NaN, not an exception.
        return dayOfCurrent / dayOfAllCycle * 360 - 90
    }

    /**
     * 根据天数转化成从开始的角度所持续的角度
     * @param dayOfCurrent 需要转化的天数
     * @param dayOfAllCycle 计算的总天数
     */
    fun toSweepAngle(dayOfCurrent: Float, dayOfAllCycle: Float): Float {
        // For example, 5 days of 28 gives about 64.29 degrees.
        return dayOfCurrent / dayOfAllCycle * 360
    }
}
