/*
 * Covers chapter downloads from the chapter list, ChapterDownloadWorker's results and stored rows,
 * and the Downloads tab's totals, opening, retry and deletion. Tests that call useTestWorkManager
 * replace WorkManager with a synchronous test instance. download enqueues a chapter of comic 103
 * through DownloadRepository, and release then meets its constraints through the TestDriver and
 * waits for the work to finish. Some rows are written straight through the download DAO, which
 * shows in-progress and failed states without running the worker. pageBytes, the size of the
 * served page image, is the unit for every expected byte count and size label.
 */
package com.ixvirio

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixvirio.data.download.ChapterDownloadWorker
import com.ixvirio.data.local.DownloadedChapterEntity
import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.DetailData
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Chapter downloads (ChaptersScreen, ChapterDownloadWorker) and the Downloads tab, against the stand-in
 * server. Downloads wait for Wi-Fi by default, so each run is released through the TestDriver.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DownloadsTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<IxviRioApp>()
    /**
     * Getter, so it reads the DAO of the current application's database at each use.
     */
    private val dao get() = app.container.database.downloadDao()
    /**
     * Size of the fixture image read from the working directory; every saved page file must match
     * it exactly.
     */
    private val pageBytes = File("stubs/server/images/page.png").length()

    private fun useTestWorkManager() =
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

    /**
     * last() takes the newest WorkInfo for the unique name, so after a retry it reports the new
     * run; it throws while nothing is queued.
     */
    private fun work(chapterId: Long): WorkInfo = WorkManager.getInstance(app).getWorkInfosForUniqueWork("chapter_$chapterId").get().last()

    /** Meets the queued download's Wi-Fi constraint and waits until the worker has finished. */
    private fun release(chapterId: Long): WorkInfo {
        // Requires the test WorkManager; the !! fails the test if no test driver is available.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work(chapterId).id)
        // isFinished also covers FAILED and CANCELLED, so the wait ends on a failed run too.
        rule.waitUntil(15_000) { rule.waitForIdle(); work(chapterId).state.isFinished }
        return work(chapterId)
    }

    private fun download(chapterId: Long, title: String): WorkInfo {
        // Enqueues through the repository with a minimal DetailData for comic 103, the same entry
        // point the screens use.
        runBlocking { app.container.downloadRepository.enqueue(DetailData(103, "铁拳少年"), ChapterItem(chapterId, title)) }
        return release(chapterId)
    }

    private fun openDownloadsTab(vararg waitFor: String) {
        rule.waitForText("铁拳少年")
        // The last node labelled 缓存 is taken as the tab to open.
        rule.onAllNodesWithText("缓存").onLast().performClick()
        waitFor.forEach { rule.waitForText(it) }
    }

    /**
     * Expected folder of a chapter's files: downloads/<chapterId> under external files, or under
     * internal files when getExternalFilesDir returns null.
     */
    private fun chapterDir(chapterId: Long) = File(app.getExternalFilesDir(null) ?: app.filesDir, "downloads/$chapterId")

    /** Home → 铁拳少年 → 全部章节, then the download button of 第1话 街头. */
    private fun tapDownloadOnFirstChapter() {
        rule.waitForText("铁拳少年")
        rule.onAllNodesWithText("铁拳少年").onFirst().performClick()
        rule.waitForText("全部章节")
        rule.onNodeWithText("全部章节").performClick()
        rule.waitForText("第1话 街头")
        // The first 下载 button in the ascending list belongs to 第1话 街头, chapter 3001.
        rule.onAllNodesWithContentDescription("下载").onFirst().performClick()
    }

    @Test fun plainRunQueuesDownloadFromChapterList() {
        tapDownloadOnFirstChapter()
        // Runs on the app's normal WorkManager and only checks that chapter_3001 was queued.
        rule.waitUntil(15_000) { rule.waitForIdle(); WorkManager.getInstance(app).getWorkInfosForUniqueWork("chapter_3001").get().isNotEmpty() }
    }

    @Test fun chapterListDownloadsWithProgressAndStatus() {
        useTestWorkManager()
        tapDownloadOnFirstChapter()
        // runCatching absorbs the exception work() throws until the tap has queued something.
        rule.waitUntil(15_000) { rule.waitForIdle(); runCatching { work(3001) }.isSuccess }
        assertEquals(WorkInfo.State.ENQUEUED, work(3001).state)
        // Comic 103 has five chapters and none is cached yet, so 未缓存 appears five times.
        assertEquals(5, rule.onAllNodesWithText("未缓存").fetchSemanticsNodes().size)
        assertEquals(WorkInfo.State.SUCCEEDED, release(3001).state)
        rule.waitForText("已缓存")
        rule.onNodeWithContentDescription("已下载").assertExists()
        // A chapter the worker is part-way through, and one it gave up on.
        runBlocking {
            // With 1 of 3 pages saved, this row should read 缓存中 1/3, while the failed row below
            // shows 缓存失败.
            dao.upsertDownload(DownloadedChapterEntity(3002, 103, "铁拳少年", "第2话 道场", 3, 1, pageBytes, "downloading", 1))
            dao.upsertDownload(DownloadedChapterEntity(3003, 103, "铁拳少年", "第3话 初战", 0, 0, 0, "failed", 2))
        }
        rule.waitForText("缓存中 1/3")
        rule.onNodeWithText("缓存失败").assertExists()
    }

    /**
     * Also the worker's record: each page saved as a file and an image row, counts and bytes of the files.
     * The stand-in's page URLs have no extension, so the files take the fallback one.
     */
    @Test fun downloadsListsTotalsAndOpensFinishedOnlineAndOffline() {
        useTestWorkManager()
        // On success the worker's output reports KEY_PROGRESS 100.
        assertEquals(100, download(3001, "第1话 街头").outputData.getInt(ChapterDownloadWorker.KEY_PROGRESS, 0))
        download(3002, "第2话 道场")
        val images = runBlocking { dao.getImages(3002) }
        assertEquals(listOf(1, 2, 3), images.map { it.page })
        assertTrue(images.all { File(it.localPath).length() == pageBytes && File(it.localPath).parentFile == chapterDir(3002) })
        // The page URLs have no extension, so files are named <page>.webp.
        assertEquals(listOf("1.webp", "2.webp", "3.webp"), images.map { File(it.localPath).name })
        val row = runBlocking { dao.getDownload(3002) }!!
        // Three pages of pageBytes each: total and downloaded are 3, bytes is 3 * pageBytes and
        // the status is complete.
        assertEquals(listOf(103L, "第2话 道场", 3, 3, 3 * pageBytes, "complete"), listOf(row.comicId, row.chapterTitle, row.total, row.downloaded, row.bytes, row.status))
        // Chapter 3001 has 2 pages and 3002 has 3, so usage is 5 * pageBytes shown in KB to one
        // decimal, and the 2-page row shows 2 * pageBytes.
        openDownloadsTab("2 话已缓存", "2 个任务", "本地占用 %.1f KB".format(5 * pageBytes / 1024.0), "2 页 · %.1f KB".format(2 * pageBytes / 1024.0))
        rule.onNodeWithText("第1话 街头").performClick()
        rule.waitForText("铁拳少年 · 1/2")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // Offline from here, so 第2话 can only show its pages from the saved files.
        server.offline()
        rule.waitForText("第2话 道场")
        rule.onNodeWithText("第2话 道场").performClick()
        rule.waitForText("铁拳少年 · 1/3")
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("第1页").fetchSemanticsNodes().isNotEmpty() }
        // No 第1页加载失败 message means the first page loaded from disk.
        assertTrue(rule.onAllNodesWithText("第1页加载失败").fetchSemanticsNodes().isEmpty())
    }

    /** Also the worker's failure path: the failed row and the error in the result. */
    @Test fun downloadsRetriesFailedOne() {
        useTestWorkManager()
        // Enqueuing while offline makes the worker fail, leaving a failed row and KEY_ERROR in its
        // output.
        server.offline()
        val failed = download(3001, "第1话 街头")
        assertEquals(WorkInfo.State.FAILED, failed.state)
        assertNotNull(failed.outputData.getString(ChapterDownloadWorker.KEY_ERROR))
        server.online()
        openDownloadsTab("缓存失败，点击重试", "0 话已缓存")
        rule.onNodeWithText("缓存失败，点击重试").performClick()
        // The retry enqueues a new run, and work() reads that run, which waits as ENQUEUED until
        // it is released.
        rule.waitUntil(15_000) { rule.waitForIdle(); work(3001).state == WorkInfo.State.ENQUEUED }
        assertEquals(WorkInfo.State.SUCCEEDED, release(3001).state)
        rule.waitForText("1 话已缓存")
    }

    @Test fun downloadsOpensComicOfOneInProgress() {
        // Seeded straight through the DAO with no worker; tapping its 1/3 页 progress opens the
        // comic's detail.
        runBlocking { dao.upsertDownload(DownloadedChapterEntity(3002, 103, "铁拳少年", "第2话 道场", 3, 1, pageBytes, "downloading", 1)) }
        openDownloadsTab("1/3 页")
        rule.onNodeWithText("1/3 页").performClick()
        rule.waitForText("街头少年踏上格斗之路，一拳一拳打出自己的名字。")
        rule.onNodeWithText("全部章节").assertExists()
    }

    @Test fun downloadsDeletesOneWithFiles() {
        useTestWorkManager()
        download(3001, "第1话 街头")
        // Two entries for a chapter that was read as 2 pages; deletion must remove the folder and
        // the image rows.
        assertEquals(2, chapterDir(3001).listFiles()!!.size)
        openDownloadsTab("第1话 街头")
        rule.onNodeWithContentDescription("删除离线内容").performClick()
        rule.waitForText("还没有离线内容")
        assertFalse(chapterDir(3001).exists())
        assertTrue(runBlocking { dao.getImages(3001) }.isEmpty())
    }
}
