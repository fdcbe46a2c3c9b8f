/*
 * A function object that builds a new SleepBeanModel on each call, with one shared instance.
 */
package com.vivo.healthwidget.sleep.service

import com.vivo.healthwidget.sleep.model.SleepBeanModel

internal class ModelSupplier : () -> SleepBeanModel {
    companion object {
        val instance = ModelSupplier()
    }
    override fun invoke(): SleepBeanModel {
        return SleepBeanModel()
    }
}
