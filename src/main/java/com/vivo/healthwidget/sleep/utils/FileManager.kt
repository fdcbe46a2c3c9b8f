/*
 * Deletes single files and directory trees, measures the size of directories and the free space on
 * the data partition, and prunes a folder back under a size cap. deletePath chooses between
 * single-file deletion and recursive deletion. enforceSizeLimit ranks the folder's direct children
 * by modification time, then alternates getDirectorySize and deletePath until the total fits. The
 * object holds no mutable state.
 */
package com.vivo.healthwidget.sleep.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.vivo.healthwidget.utils.HealthLog
import java.io.File
import java.util.PriorityQueue

object FileManager {
    /**
     * Threshold used by isMemoryAvailable: 200 × 1024 × 1024 = 209,715,200 bytes.
     */
    private const val MIN_AVAILABLE_STORAGE = 200L * 1024 * 1024 // 200MB
    private const val TAG = "FileManager"

    /**
     * 删除单个文件
     * @param filePath 文件的绝对路径
     * @return 是否删除成功
     */
    fun deleteFile(filePath: String): Boolean {
        HealthLog.logDebug(TAG, "deleteFile $filePath")
        val file = File(filePath)
        // A missing path or a directory returns false, so directories must go through
        // deleteDirectory or deletePath.
        if (!file.exists() || !file.isFile) {
            return false
        }
        return file.delete()
    }

    fun deleteFile(file: File): Boolean {
        HealthLog.logDebug(TAG, "deleteFile $file")
        return if (file.exists() && file.isFile) {
            file.delete()
        } else {
            false
        }
    }

    /**
     * 删除目录及其子文件
     * @param filePath 文件的绝对路径
     * @return 是否删除成功
     */
    fun deleteDirectory(filePath: String): Boolean {
        HealthLog.logDebug(TAG, "deleteDirectory $filePath")

        // 统一路径分隔符
        val actualPath = if (!filePath.endsWith(File.separator)) {
            filePath + File.separator
        } else {
            filePath
        }

        val dirFile = File(actualPath)

        // 先检查是否存在并作为目录
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return false
        }

        var success = true

        // 获取子文件/文件夹列表
        val files = dirFile.listFiles()

        // Works depth-first: each subdirectory is emptied by a recursive call before this
        // directory is deleted, because File.delete only removes empty directories.
        files.forEach { file ->
            success = if (file.isFile) {
                deleteFile(file)
            } else {
                deleteDirectory(file.absolutePath)
            }

            // 如果任一删除失败，停止整个删除过程
            if (!success) {
                // The first failure aborts at once, and entries already removed stay deleted, so
                // the tree is left partly cleared.
                return false
            }
        }

        // 最后删除空目录
        return if (!success) {
            false
        } else {
            dirFile.delete()
        }
    }

    /**
     * 智能删除文件或目录
     * @param filePath 文件的绝对路径
     * @return 是否删除成功
     */
    fun deletePath(filePath: String): Boolean {
        val file = File(filePath)
        return when {
            !file.exists() -> false
            file.isFile -> deleteFile(filePath)
            else -> deleteDirectory(filePath)
        }
    }

    /**
     * 检测内部存储空间是否不足200M
     */
    fun isMemoryAvailable(): Boolean {
        // Returns true when at least MIN_AVAILABLE_STORAGE bytes are free. It also returns true
        // when the query throws, so a failed check never blocks the caller.
        return try {
            val availableSize = getAvailableInternalMemorySize()
            availableSize >= MIN_AVAILABLE_STORAGE
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "isMemoryAvailable:", e)
            true
        }
    }

    /**
     * maxSize is in megabytes, so 500 gives a cap of 524,288,000 bytes. The cap is measured over
     * the whole tree under rootDir.
     */
    fun enforceSizeLimit(rootDir: String, maxSize: Long) {
        val rootDirFile = File(rootDir)
        if (!rootDirFile.exists() || !rootDirFile.isDirectory) {
            return
        }
        // Sorts entries by ascending last-modified time, so poll yields the oldest direct child
        // first.
        val cmp: (Pair<Long, File>, Pair<Long, File>) -> Int =
            { file1, file2 ->
                file1.first.compareTo(file2.first)
            }
        val pq = PriorityQueue(cmp)
        rootDirFile.listFiles().forEach { file ->
            pq.offer(Pair(file.lastModified(), file))
        }
        // A PriorityQueue iterates in heap order, not sorted order, so this log may not list
        // entries oldest first.
        pq.forEach { HealthLog.logDebug(TAG, "deleteOldestFileDir ${it.first}-->${it.second}") }
        while (pq.isNotEmpty()) {
            // The whole tree is walked again on each pass, so the size includes the deletion made
            // in the previous pass.
            val dirSize = getDirectorySize(rootDir)
            HealthLog.logDebug(TAG, "deleteOldestFileDir ${formatSizeInMb(dirSize)}-->${maxSize}  ${pq.size}")
            // Stops with one entry left, so the most recently modified child is kept even if it
            // alone exceeds the cap.
            if (pq.size == 1) break
            if (dirSize < maxSize * 1024 * 1024) {
                break
            }
            val top = pq.poll() //删除最早修改的文件夹
            HealthLog.logDebug(TAG, "deleteOldestFileDir top ${top.first}-->${top.second}")
            // The entry has already been removed from the queue, so a failed deletion does not
            // stall the loop.
            deletePath(top.second.absolutePath)
        }
    }

    /**
     * Strips a trailing "-int" from uuid. Returns true only if sleep_sdk/<uuid>/audioClips holds a
     * non-empty snoreClips or osahsClips directory. Any exception is logged and yields false.
     */
    fun isSnoreExisted(uuid: String, context: Context): Boolean {
        try {
            val actualUuid = if (uuid.endsWith("-int")) uuid.removeSuffix("-int") else uuid
            val snoreDir =
                context.getExternalFilesDir("sleep_sdk")?.absolutePath + "/" + actualUuid + "/"
            HealthLog.logDebug(TAG, "isSnoreExisted:${uuid} $snoreDir")
            val sleepDir = File(snoreDir)
            if (sleepDir.isDirectory && sleepDir.exists()) {
                val path = snoreDir + "/audioClips/" + "snoreClips"
                val osahsPath = snoreDir + "/audioClips/" + "osahsClips"
                val snoreFile = File(path)
                val osahsFile = File(osahsPath)
                if (snoreFile.exists() && snoreFile.isDirectory && !snoreFile.listFiles()
                        .isNullOrEmpty()
                ) {
                    return true
                }
                if (osahsFile.exists() && osahsFile.isDirectory && !osahsFile.listFiles()
                        .isNullOrEmpty()
                ) {
                    return true
                }
            }
        } catch (e: Exception) {
            HealthLog.logErrorWithThrowable(TAG, "isSnoreExisted isSnoreExisted uuid err", e)
        }
        return false
    }

    fun getAvailableInternalMemorySize(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)

        val out = stat.availableBytes
        HealthLog.logDebug(TAG, "getAvailableInternalMemorySize:${formatSizeInGb(out)}")
        return out
    }

    /**
     * 递归求取目录的大小
     */
    fun getDirectorySize(pathDir: String): Long {
        val dir = File(pathDir)
        return if (dir.exists() && dir.isDirectory) {
            getDirectorySize(dir)
        } else {
            0L
        }
    }

    fun getDirectorySize(dir: File): Long {
        var totalSize = 0L
        try {
            // Sums file lengths recursively. An unlistable directory (null listing) adds 0, and an
            // exception ends the walk with the partial total reached so far.
            dir.listFiles()?.forEach { file ->
                totalSize += if (file.isDirectory) {
                    getDirectorySize(file)
                } else {
                    file.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return totalSize
    }
}
