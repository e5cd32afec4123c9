/*
 * One row per downloaded chapter, keyed by chapterId, with display titles, page counts, byte size,
 * status text and update time.
 */
package com.ixvirio.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "downloaded_chapters")
data class DownloadedChapterEntity(
    @PrimaryKey val chapterId: Long,
    val comicId: Long,
    val comicTitle: String,
    val chapterTitle: String,
    val total: Int,
    val downloaded: Int,
    val bytes: Long,
    val status: String,
    val updatedAt: Long
)
