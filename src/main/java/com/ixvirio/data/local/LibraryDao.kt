/*
 * Room queries for favorites and reading history: the observe methods return Flows that re-emit on
 * table changes, upserts replace any row with the same comicId, and deletes match by comicId.
 */
package com.ixvirio.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LibraryDao {
    @Query("SELECT * FROM favorite_comics ORDER BY updatedAt DESC")
    fun observeFavorites(): Flow<List<FavoriteComicEntity>>

    /**
     * Returns true when a row with this comicId exists, without loading the row.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorite_comics WHERE comicId = :comicId)")
    suspend fun isFavorite(comicId: Long): Boolean

    /**
     * Emits null whenever no favorite has this comicId, then re-emits after each change.
     */
    @Query("SELECT * FROM favorite_comics WHERE comicId = :comicId")
    fun observeFavorite(comicId: Long): Flow<FavoriteComicEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertFavorite(item: FavoriteComicEntity)

    @Query("DELETE FROM favorite_comics WHERE comicId = :comicId")
    suspend fun deleteFavorite(comicId: Long)

    @Query("SELECT * FROM reading_history ORDER BY updatedAt DESC")
    fun observeHistory(): Flow<List<ReadingHistoryEntity>>

    /**
     * History holds one row per comic, so this replaces that comic's previous reading position.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertHistory(item: ReadingHistoryEntity)

    @Query("DELETE FROM reading_history WHERE comicId = :comicId")
    suspend fun deleteHistory(comicId: Long)

    @Query("DELETE FROM reading_history")
    suspend fun clearHistory()
}
