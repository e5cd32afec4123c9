/*
 * Last reading position per comic: comicId is the key, so each comic keeps only its latest chapter
 * and page.
 */
package com.ixvirio.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reading_history")
data class ReadingHistoryEntity(
    @PrimaryKey val comicId: Long,
    val title: String,
    val cover: String,
    val chapterId: Long,
    val chapterTitle: String,
    val page: Int,
    val totalPages: Int,
    val updatedAt: Long
)
