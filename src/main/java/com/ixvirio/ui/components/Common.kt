/*
 * Shared Compose building blocks for the app's screens: a gradient backdrop, section headings,
 * comic poster cards, remote image loading, loading, error and empty placeholders, search entries,
 * the bottom navigation bar, page headers, segmented options and settings field colours. Data only
 * flows downward: callers pass strings, images and click lambdas, and the components draw them and
 * report taps back through those lambdas, holding no state of their own. The bottom bar walks the
 * fixed MainTabs list and compares each tab's route with the route it is given to mark the
 * selected tab. Several thin wrappers (SearchEntry, ScreenHeader, ComicGridCard, SearchGrid and
 * the book-icon EmptyState) fix some arguments and hand off to a fuller component. PosterCard
 * draws its cover through RemoteImage.
 */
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
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.graphics.vector.ImageVector
import com.ixvirio.data.model.ComicCard

/**
 * Tabs of the bottom bar, in display order. Each route is matched against the current route by
 * exact string equality. AppBottomBar also tests for the literal "category" route to draw that tab
 * differently, so renaming that route means changing both places.
 */
val MainTabs = listOf(
    MainTab("home", "首页", Icons.Rounded.Home),
    MainTab("rank", "排行", Icons.Rounded.Leaderboard),
    MainTab("category", "分类", Icons.Rounded.GridView),
    MainTab("library", "书架", Icons.AutoMirrored.Rounded.MenuBook),
    MainTab("downloads", "缓存", Icons.Rounded.Download)
)

/**
 * Fills all the space it is given with a three-stop vertical gradient and stacks the content on
 * top of it inside a Box, so children start at the top-left unless they align themselves.
 */
@Composable
fun AppBackground(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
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

/**
 * The default modifier carries the 16dp screen inset, and passing any modifier replaces it, so a
 * caller that wants the inset and another modifier must add the padding itself. When both trailing
 * and action are given, trailing is drawn first and the action label last.
 */
@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier.padding(horizontal = 16.dp), trailing: (@Composable () -> Unit)? = null, action: String? = null) {
    Row(
        modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Accent bar, 4dp wide and 21dp tall, filled with a violet gradient and drawn before the
        // title.
        Box(
            Modifier
                .size(4.dp, 21.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Brush.verticalGradient(listOf(VioletBright, VioletPrimary)))
        )
        Spacer(Modifier.width(9.dp))
        // The weight makes the title take all leftover width, which pushes trailing and action to
        // the end of the row.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
        trailing?.invoke()
        // The action is a short violet label at the end of the row.
        action?.let { Text(it, color = VioletBright, style = MaterialTheme.typography.labelMedium) }
    }
}

@Composable
fun PosterCard(
    title: String,
    cover: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badge: String? = null,
    status: String? = null,
    overlayText: Boolean = true,
    statusBelowBadge: Boolean = false,
    singleLineTitle: Boolean = false,
    meta: String? = null,
    score: String? = null,
    coverUrl: String = cover,
    showScore: Boolean = true,
    showStatus: Boolean = true,
    rank: String? = null,
    tags: String? = null,
    latestChapter: String? = null
) {
    // The extra labels fill the two existing slots: a shown score, else the rank, stands in for an
    // absent badge; a shown status, else the latest chapter, meta or tags, is the status line.
    val badge = listOf(badge, score?.takeIf { showScore }, rank).firstOrNull { !it.isNullOrBlank() }
    // These locals shadow the parameters, so every check below sees the resolved labels. Blank
    // strings are skipped as well as nulls. For example, with status "", latestChapter "Ch. 12"
    // and meta "Action", the status line is "Ch. 12". With showStatus false it is "Ch. 12"
    // whatever status holds.
    val status = listOf(status?.takeIf { showStatus }, latestChapter, meta, tags).firstOrNull { !it.isNullOrBlank() }
    // Clipping comes before clickable, so the tap ripple keeps the rounded corners. The click area
    // covers the whole card, including a title drawn below the cover.
    Column(modifier.clip(RoundedCornerShape(16.dp)).clickable(onClick = onClick)) {
        // The cover's height follows its width: height = width / 0.72, so a 108dp-wide cell gets a
        // 150dp-tall cover.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f)
                .clip(RoundedCornerShape(16.dp))
                .background(SurfaceSecondary)
        ) {
            // No localPath is passed, so the cover always comes from the URL. A blank URL loads
            // nothing and leaves the SurfaceSecondary background showing.
            RemoteImage(imageUrl = coverUrl, contentDescription = title, modifier = Modifier.fillMaxSize())
            if (overlayText) {
                // A 74dp scrim along the bottom edge, fading from clear to dark, so the white
                // title stays readable on any cover.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .height(74.dp)
                        .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xD9080615))))
                )
            }
            // In stacked mode the badge and the status both sit in the top-end corner, badge
            // first, 3dp apart. The status is then left out under the title, because both text
            // paths check !statusBelowBadge.
            if (statusBelowBadge) {
                Column(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp),
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    if (!badge.isNullOrBlank()) {
                        PosterBadge(text = badge, isPrimary = true)
                    }
                    if (!status.isNullOrBlank()) {
                        PosterBadge(text = status, isPrimary = false)
                    }
                }
            } else if (!badge.isNullOrBlank()) {
                // Non-stacked mode puts only the badge in the corner. The status, if any, goes
                // with the title.
                PosterBadge(text = badge, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp), isPrimary = true)
            }
            if (overlayText) {
                // The Box draws children in order, so this text column, declared after the image
                // and the scrim, is painted on top of both.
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
        // Without the overlay, the title and status sit below the cover in the card's column. They
        // use theme text colours instead of white, since no scrim is behind them.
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

/**
 * The primary badge is violet and the secondary one is dark, with 1sp smaller text and 1dp less
 * horizontal padding, so a status reads as secondary to the badge. Both stay on one line and end
 * in an ellipsis.
 */
@Composable
private fun PosterBadge(text: String, modifier: Modifier = Modifier, isPrimary: Boolean = true) {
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

/**
 * Builds a fresh Coil request with a crossfade from whichever source is chosen. When the local
 * path is null and the URL is blank, the request data is null. No placeholder or error image is
 * set here, so nothing is drawn and the caller's background shows.
 */
@Composable
fun RemoteImage(
    imageUrl: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    localPath: String? = null
) {
    val context = LocalContext.current
    AsyncImage(
        // A local file wins over the URL; a blank URL loads nothing.
        model = ImageRequest.Builder(context)
            .data(localPath?.let { File(it) } ?: imageUrl.takeIf { it.isNotBlank() })
            .crossfade(true)
            .build(),
        contentDescription = contentDescription,
        contentScale = contentScale,
        modifier = modifier
    )
}

/**
 * The card is centred in all available space, and its width wraps the spinner and the message.
 */
@Composable
fun LoadingState(modifier: Modifier = Modifier, message: String = "正在加载...") {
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
                Text(message, color = TextPrimary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Fills its space and centres an icon, the message and a retry button in a column. The button's
 * label is fixed, and a tap only calls onRetry.
 */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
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

/**
 * The book icon form. The line under the title may be passed as message, subtitle or detail; the
 * first one given is shown.
 */
@Composable
fun EmptyState(
    title: String,
    message: String? = null,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
    subtitle: String? = null,
    detail: String? = null
) {
    // Only null falls through to the next choice. An empty message counts as given, so it hides a
    // subtitle. With all three null the line is an empty string, which still takes its Text slot
    // and the 6dp gap above it.
    EmptyState(Icons.AutoMirrored.Rounded.MenuBook, title, message ?: subtitle ?: detail.orEmpty(), modifier, action)
}

/**
 * Uses fillMaxWidth rather than fillMaxSize, so it sits at the top of its space with 54dp of
 * vertical padding and can live inside a scrolling list. The 18dp gap before the action is added
 * only when there is an action.
 */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null
) {
    Column(
        modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 54.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, null, modifier = Modifier.size(66.dp), tint = TextMuted)
        Spacer(Modifier.height(15.dp))
        Text(title, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Text(message, color = TextMuted, style = MaterialTheme.typography.bodyMedium)
        action?.let {
            Spacer(Modifier.height(18.dp))
            it()
        }
    }
}

/**
 * A tappable row styled like a search field; it takes no typing and only calls onClick. Clip comes
 * before background and clickable, so both follow the rounded shape. The padding comes after
 * clickable, so the full 48dp row, inset included, is tappable.
 */
@Composable
fun SearchBarButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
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
        MainTabs.forEach { tab ->
            val selected = currentRoute == tab.route
            // The category tab puts its icon in a 28dp circle. Because the indicator is
            // transparent, selection shows only as the violet gradient and the white icon tint.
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
                                        Brush.linearGradient(listOf(VioletBright, VioletPrimary))
                                    } else {
                                        Brush.linearGradient(listOf(SurfaceSecondary, SurfacePrimary))
                                    }
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                tab.icon,
                                contentDescription = null,
                                modifier = Modifier.size(15.dp),
                                tint = if (selected) Color.White else TextMuted
                            )
                        }
                    },
                    label = { Text(tab.label) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedTextColor = VioletBright,
                        unselectedTextColor = TextMuted,
                        indicatorColor = Color.Transparent
                    )
                )
            } else {
                // The other tabs set no icon colours, so their selected and unselected icon tints
                // come from the NavigationBarItemDefaults values. Only the label colours are set
                // here.
                NavigationBarItem(
                    selected = selected,
                    onClick = { onNavigate(tab.route) },
                    icon = {
                        Icon(tab.icon, contentDescription = null, modifier = Modifier.size(22.dp))
                    },
                    label = { Text(tab.label) },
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
 * Icon, gap and label for a retry button. The RowScope receiver matches the content slot of a
 * Material3 Button, so this value can be passed directly as a button's content.
 */
val ErrorRetryAction: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Refresh, null)
    Spacer(Modifier.width(7.dp))
    Text("重新加载")
}

/**
 * Home's search bar: the same tappable field as [SearchBarButton], inset 16dp from the screen edges
 * unless another modifier is given.
 */
@Composable
fun SearchEntry(placeholder: String, onClick: () -> Unit, modifier: Modifier = Modifier.padding(horizontal = 16.dp)) {
    SearchBarButton(placeholder, onClick, modifier)
}

/**
 * A [SectionHeader] with an optional muted line under the title, aligned with the title text. The
 * default modifier applies the 16dp screen inset.
 */
@Composable
fun SectionTitle(title: String, subtitle: String? = null, modifier: Modifier = Modifier.padding(horizontal = 16.dp)) {
    Column(modifier.fillMaxWidth()) {
        // A bare Modifier is passed so that SectionHeader's default 16dp inset is not added on top
        // of the one this column already has.
        SectionHeader(title, Modifier)
        // 4dp bar + 9dp gap puts the subtitle under the first letter of the title.
        subtitle?.let {
            Spacer(Modifier.height(4.dp))
            Text(it, modifier = Modifier.padding(start = 13.dp), color = TextMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * One grid cell: a [PosterCard] filling the cell's width, showing the comic's score as the badge and
 * its status under the title.
 */
@Composable
fun ComicGridCard(comic: ComicCard, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The overlay text defaults to on, so the status is drawn under the title on the cover, and
    // the score becomes the corner badge.
    PosterCard(comic.title, comic.cover, onClick, modifier.fillMaxWidth(), score = comic.score, status = comic.status)
}

/**
 * A grid of [ComicGridCard]s laid out as plain rows, so it can sit inside a lazy list item. A short
 * last row keeps the cell width by leaving the missing cells empty. A tap reports the comic's id.
 */
@Composable
fun SearchGrid(comics: List<ComicCard>, onComicClick: (Long) -> Unit, modifier: Modifier = Modifier, columns: Int = 3) {
    Column(modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // For example, 7 comics with 3 columns give rows of 3, 3 and 1. The last row adds 2
        // weighted spacers, so its single card keeps a third of the width. columns must be
        // positive, because chunked throws IllegalArgumentException for a size of zero or less.
        comics.chunked(columns).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Every cell and spacer has weight 1, so the cells share the row width equally
                // after the 10dp gaps.
                row.forEach { comic -> ComicGridCard(comic, { onComicClick(comic.id) }, Modifier.weight(1f)) }
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Header of a pushed screen: a large title with a muted subtitle, and at the end a rounded action
 * button with an icon and a short label. It adds no status bar inset; the list around it does.
 */
@Composable
fun HomeHeader(title: String, subtitle: String, actionTitle: String, actionIcon: ImageVector, onActionClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 18.dp, top = 14.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineMedium, color = TextPrimary, fontWeight = FontWeight.Black)
            Text(subtitle, style = MaterialTheme.typography.labelMedium, color = TextMuted)
        }
        // Clip comes before background and clickable, so the pill's rounded shape bounds both its
        // fill and its ripple. The inner padding is part of the tap target.
        Row(
            Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(SurfaceSecondary.copy(alpha = 0.86f))
                .clickable(onClick = onActionClick)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(actionIcon, null, modifier = Modifier.size(18.dp), tint = TextPrimary)
            Spacer(Modifier.width(6.dp))
            Text(actionTitle, color = TextPrimary, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * [HomeHeader] whose action is "返回" with a back arrow.
 */
@Composable
fun ScreenHeader(title: String, subtitle: String, onBack: () -> Unit) {
    HomeHeader(title, subtitle, "返回", Icons.AutoMirrored.Rounded.ArrowBack, onBack)
}

/**
 * One option of a segmented control. The selected option is filled violet with white text; the
 * others are a dim pill with secondary text. Width comes from the modifier, usually a weight.
 */
@Composable
fun Segment(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier
            .height(36.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) VioletPrimary else SurfaceSecondary.copy(alpha = 0.6f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Limited to one line with no ellipsis set, so a label too long for the segment's width is
        // cut off at the edge.
        Text(
            text,
            color = if (selected) Color.White else TextSecondary,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1
        )
    }
}

/**
 * Text field colours for the settings page: light text on a dark filled field, a violet cursor,
 * label and focus line, and no line while unfocused.
 */
@Composable
fun settingInputStyle(): TextFieldColors = TextFieldDefaults.colors(
    focusedTextColor = TextPrimary,
    unfocusedTextColor = TextPrimary,
    focusedContainerColor = SurfaceSecondary,
    unfocusedContainerColor = SurfaceSecondary.copy(alpha = 0.72f),
    cursorColor = VioletBright,
    focusedIndicatorColor = VioletBright,
    unfocusedIndicatorColor = Color.Transparent,
    focusedLabelColor = VioletBright,
    unfocusedLabelColor = TextMuted
)
