/*
 * Favorite comic row keyed by comicId, so each comic is stored once; updatedAt orders the
 * favorites list.
 */
package com.ixvirio.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorite_comics")
data class FavoriteComicEntity(
    @PrimaryKey val comicId: Long,
    val title: String,
    val cover: String,
    val author: String,
    val status: String,
    val latestChapter: String,
    val updatedAt: Long
)
