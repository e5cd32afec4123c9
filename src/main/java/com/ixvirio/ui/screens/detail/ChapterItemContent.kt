/*
 * Draws the chapter at a given index of a fixed list, for use inside a lazy list item. A tap runs
 * a ChapterReadAction built from the callback and that chapter.
 */
package com.ixvirio.ui.screens.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvirio.data.model.LatestChapterItem
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary

// Row for one entry of the latest-chapter list: title on the left, update time on the right.
class ChapterItemContent(
    private val items: List<LatestChapterItem>,
    private val onReadChapter: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this lookup throws.
        val item = items[index]
        // Keyed on the callback and the item, so the same click object is kept across
        // recompositions until either one changes.
        val onClick = remember(onReadChapter, item) { ChapterReadAction(onReadChapter, item) }
        // Modifier order matters here: the outer padding leaves a 16dp gap outside the card. The
        // clip comes before background and clickable, so the fill and the touch area both follow
        // the 14dp corners. The inner padding comes last, so the whole card stays tappable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(SurfacePrimary.copy(alpha = 0.82f))
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With weight 1f the title takes only the width left after the time is measured. A
            // long title is cut with an ellipsis on one line rather than pushing the time out of
            // view.
            Text(
                text = item.title,
                color = TextPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // Has no weight, so it always gets its natural width.
            Text(
                text = item.updateTime,
                color = TextMuted,
                fontSize = 11.sp,
            )
        }
    }
}
