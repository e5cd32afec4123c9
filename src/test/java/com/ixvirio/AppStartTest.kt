package com.ixvirio

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start command: the app against the local server, with a screenshot of its first screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun launchShowsHomeWithBottomBar() {
        rule.waitForText("铁拳少年")
        // "书架" and "分类" also stand among Home's quick actions, so the bar's are the last of each.
        listOf("首页", "排行", "分类", "书架", "缓存").forEach { rule.onAllNodesWithText(it).onLast().assertIsDisplayed() }
        val png = rule.onRoot().captureRoboImage(rule.activity.window).savePng("target/screenshots/home.png")
        assertTrue(png.length() > 1000)
    }
}
