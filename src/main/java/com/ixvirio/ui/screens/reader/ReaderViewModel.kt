/*
 * Drives a reader screen that starts at one chapter and can grow into a continuous strip of
 * chapters. load() resets the state and fetches the starting chapter, appendNextChapter() adds the
 * following chapter to loadedChapters, and updatePage() maps a strip-wide page index back to a
 * chapter and page. Every change goes through the single _state flow by copying its current value.
 * loadGeneration ties async results to the load that started them, so results that arrive after a
 * newer load() are dropped. Page changes feed a delayed history write, and a cover fetched after
 * loading is reused by history and downloads.
 */
package com.ixvirio.ui.screens.reader

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvirio.ads.RewardAdManager
import com.ixvirio.ads.RewardAdState
import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.ComicImage
import com.ixvirio.data.model.DetailData
import com.ixvirio.data.model.ImagesData
import com.ixvirio.data.repository.ComicRepository
import com.ixvirio.data.repository.DownloadRepository
import com.ixvirio.data.repository.LibraryRepository
import com.ixvirio.data.repository.SettingsRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ReaderViewModel(
    private val chapterId: Long,
    private val comicRepository: ComicRepository,
    private val libraryRepository: LibraryRepository,
    private val downloadRepository: DownloadRepository,
    private val settingsRepository: SettingsRepository,
    private val rewardAdManager: RewardAdManager
) : ViewModel() {
    /**
     * All UI state lives in this one flow, and each update copies the latest value, so writes from
     * different coroutines replace only the fields they name.
     */
    private val _state = MutableStateFlow(ReaderUiState())
    val state: StateFlow<ReaderUiState> = _state.asStateFlow()
    /**
     * Taken directly from the ad manager; this model only forwards the prepare and play calls.
     */
    val rewardAdState: StateFlow<RewardAdState> = rewardAdManager.state

    /**
     * Holds the pending delayed history write so that a newer page change can cancel it.
     */
    private var historyJob: Job? = null
    private var loadJob: Job? = null
    private var appendJob: Job? = null
    /**
     * Raised by each load(). Coroutines capture it at launch and drop their results if it has
     * changed: a chapter fetched under generation 1 is ignored once a retry has made it 2.
     */
    private var loadGeneration = 0

    init {
        // Copies only keepScreenOn from settings, and this collect runs for the whole life of the
        // model.
        viewModelScope.launch {
            settingsRepository.settings.collect { settings ->
                _state.value = _state.value.copy(keepScreenOn = settings.keepScreenOn)
            }
        }
        rewardAdManager.refreshProgress()
        // Starts the first fetch at once, so the screen sees loading = true on its first
        // collection.
        load()
    }

    fun prepareRewardAd(activity: Activity) {
        rewardAdManager.prepare(activity)
    }

    fun playRewardAd(activity: Activity) {
        rewardAdManager.playOrLoad(activity)
    }

    /**
     * Restarts reading from chapterId and discards any appended chapters; it serves both the first
     * load and retries.
     */
    fun load() {
        val generation = ++loadGeneration
        // An in-flight append is cancelled too, because its chapter belongs to the strip being
        // cleared.
        appendJob?.cancel()
        loadJob?.cancel()
        _state.value = _state.value.copy(
            loading = true,
            error = null,
            data = null,
            localImages = emptyMap(),
            loadedChapters = emptyList(),
            currentPage = 1,
            nextChapterLoading = false,
            nextChapterError = null,
            scrollToChapterId = null
        )
        loadJob = viewModelScope.launch {
            try {
                val loaded = loadChapter(chapterId)
                // A newer load() has started; drop this result.
                if (generation != loadGeneration) return@launch
                _state.value = _state.value.copy(
                    loading = false,
                    data = loaded.data,
                    localImages = loaded.localImages,
                    loadedChapters = listOf(loaded),
                    currentPage = 1,
                    error = null
                )
                // History is written for page 1 as soon as the chapter shows, so opening a chapter
                // records it even without scrolling.
                saveHistory(1)
                // A comicId of 0 or less means no comic is known, so no cover fetch is tried.
                if (loaded.data.comicId > 0L) {
                    try {
                        val detail = comicRepository.detail(loaded.data.comicId)
                        if (generation == loadGeneration) {
                            _state.value = _state.value.copy(comicCover = detail.cover)
                        }
                    } catch (error: CancellationException) {
                        // Rethrown so that cancelling loadJob still ends the coroutine instead of
                        // being swallowed by the catch-all.
                        throw error
                    } catch (ignored: Throwable) {
                        // The cover is optional; the chapter stays readable without it.
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // A superseded load that fails must not overwrite the state of the newer load.
                if (generation != loadGeneration) return@launch
                _state.value = _state.value.copy(
                    loading = false,
                    error = error.message ?: "章节加载失败"
                )
            }
        }
    }

    /**
     * Fetches the chapter list once per screen, and force fetches it again even when a list
     * exists. Calls made while a fetch is running, or with a comicId of 0 or less, are ignored.
     */
    fun loadChapters(comicId: Long, force: Boolean = false) {
        val current = _state.value
        if (comicId <= 0L || current.chaptersLoading) return
        if (!force && current.chapters != null) return
        // chapters keeps its old value during a forced reload, so the list stays visible until the
        // new one arrives.
        _state.value = current.copy(chaptersLoading = true, chaptersError = null)
        viewModelScope.launch {
            runCatching { comicRepository.chapters(comicId) }
                .onSuccess {
                    _state.value = _state.value.copy(
                        chaptersLoading = false,
                        chapters = it,
                        chaptersError = null
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        chaptersLoading = false,
                        chaptersError = it.message ?: "章节目录加载失败"
                    )
                }
        }
    }

    fun toggleChapterOrder() {
        _state.value = _state.value.copy(chaptersDescending = !_state.value.chaptersDescending)
    }

    /**
     * Appends the chapter linked from the last loaded one. With scrollToChapter, it also asks the
     * UI to scroll to that chapter, at once if it is already loaded or after it arrives.
     */
    fun appendNextChapter(scrollToChapter: Boolean = false) {
        val current = _state.value
        // Nothing is appended while the first chapter is still loading or another append is
        // running, so only one append job runs at a time.
        if (current.loading || current.nextChapterLoading) return
        val tail = current.loadedChapters.lastOrNull() ?: return
        val nextChapterId = extractId(tail.data.nextChapterUrl)
        // An extractId result of 0 or less is taken to mean there is no next chapter.
        if (nextChapterId <= 0L) return
        if (current.loadedChapters.any { it.data.chapterId == nextChapterId }) {
            if (scrollToChapter) {
                _state.value = current.copy(scrollToChapterId = nextChapterId)
            }
            return
        }
        // The value is captured without being raised, so appends don't cancel each other; only a
        // new load() does.
        val generation = loadGeneration
        _state.value = current.copy(
            nextChapterLoading = true,
            nextChapterError = null,
            scrollToChapterId = nextChapterId.takeIf { scrollToChapter } ?: current.scrollToChapterId
        )
        appendJob = viewModelScope.launch {
            try {
                val loaded = loadChapter(nextChapterId)
                if (generation != loadGeneration) return@launch
                // A chapter with no images becomes an error, so the UI shows a retry instead of an
                // empty section.
                if (loaded.data.images.isEmpty()) {
                    throw IllegalStateException("下一话没有可阅读图片")
                }
                // The state is read again after the suspend, because the chapter may have been
                // added in the meantime.
                val latest = _state.value
                if (latest.loadedChapters.any { it.data.chapterId == nextChapterId }) return@launch
                _state.value = latest.copy(
                    loadedChapters = latest.loadedChapters + loaded,
                    nextChapterLoading = false,
                    nextChapterError = null
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (generation != loadGeneration) return@launch
                val latest = _state.value
                // The scroll request is dropped as well, since its target never arrived.
                _state.value = latest.copy(
                    nextChapterLoading = false,
                    nextChapterError = error.message ?: "下一话加载失败",
                    scrollToChapterId = null
                )
            }
        }
    }

    /**
     * Retries without asking for a scroll.
     */
    fun retryNextChapter() = appendNextChapter()

    /**
     * Requests for chapters that are not in the strip are ignored.
     */
    fun requestScrollToChapter(chapterId: Long) {
        if (_state.value.loadedChapters.any { it.data.chapterId == chapterId }) {
            _state.value = _state.value.copy(scrollToChapterId = chapterId)
        }
    }

    /**
     * The UI calls this after it scrolls, so the same request is not acted on twice.
     */
    fun consumeScrollRequest() {
        if (_state.value.scrollToChapterId != null) {
            _state.value = _state.value.copy(scrollToChapterId = null)
        }
    }

    /**
     * globalIndex counts pages across all loaded chapters in the strip.
     */
    fun onPageChanged(globalIndex: Int) {
        updatePage(globalIndex)
    }

    fun seekToPage(page: Int) {
        updatePage(globalPageIndexFor(page))
    }

    /**
     * Turns a 1-based page of the current chapter into a strip-wide index. If the current chapter
     * starts at index 20 and has 15 pages, page 5 maps to 24 and page 40 is clamped to 34. With no
     * data, or no known start, page p maps to p − 1 and never goes below 0.
     */
    fun globalPageIndexFor(page: Int): Int {
        val state = _state.value
        val current = state.data ?: return (page - 1).coerceAtLeast(0)
        val chapterStart = readerChapterStartIndex(state.loadedChapters, current.chapterId)
        return if (chapterStart != null) {
            // total.coerceAtLeast(1) keeps the upper bound at 0 or more for a chapter that reports
            // 0 pages, so coerceIn always gets a valid range.
            chapterStart + (page - 1).coerceIn(0, current.total.coerceAtLeast(1) - 1)
        } else {
            (page - 1).coerceAtLeast(0)
        }
    }

    /**
     * Queues the chapter now on screen, which after scrolling may be an appended chapter rather
     * than chapterId. It uses whatever cover has been fetched so far.
     */
    fun download() {
        val data = _state.value.data ?: return
        viewModelScope.launch {
            downloadRepository.enqueue(
                DetailData(data.comicId, data.comicTitle, _state.value.comicCover),
                ChapterItem(data.chapterId, data.chapterTitle)
            )
        }
    }

    /**
     * Switches data and localImages to the chapter the index falls in, so the title, download and
     * history follow the reader across chapter boundaries.
     */
    private fun updatePage(globalIndex: Int) {
        val state = _state.value
        val position = resolveReaderPosition(state.loadedChapters, globalIndex) ?: return
        val loaded = state.loadedChapters.getOrNull(position.chapterIndex) ?: return
        // Repeated reports for the same page are skipped; otherwise each one would restart the
        // history delay.
        if (
            state.data?.chapterId == loaded.data.chapterId &&
            state.currentPage == position.page
        ) return

        _state.value = state.copy(
            data = loaded.data,
            localImages = loaded.localImages,
            currentPage = position.page
        )
        saveHistory(position.page)
    }

    /**
     * Fetches a chapter's images from the network and pairs them with any downloaded files. If the
     * network call fails, it rebuilds the chapter from the download when both a download record
     * and local images exist; otherwise it rethrows the network error.
     */
    private suspend fun loadChapter(targetId: Long): LoadedReaderChapter {
        // Read before the network call so that the same map marks local files on success and also
        // feeds the fallback.
        val localImages = downloadRepository.localImageMap(targetId)
        return runCatching {
            LoadedReaderChapter(comicRepository.images(targetId), localImages)
        }.getOrElse { networkError ->
            if (networkError is CancellationException) throw networkError
            // Fall back to the downloaded copy when the network request fails.
            val download = downloadRepository.localDownload(targetId)
                ?: throw networkError
            if (localImages.isEmpty()) throw networkError
            LoadedReaderChapter(
                data = ImagesData(
                    chapterId = targetId,
                    chapterTitle = download.chapterTitle,
                    comicId = download.comicId,
                    comicTitle = download.comicTitle,
                    total = localImages.size,
                    images = localImages.keys.sorted().map { index -> ComicImage(page = index, url = "") }
                ),
                localImages = localImages
            )
        }
    }

    /**
     * data is captured when this is called, but the cover is read when the write runs, so a cover
     * fetched during the delay is still saved.
     */
    private fun saveHistory(page: Int) {
        val data = _state.value.data ?: return
        historyJob?.cancel()
        // Because the previous job is cancelled, only the last page reached within 450 ms gets
        // written.
        historyJob = viewModelScope.launch {
            // Debounce rapid page changes before writing history.
            delay(450)
            // With 记录最近阅读 switched off the reader writes no history.
            if (!settingsRepository.settings.first().recentHistoryEnabled) return@launch
            libraryRepository.saveHistory(
                comicId = data.comicId,
                title = data.comicTitle,
                cover = _state.value.comicCover,
                chapterId = data.chapterId,
                chapterTitle = data.chapterTitle,
                page = page,
                totalPages = data.total
            )
        }
    }
}
