/*
 * Draws the filter chip for the option at a given index of items and styles it by that option's
 * active flag. A tap anywhere on the chip passes that option to onSelect.
 */
package com.ixvirio.ui.screens.category

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvirio.data.model.FilterOption
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletPrimary

private class CategoryChipRowItem(
    private val items: List<FilterOption>,
    private val onSelect: (FilterOption) -> Unit,
) {
    // Renders one rounded filter chip; the active option is highlighted.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Modifier order matters here. clip comes before background, so the fill takes the pill
        // shape from the 50 percent corners. clickable comes before padding, so taps on the padded
        // area also count.
        Box(modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (option.active) VioletPrimary else SurfacePrimary)
            .clickable { onSelect(option) }
            .padding(horizontal = 15.dp, vertical = 9.dp), contentAlignment = Alignment.TopStart,
        ) {
            // Active chips show bold white text on violet, and inactive chips show normal
            // secondary-colored text on the surface color.
            Text(
                text = option.label,
                color = if (option.active) Color.White else TextSecondary,
                fontSize = 13.sp,
                fontWeight = if (option.active) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
