package com.vivo.healthwidget.sleep.service

import com.vivo.healthwidget.sleep.bean.AudioData
import com.vivo.healthwidget.sleep.utils.FileManager

/**
 * 睡眠服务实现类
 */
class AudioServiceStub(private val service: SleepDetectService) : AudioServiceAidl.Stub() {
    override fun getAudioDataList(configCloud: List<AudioData>?): List<AudioData>? {
        return service.getAudioDataList(configCloud)
    }

    override fun isSnoreExisted(filePath: String?): Boolean {
        // A null or blank path answers false without touching the file system.
        if (filePath.isNullOrBlank()) {
            return false
        }

        return FileManager.isSnoreExisted(filePath, service.appContext)
    }
}
