package com.vivo.healthwidget.sleep.service

import com.vivo.healthwidget.sleep.bean.AudioData
import com.vivo.healthwidget.sleep.utils.FileManager

/**
 * 睡眠服务实现类
 */
class AudioServiceStub(private val service: SleepDetectService) : AudioServiceAidl.Stub() {
    override fun getAudioDataList(parseList: List<AudioData>?): List<AudioData>? {
        return service.getAudioDataList(parseList)
    }

    override fun isSnoreExisted(uuid: String?): Boolean {
        // A null or blank uuid answers false without touching the file system.
        if (uuid.isNullOrBlank()) {
            return false
        }

        return FileManager.isSnoreExisted(uuid, service.appContext)
    }
}
