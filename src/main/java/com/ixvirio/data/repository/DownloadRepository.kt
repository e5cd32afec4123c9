/*
 * Schedules chapter downloads as WorkManager jobs and reads or removes downloaded chapters through
 * the DAO and files on disk. enqueue reads the current settings once, builds a network constraint
 * and passes chapter and comic identifiers to the worker as input data. enqueue and delete share
 * the unique work name "chapter_<id>", so deleting a chapter also cancels its pending job.
 * Database reads and file deletions run on the IO dispatcher.
 */
package com.ixvirio.data.repository

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.ixvirio.data.download.ChapterDownloadWorker
import com.ixvirio.data.local.DownloadDao
import com.ixvirio.data.local.DownloadedChapterEntity
import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.DetailData
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class DownloadRepository(
    private val context: Context,
    private val downloadDao: DownloadDao,
    private val settingsRepository: SettingsRepository
) {
    val downloads: Flow<List<DownloadedChapterEntity>> = downloadDao.observeDownloads()

    suspend fun enqueue(detail: DetailData, chapter: ChapterItem, wifiOnlyOverride: Boolean? = null) {
        // Only the first emitted settings value is taken, so a later change to the setting does
        // not alter a request already built.
        val settings = settingsRepository.settings.first()
        // An explicit override wins over the stored Wi-Fi-only setting.
        val wifiOnly = wifiOnlyOverride ?: settings.wifiOnlyDownload
        // Wi-Fi-only requires an unmetered network; otherwise any connected network is enough.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .build()
        // The worker gets these four values as its input data under these keys.
        val request = OneTimeWorkRequestBuilder<ChapterDownloadWorker>()
            .setConstraints(constraints)
            .setInputData(
                workDataOf(
                    "chapter_id" to chapter.chapterId,
                    "comic_id" to detail.id,
                    "comic_title" to detail.title,
                    "chapter_title" to chapter.title
                )
            )
            .build()
        // One unique job per chapter; re-enqueueing replaces the pending one.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("chapter_${chapter.chapterId}", ExistingWorkPolicy.REPLACE, request)
    }

    suspend fun delete(chapterId: Long): Unit = withContext(Dispatchers.IO) {
        // Cancels the job for this chapter before its files and rows are removed.
        WorkManager.getInstance(context).cancelUniqueWork("chapter_$chapterId")
        // The result of each delete is ignored, so an image file that is already gone does not
        // stop the rest.
        downloadDao.getImages(chapterId).forEach { image ->
            File(image.localPath).delete()
        }
        // Falls back to internal storage when getExternalFilesDir returns null; for chapter 42
        // this removes the folder downloads/42 with everything in it.
        File(context.getExternalFilesDir(null) ?: context.filesDir, "downloads/$chapterId")
            .deleteRecursively()
        // Image rows are removed before the chapter row.
        downloadDao.deleteImages(chapterId)
        downloadDao.deleteDownload(chapterId)
    }

    /**
     * Returns the same flow as the downloads property.
     */
    fun observeDownloads(): Flow<List<DownloadedChapterEntity>> = downloads

    suspend fun localDownload(chapterId: Long): DownloadedChapterEntity? = withContext(Dispatchers.IO) {
        downloadDao.getDownload(chapterId)
    }

    // Maps page number to local file path, skipping files that are missing or empty.
    suspend fun localImageMap(chapterId: Long): Map<Int, String> = withContext(Dispatchers.IO) {
        downloadDao.getImages(chapterId)
            .mapNotNull { image ->
                val file = File(image.localPath)
                // A zero-length file for page 3 is dropped, so page 3 is absent from the map; if
                // two rows share a page, toMap keeps the later one.
                if (file.isFile && file.length() > 0L) image.page to image.localPath
                else null
            }
            .toMap()
    }
}
