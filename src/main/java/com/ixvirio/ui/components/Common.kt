package com.ixvirio.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.BrokenImage
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Leaderboard
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixvirio.ui.theme.DeepSpace
import com.ixvirio.ui.theme.Midnight
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletPrimary
import java.io.File
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.rounded.Refresh

/**
 * Order here is the bottom-bar order. Each route string must match a navigation destination and is
 * compared directly against the current route.
 */
val MainTabs = listOf(
    MainTab("home", "首页", Icons.Rounded.Home),
    MainTab("rank", "排行", Icons.Rounded.Leaderboard),
    MainTab("category", "分类", Icons.Rounded.GridView),
    MainTab("library", "书架", Icons.AutoMirrored.Rounded.MenuBook),
    MainTab("downloads", "缓存", Icons.Rounded.Download)
)

@Composable
fun AppBackground(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The gradient runs top to bottom through the three colours and fills all available space.
    // Content is drawn on top of it.
    Box(
        modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        DeepSpace,
                        Midnight,
                        Color(0xFF100B29)
                    )
                )
            )
    ) {
        content()
    }
}

@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier, trailing: (@Composable () -> Unit)? = null) {
    Row(
        modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(4.dp, 21.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Brush.verticalGradient(listOf(VioletBright, VioletPrimary)))
        )
        Spacer(Modifier.width(9.dp))
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
        // With no trailing content the row is just the accent bar and the title.
        trailing?.invoke()
    }
}

@Composable
fun PosterCard(
    title: String,
    cover: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badge: String? = null,
    status: String? = null,
    overlayText: Boolean = true,
    statusBelowBadge: Boolean = false,
    singleLineTitle: Boolean = false
) {
    // Clipping before clickable keeps the press ripple inside the rounded corners. Swapping the
    // order lets the ripple show as a square.
    Column(modifier.clip(RoundedCornerShape(16.dp)).clickable(onClick = onClick)) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f)
                .clip(RoundedCornerShape(16.dp))
                .background(SurfaceSecondary)
        ) {
            RemoteImage(url = cover, contentDescription = title, modifier = Modifier.fillMaxSize())
            // Box children draw in order, so this gradient sits over the image and under the text
            // drawn later. It keeps white text readable on light covers.
            if (overlayText) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .height(74.dp)
                        .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xD9080615))))
                )
            }
            // In this mode both labels stack at the top-end corner, badge first. The bottom-line
            // status below is then suppressed, so status never appears twice.
            if (statusBelowBadge) {
                Column(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp),
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    // Null or blank labels are skipped, so an empty string never draws an empty
                    // pill.
                    if (!badge.isNullOrBlank()) {
                        PosterBadge(text = badge, isPrimary = true)
                    }
                    if (!status.isNullOrBlank()) {
                        PosterBadge(text = status, isPrimary = false)
                    }
                }
            } else if (!badge.isNullOrBlank()) {
                PosterBadge(text = badge, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp), isPrimary = true)
            }
            if (overlayText) {
                Column(
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 10.dp, vertical = 9.dp)
                ) {
                    Text(
                        title,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = if (singleLineTitle) 1 else 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Status shows under the title only when it was not already stacked beside the
                    // badge.
                    if (!statusBelowBadge && !status.isNullOrBlank()) {
                        Text(
                            status,
                            color = TextSecondary,
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
        // Without the overlay, title and status move below the poster on the plain background.
        // This uses darker text colours than the white overlay text.
        if (!overlayText) {
            Text(
                title,
                modifier = Modifier.padding(start = 2.dp, top = 8.dp, end = 2.dp),
                color = TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = if (singleLineTitle) 1 else 2,
                overflow = TextOverflow.Ellipsis
            )
            if (!statusBelowBadge && !status.isNullOrBlank()) {
                Text(
                    status,
                    modifier = Modifier.padding(start = 2.dp, top = 2.dp, end = 2.dp),
                    color = TextMuted,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

@Composable
private fun PosterBadge(text: String, modifier: Modifier = Modifier, isPrimary: Boolean = true) {
    // The primary badge is the violet tag. The secondary one is a dark translucent pill in a
    // smaller font, so it reads as subordinate when stacked.
    val background = if (isPrimary) {
        VioletPrimary.copy(alpha = 0.94f)
    } else {
        Color(0xCC080615)
    }
    Surface(
        shape = RoundedCornerShape(7.dp),
        color = background,
        modifier = modifier
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = if (isPrimary) 10.sp else 9.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(
                horizontal = if (isPrimary) 6.dp else 5.dp,
                vertical = 1.dp
            )
        )
    }
}

@Composable
fun RemoteImage(
    url: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    localPath: String? = null
) {
    val context = LocalContext.current
    // The same request builder serves downloaded files and remote covers. Crossfade applies to
    // both.
    AsyncImage(
        // A local file wins over the URL; a blank URL loads nothing.
        model = ImageRequest.Builder(context)
            .data(localPath?.let { File(it) } ?: url.takeIf { it.isNotBlank() })
            .crossfade(true)
            .build(),
        contentDescription = contentDescription,
        contentScale = contentScale,
        modifier = modifier
    )
}

@Composable
fun LoadingState(modifier: Modifier = Modifier, label: String = "正在加载...") {
    // Fills the given space and centres the card, so callers can drop it in place of whole screen
    // content.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = SurfaceSecondary,
            shadowElevation = 10.dp
        ) {
            Row(
                Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = VioletBright,
                    strokeWidth = 2.5.dp
                )
                Spacer(Modifier.width(12.dp))
                Text(label, color = TextPrimary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // Content is centred both ways within the full available size. The 32dp padding keeps long
    // messages off the edges.
    Column(
        modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(Icons.Rounded.BrokenImage, null, modifier = Modifier.size(54.dp), tint = TextMuted)
        Spacer(Modifier.height(14.dp))
        Text(message, color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(18.dp))
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = VioletPrimary)) {
            Text("重试")
        }
    }
}

@Composable
fun EmptyState(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null
) {
    // Width only, not full height, so it takes its natural height wherever it is placed.
    Column(
        modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 54.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.AutoMirrored.Rounded.MenuBook, null, modifier = Modifier.size(66.dp), tint = TextMuted)
        Spacer(Modifier.height(15.dp))
        Text(title, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Text(message, color = TextMuted, style = MaterialTheme.typography.bodyMedium)
        // The spacer lives inside the let, so a null action leaves no trailing gap.
        action?.let {
            Spacer(Modifier.height(18.dp))
            it()
        }
    }
}

@Composable
fun SearchBarButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Clip comes before background and clickable, so both the fill and the ripple follow the
    // rounded corners. Padding comes after clickable, so the whole 48dp row responds to taps,
    // padding included.
    Row(
        modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(SurfaceSecondary.copy(alpha = 0.86f))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Rounded.Search, null, modifier = Modifier.size(22.dp), tint = TextMuted)
        Spacer(Modifier.width(10.dp))
        Text(text, color = TextMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun AppBottomBar(currentRoute: String?, onNavigate: (String) -> Unit) {
    NavigationBar(
        modifier = Modifier.background(Brush.verticalGradient(listOf(SurfacePrimary.copy(alpha = 0.98f), Color(0xFF0D0924)))),
        containerColor = SurfacePrimary.copy(alpha = 0.98f),
        tonalElevation = 0.dp
    ) {
        // Tabs appear in MainTabs order. Each tab's route is both the selection key and the value
        // passed to onNavigate.
        MainTabs.forEach { tab ->
            val selected = currentRoute == tab.route
            // Only the "category" tab gets a filled circle icon. Renaming that route in MainTabs
            // silently drops it back to the plain style.
            if (tab.route == "category") {
                NavigationBarItem(
                    selected = selected,
                    onClick = { onNavigate(tab.route) },
                    icon = {
                        Box(
                            Modifier
                                .size(28.dp)
                                .clip(CircleShape)
                                .background(
                                    if (selected) {
                                        // The selected state is shown by the circle's gradient and
                                        // a white glyph. The default indicator pill is made
                                        // transparent below.
                                        Brush.linearGradient(listOf(VioletBright, VioletPrimary))
                                    } else {
                                        Brush.linearGradient(listOf(SurfaceSecondary, SurfacePrimary))
                                    }
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // A 15dp glyph inside the 28dp circle leaves a ring of fill visible
                            // around it.
                            Icon(
                                tab.icon,
                                contentDescription = null,
                                modifier = Modifier.size(15.dp),
                                tint = if (selected) Color.White else TextMuted
                            )
                        }
                    },
                    label = { Text(tab.title) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedTextColor = VioletBright,
                        unselectedTextColor = TextMuted,
                        indicatorColor = Color.Transparent
                    )
                )
            } else {
                // Plain tabs rely only on the item colours. The transparent indicator means no
                // pill appears behind the selected icon.
                NavigationBarItem(
                    selected = selected,
                    onClick = { onNavigate(tab.route) },
                    icon = {
                        Icon(tab.icon, contentDescription = null, modifier = Modifier.size(22.dp))
                    },
                    label = { Text(tab.title) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedTextColor = VioletBright,
                        unselectedTextColor = TextMuted,
                        indicatorColor = Color.Transparent
                    )
                )
            }
        }
    }
}

/**
 * Content for a retry button's row: the refresh icon, a 7dp gap, then the reload label.
 */
val ErrorRetryAction: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Refresh, null)
    Spacer(Modifier.width(7.dp))
    Text("重新加载")
}
