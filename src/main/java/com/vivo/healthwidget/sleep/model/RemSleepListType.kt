/*
 * Captures the generic List<TimeRegin?> type so Gson can decode REM list JSON.
 */
package com.vivo.healthwidget.sleep.model

import com.google.gson.reflect.TypeToken
import com.vivo.healthwidget.sleep.bean.TimeRegin

class RemSleepListType : TypeToken<List<TimeRegin?>?>()
