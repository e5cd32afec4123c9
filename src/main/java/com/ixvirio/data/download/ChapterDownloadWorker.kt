/*
 * Downloads every page image of one chapter in the background into app storage and records
 * progress in a download table. It marks the chapter as downloading, fetches the chapter's image
 * list from the repository, then for each page downloads or reuses a file, stores an image row,
 * publishes a percentage and rewrites the chapter row with counts and bytes. When every page is
 * done it writes a complete row. On an error other than cancellation it writes a failed row,
 * unless the work was stopped. The companion object's keys name both the input data and the
 * progress and error output.
 */
package com.ixvirio.data.download

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.ixvirio.IxviRioApp
import com.ixvirio.data.local.DownloadedChapterEntity
import com.ixvirio.data.local.DownloadedImageEntity
import com.ixvirio.di.AppContainer
import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

class ChapterDownloadWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Runs on the IO dispatcher because the database, network and file calls here block.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val chapterId = inputData.getLong(KEY_CHAPTER_ID, 0L)
        // A missing key reads as 0, so the work fails at once and no download row is written.
        if (chapterId <= 0L) return@withContext Result.failure()

        // This cast happens before the try, so if it fails, the exception escapes without a failed
        // row being recorded.
        val container = (applicationContext as IxviRioApp).container
        val comicId = inputData.getLong(KEY_COMIC_ID, 0L)
        val comicTitle = inputData.getString(KEY_COMIC_TITLE).orEmpty()
        val chapterTitle = inputData.getString(KEY_CHAPTER_TITLE).orEmpty()
        val dao = container.database.downloadDao()

        try {
            // This first row uses the titles from the input data and zero counts, so the chapter
            // shows before the image list arrives. Later rows take the comic id and titles from
            // the fetched response instead.
            dao.upsertDownload(
                DownloadedChapterEntity(
                    chapterId = chapterId,
                    comicId = comicId,
                    comicTitle = comicTitle,
                    chapterTitle = chapterTitle,
                    total = 0,
                    downloaded = 0,
                    bytes = 0L,
                    status = STATUS_DOWNLOADING,
                    updatedAt = System.currentTimeMillis()
                )
            )

            val images = container.comicRepository.images(chapterId)
            var completedBytes = 0L
            // The result of mkdirs is ignored. If the folder can't be made, the later file write
            // throws and the catch handles it.
            val chapterDir = chapterDirectory(chapterId).apply { mkdirs() }

            // Stopping between pages returns failure without a failed row, so the last downloading
            // row is left as it was.
            images.images.forEachIndexed { index, image ->
                if (isStopped) return@withContext Result.failure()
                // Takes the text after the last dot of the path's last segment, without any query,
                // e.g. "12.png?v=2" gives "png". With no dot there it falls back to "webp", and the
                // result is capped at 5 characters.
                val extension = image.url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "webp").take(5).ifBlank { "webp" }
                // Naming by page number lets a rerun find the same file.
                val file = File(chapterDir, "${image.page}.$extension")
                // Pages already saved by an earlier run are reused
                if (!file.exists() || file.length() == 0L) {
                    downloadImage(container, image.url, file)
                }
                // Checked again after the network call so that a stop during a download doesn't
                // record that page.
                if (isStopped) return@withContext Result.failure()
                // Sums bytes on disk, including pages reused from an earlier run, and is stored as
                // bytes rather than a page count.
                completedBytes += file.length()
                dao.upsertImage(
                    DownloadedImageEntity(
                        chapterId = chapterId,
                        page = image.page,
                        remoteUrl = image.url,
                        localPath = file.absolutePath
                    )
                )
                // Integer percent, e.g. the 3rd of 8 pages gives 3 * 100 / 8 = 37. maxOf keeps the
                // divisor at least 1.
                val progress = ((index + 1) * 100 / maxOf(images.images.size, 1))
                if (!isStopped) {
                    setProgress(workDataOf(KEY_PROGRESS to progress))
                }
                // The whole row is replaced each page, so downloaded and bytes always reflect the
                // pages finished so far.
                dao.upsertDownload(
                    DownloadedChapterEntity(
                        chapterId = chapterId,
                        comicId = images.comicId,
                        comicTitle = images.comicTitle,
                        chapterTitle = images.chapterTitle,
                        total = images.images.size,
                        downloaded = index + 1,
                        bytes = completedBytes,
                        status = STATUS_DOWNLOADING,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }

            // An empty image list skips the loop and still lands here, marked complete with a
            // total of 0.
            dao.upsertDownload(
                DownloadedChapterEntity(
                    chapterId = chapterId,
                    comicId = images.comicId,
                    comicTitle = images.comicTitle,
                    chapterTitle = images.chapterTitle,
                    total = images.images.size,
                    downloaded = images.images.size,
                    bytes = completedBytes,
                    status = STATUS_COMPLETE,
                    updatedAt = System.currentTimeMillis()
                )
            )
            Result.success(workDataOf(KEY_PROGRESS to 100))
        } catch (exception: CancellationException) {
            // Rethrown so that coroutine cancellation is not reported as a failed download.
            throw exception
        } catch (exception: Throwable) {
            // runCatching keeps a database error here from replacing the original failure result.
            if (!isStopped) {
                runCatching {
                    dao.upsertDownload(
                        DownloadedChapterEntity(
                            chapterId = chapterId,
                            comicId = comicId,
                            comicTitle = comicTitle,
                            chapterTitle = chapterTitle,
                            total = 0,
                            downloaded = 0,
                            bytes = 0L,
                            status = STATUS_FAILED,
                            updatedAt = System.currentTimeMillis()
                        )
                    )
                }
            }
            // The message can be null, in which case the error key holds no text.
            Result.failure(workDataOf(KEY_ERROR to exception.message))
        }
    }

    /**
     * getExternalFilesDir can return null when external storage isn't available, so internal
     * storage is used instead. Each chapter gets its own downloads/<id> folder.
     */
    private fun chapterDirectory(chapterId: Long) =
        File(applicationContext.getExternalFilesDir(null) ?: applicationContext.filesDir, "downloads/$chapterId")

    // Writes to a ".part" file first and only replaces the target once the download is complete
    @Throws(IOException::class)
    private fun downloadImage(container: AppContainer, remoteUrl: String, target: File) {
        val temporary = File(target.parentFile, "${target.name}.part")
        try {
            // Clears any leftover part file from an interrupted earlier attempt before writing.
            temporary.delete()
            val request = Request.Builder()
                .url(remoteUrl)
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
                )
                .header("Referer", "https://www.guazimanhua.com/")
                .header("Accept", "image/avif,image/webp,image/apng,image/*,*/*;q=0.8")
                .build()
            // execute blocks until the response arrives, and use closes the response even if a
            // check throws.
            container.okHttpClient.newCall(request).execute().use { response ->
                check(response.isSuccessful) { "图片下载失败 HTTP ${response.code}" }
                val source = response.body ?: error("图片响应为空")
                source.byteStream().use { input ->
                    temporary.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            }
            // An empty body counts as a failure, so an empty page file is never kept.
            check(temporary.isFile && temporary.length() > 0L) { "图片下载内容为空" }
            // The old target is removed before the rename. This check passes if it was deleted or
            // never existed.
            check(target.delete() || !target.exists()) { "无法替换旧图片文件" }
            check(temporary.renameTo(target)) { "无法保存图片文件" }
        } finally {
            // On any failure the partial file is removed. After a successful rename the part file
            // no longer exists.
            if (temporary.exists()) temporary.delete()
        }
    }

    /**
     * Holds the input and output keys, plus the status strings stored in the chapter's download
     * row.
     */
    companion object {
        const val KEY_CHAPTER_ID = "chapter_id"
        const val KEY_COMIC_ID = "comic_id"
        const val KEY_COMIC_TITLE = "comic_title"
        const val KEY_CHAPTER_TITLE = "chapter_title"
        const val KEY_PROGRESS = "progress"
        const val KEY_ERROR = "error"
        const val STATUS_DOWNLOADING = "downloading"
        const val STATUS_COMPLETE = "complete"
        const val STATUS_FAILED = "failed"
    }
}
