/*
 * Wraps the library and download DAOs to expose favorites, reading history and downloads as flows,
 * and to add or remove favorites and history entries. Favorites are built from DetailData by
 * toFavorite, and both favorite and history rows carry the current time in milliseconds when
 * written.
 */
package com.ixvirio.data.repository

import com.ixvirio.data.local.DownloadDao
import com.ixvirio.data.local.DownloadedChapterEntity
import com.ixvirio.data.local.FavoriteComicEntity
import com.ixvirio.data.local.LibraryDao
import com.ixvirio.data.local.ReadingHistoryEntity
import com.ixvirio.data.model.DetailData
import kotlinx.coroutines.flow.Flow

class LibraryRepository(
    private val libraryDao: LibraryDao,
    private val downloadDao: DownloadDao
) {
    val favorites: Flow<List<FavoriteComicEntity>> = libraryDao.observeFavorites()
    val history: Flow<List<ReadingHistoryEntity>> = libraryDao.observeHistory()
    /**
     * Same DAO flow that DownloadRepository exposes as downloads.
     */
    val downloads: Flow<List<DownloadedChapterEntity>> = downloadDao.observeDownloads()

    fun observeFavorite(comicId: Long): Flow<FavoriteComicEntity?> {
        return libraryDao.observeFavorite(comicId)
    }

    suspend fun toggleFavorite(detail: DetailData) {
        // Reads the stored state and then deletes or upserts, so each call flips the favorite to
        // the opposite of what is stored.
        if (libraryDao.isFavorite(detail.id)) libraryDao.deleteFavorite(detail.id)
        else libraryDao.upsertFavorite(detail.toFavorite())
    }

    /**
     * Setting true on an existing favorite upserts it again and refreshes its timestamp.
     */
    suspend fun setFavorite(detail: DetailData, favorite: Boolean) {
        if (favorite) libraryDao.upsertFavorite(detail.toFavorite())
        else libraryDao.deleteFavorite(detail.id)
    }

    suspend fun saveHistory(
        comicId: Long,
        title: String,
        cover: String,
        chapterId: Long,
        chapterTitle: String,
        page: Int,
        totalPages: Int
    ) {
        // Arguments are passed by position, so their order must match the entity's constructor;
        // the last one is the save time.
        libraryDao.upsertHistory(
            ReadingHistoryEntity(
                comicId,
                title,
                cover,
                chapterId,
                chapterTitle,
                page,
                totalPages,
                System.currentTimeMillis()
            )
        )
    }

    suspend fun removeFavorite(comicId: Long) {
        libraryDao.deleteFavorite(comicId)
    }

    suspend fun removeHistory(comicId: Long) {
        libraryDao.deleteHistory(comicId)
    }

    suspend fun clearHistory() {
        libraryDao.clearHistory()
    }

    private fun DetailData.toFavorite(): FavoriteComicEntity {
        // The timestamp is taken at call time, so every upsert from toggleFavorite or setFavorite
        // refreshes it.
        return FavoriteComicEntity(id, title, cover, author, status, latestChapter, System.currentTimeMillis())
    }
}
