/*
 * Room queries for the two download tables: a chapter row records progress, while image rows map
 * each page to a local file; no foreign key links them, so callers delete both by chapterId.
 */
package com.ixvirio.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {
    /**
     * Re-emits the whole list whenever downloaded_chapters changes, most recently updated first.
     */
    @Query("SELECT * FROM downloaded_chapters ORDER BY updatedAt DESC")
    fun observeDownloads(): Flow<List<DownloadedChapterEntity>>

    @Query("SELECT * FROM downloaded_chapters WHERE chapterId = :chapterId")
    suspend fun getDownload(chapterId: Long): DownloadedChapterEntity?

    @Query("SELECT * FROM downloaded_images WHERE chapterId = :chapterId ORDER BY page")
    suspend fun getImages(chapterId: Long): List<DownloadedImageEntity>

    /**
     * REPLACE makes a repeat chapterId overwrite the row, so progress updates reuse this call.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDownload(item: DownloadedChapterEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertImage(item: DownloadedImageEntity)

    @Query("DELETE FROM downloaded_chapters WHERE chapterId = :chapterId")
    suspend fun deleteDownload(chapterId: Long)

    @Query("DELETE FROM downloaded_images WHERE chapterId = :chapterId")
    suspend fun deleteImages(chapterId: Long)
}
