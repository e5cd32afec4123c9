/*
 * Identifies a reading spot as a chapter index and page pair.
 */
package com.ixvirio.ui.screens.reader

data class ReaderPosition(
    val chapterIndex: Int,
    val page: Int
)
