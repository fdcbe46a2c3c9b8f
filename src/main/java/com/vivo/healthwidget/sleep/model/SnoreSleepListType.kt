/*
 * Captures the generic List<SnoreTimeRegin?> type so Gson can decode snore list JSON.
 */
package com.vivo.healthwidget.sleep.model

import com.google.gson.reflect.TypeToken
import com.vivo.healthwidget.sleep.bean.SnoreTimeRegin

class SnoreSleepListType : TypeToken<List<SnoreTimeRegin?>?>()
