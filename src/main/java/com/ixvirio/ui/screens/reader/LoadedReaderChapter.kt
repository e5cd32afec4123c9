/*
 * Bundles ImagesData with an Int-keyed string map that defaults to empty.
 */
package com.ixvirio.ui.screens.reader

import com.ixvirio.data.model.ImagesData

data class LoadedReaderChapter(
    val data: ImagesData,
    val localImages: Map<Int, String> = emptyMap()
)
