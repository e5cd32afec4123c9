/*
 * Renders the settings screen as one scrolling list of titled card sections: connection, reading,
 * offline cache, recent comics, recommendations, favorites and appearance. Values come from a
 * SettingsViewModel's settings state, and each control sends changes back through that view
 * model's update methods. The controls are controlled inputs: they show the current settings state
 * and only change once that state emits a new value. SettingsSection, SettingToggle and
 * SettingIcon give every section, switch row and icon the same look.
 */
package com.ixvirio.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBackground
import com.ixvirio.ui.components.ScreenHeader
import com.ixvirio.ui.components.Segment
import com.ixvirio.ui.components.settingInputStyle
import com.ixvirio.ui.theme.FavoritePink
import com.ixvirio.ui.theme.SurfacePrimary
import com.ixvirio.ui.theme.SurfaceSecondary
import com.ixvirio.ui.theme.TextMuted
import com.ixvirio.ui.theme.TextPrimary
import com.ixvirio.ui.theme.TextSecondary
import com.ixvirio.ui.theme.VioletBright
import com.ixvirio.ui.theme.VioletGradient
import com.ixvirio.ui.theme.VioletPrimary

/**
 * Builds the view model from the container's settings and library repositories and lays out every
 * section in a LazyColumn; onBack is only handed to the header.
 */
@Composable
fun SettingsScreen(container: AppContainer, onBack: () -> Unit) {
    // viewModel() returns the instance already stored for the current ViewModelStoreOwner, so this
    // initializer runs only when no SettingsViewModel exists yet for that owner.
    val viewModel: SettingsViewModel = viewModel(factory = viewModelFactory {
        initializer { SettingsViewModel(container.settingsRepository, container.libraryRepository) }
    })
    // The flow is collected only while the lifecycle is at least STARTED, and each new settings
    // value recomposes the screen.
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    AppBackground {
        // The system bar paddings keep the list clear of the status and navigation bars, and the
        // extra 34dp of bottom content padding leaves space after the last card.
        LazyColumn(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(), contentPadding = PaddingValues(bottom = 34.dp)) {
            item { ScreenHeader("设置", "接口与访问", onBack) }
            // Both fields display settings values and pass each edit to the view model, so typed
            // text appears only after the settings state reflects it; PasswordVisualTransformation
            // masks the displayed text, not the stored value.
            item { SettingsSection("连接") { TextField(settings.apiBaseUrl, viewModel::updateServer, Modifier.fillMaxWidth().padding(14.dp, 8.dp), label = { Text("服务器") }, singleLine = true, colors = settingInputStyle()); TextField(settings.password, viewModel::updatePassword, Modifier.fillMaxWidth().padding(14.dp, 8.dp), label = { Text("密码") }, visualTransformation = PasswordVisualTransformation(), singleLine = true, colors = settingInputStyle()); Box(Modifier.padding(14.dp).height(42.dp).widthIn(min = 106.dp).clip(RoundedCornerShape(16.dp)).background(VioletGradient).clickable {}, contentAlignment = Alignment.Center) { Text("保存并刷新", color = Color.White, fontWeight = FontWeight.Bold) } } }
            // A segment is marked selected only when webtoonMode equals its exact string ("paged"
            // or "longStrip"), so any other stored string marks neither segment.
            item { SettingsSection("阅读") { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { Text("阅读模式", color = TextSecondary); Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(SurfaceSecondary.copy(alpha = 0.72f)).padding(4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) { Segment("分页", settings.webtoonMode == "paged", { viewModel.updateWebtoon("paged") }, Modifier.weight(1f)); Segment("长条", settings.webtoonMode == "longStrip", { viewModel.updateWebtoon("longStrip") }, Modifier.weight(1f)) } }; SettingToggle(Icons.Default.LightMode, "阅读时保持亮屏", "阅读页面不会自动熄屏", settings.keepScreenOn, viewModel::updateKeepScreenOn) } }
            item { SettingsSection("离线缓存") { SettingToggle(Icons.Default.Wifi, "仅 Wi-Fi 下载", "移动数据下缓存任务会等到连上 Wi-Fi", settings.wifiOnlyDownload, viewModel::updateWifiOnly); SettingToggle(Icons.Default.Download, "自动缓存最新章节", "打开漫画详情时自动下载最新一话", settings.autoCacheLatest, viewModel::updateAutoCacheLatest) } }
            // The subtitle shows the current limit. A segment is selected only when
            // recentItemLimit equals its value, so with a stored limit of 50 only the "50" segment
            // is marked, and a value outside 20, 50, 100 and 200 marks none.
            item { SettingsSection("最近漫画") { SettingToggle(Icons.Default.History, "记录最近阅读", "${settings.recentItemLimit} 条历史，浏览本地最近库", settings.recentHistoryEnabled, { viewModel.updateRecentEnabled(it) }); Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) { listOf(20, 50, 100, 200).forEach { value -> Segment("$value", settings.recentItemLimit == value, { viewModel.updateRecentLimit(value) }, Modifier.weight(1f)) } } } }
            // updateFeed takes a Boolean from the toggle and an Int from the segments, so it
            // resolves to two overloads; as with the recent limit, a feedRows value other than 15,
            // 30 or 45 selects no segment.
            item { SettingsSection("猜你喜欢") { SettingToggle(Icons.Default.Favorite, "猜你喜欢", "${settings.feedRows} 个推荐卡片，收藏后自动为你准备", settings.feedEnabled, { viewModel.updateFeed(it) }); Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) { listOf(15, 30, 45).forEach { value -> Segment("$value", settings.feedRows == value, { viewModel.updateFeed(value) }, Modifier.weight(1f)) } } } }
            // The weighted Column takes the width left over between the icon and the pill-shaped
            // button, which keeps at least 86dp.
            item { SettingsSection("收藏") { Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.FavoriteBorder, null, tint = FavoritePink); Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Text("导出本地收藏", color = TextPrimary); Text("ZIP 可下载色类型文件", color = TextMuted, fontSize = 11.sp) }; Box(Modifier.height(36.dp).widthIn(min = 86.dp).clip(CircleShape).background(VioletGradient).clickable {}, contentAlignment = Alignment.Center) { Text("导出", color = Color.White, fontWeight = FontWeight.Bold) } } } }
            item { SettingsSection("外观") { SettingToggle(Icons.Default.Palette, "桌面与启动器", "外观今后还能多一个窗口，不用挤在系统设置里", false, {}); SettingToggle(Icons.Default.Code, "关于与 API", "开发者入口用文字标出，不再藏成按钮", false, {}) } }
        }
    }
}

/**
 * Places a small muted title above a rounded, nearly opaque card and stacks the section's content
 * vertically inside it.
 */
@Composable private fun SettingsSection(title: String, content: @Composable () -> Unit) { Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) { Text(title, color = TextMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 4.dp, bottom = 8.dp)); Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(SurfacePrimary.copy(alpha = .90f))) { content() } } }
/**
 * The whole row is clickable and calls the same callback as the Switch with the negated value, so
 * tapping the text or the switch reports the same new state. The divider is inset 63dp at the
 * start, close to where the text begins after 14dp of padding, the 38dp icon and the 12dp spacer
 * (64dp).
 */
@Composable private fun SettingToggle(icon: ImageVector, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) { Row(Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) }.padding(14.dp, 13.dp), verticalAlignment = Alignment.CenterVertically) { SettingIcon(icon); Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Text(title, color = TextPrimary); Text(subtitle, color = TextMuted, fontSize = 11.sp) }; Switch(checked = checked, onCheckedChange = onCheckedChange, colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = VioletBright, uncheckedThumbColor = TextMuted, uncheckedTrackColor = SurfaceSecondary.copy(alpha = .65f), uncheckedBorderColor = TextMuted.copy(alpha = .7f))) }; HorizontalDivider(Modifier.padding(start = 63.dp, end = 14.dp), color = SurfaceSecondary.copy(alpha = .75f)) }
/**
 * Draws the icon at 20dp, centered in a 38dp circle filled with the primary violet at 16% alpha.
 */
@Composable private fun SettingIcon(icon: ImageVector) { Box(Modifier.size(38.dp).clip(CircleShape).background(VioletPrimary.copy(alpha = .16f)), contentAlignment = Alignment.Center) { Icon(icon, null, Modifier.size(20.dp), tint = VioletBright) } }
