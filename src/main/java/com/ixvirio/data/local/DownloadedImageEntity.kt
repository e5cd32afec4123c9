/*
 * Maps one chapter page to its remote URL and local path; chapterId plus page is the key.
 */
package com.ixvirio.data.local

import androidx.room.Entity

@Entity(tableName = "downloaded_images", primaryKeys = ["chapterId", "page"])
data class DownloadedImageEntity(
    val chapterId: Long,
    val page: Int,
    val remoteUrl: String,
    val localPath: String
)
