/*
 * Room database holding favorites, reading history, downloaded chapters and their page images,
 * exposed through a library DAO and a download DAO.
 */
package com.ixvirio.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [FavoriteComicEntity::class, ReadingHistoryEntity::class, DownloadedChapterEntity::class, DownloadedImageEntity::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun libraryDao(): LibraryDao
    abstract fun downloadDao(): DownloadDao
}
