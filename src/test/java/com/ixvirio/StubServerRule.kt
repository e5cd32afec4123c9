package com.ixvirio

import com.ixvirio.di.AppContainer
import com.ixvirio.stub.StubServer
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.rules.ExternalResource

/**
 * Starts the local stand-in for the comic site and config server on a free port and points the
 * app's HTTP clients at it; stops it and clears the setting afterwards. Order it before the
 * activity rule so the app's first requests already reach it.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
        private set

    override fun before() {
        server = StubServer.start(0)
        System.setProperty(AppContainer.LOCAL_SERVER_PROPERTY, server.baseUrl())
    }

    /** Points the app at a port nothing listens on, so every request fails until [online]. */
    fun offline() {
        val closed = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty(AppContainer.LOCAL_SERVER_PROPERTY, "http://127.0.0.1:$closed")
    }

    fun online() {
        System.setProperty(AppContainer.LOCAL_SERVER_PROPERTY, server.baseUrl())
    }

    override fun after() {
        System.clearProperty(AppContainer.LOCAL_SERVER_PROPERTY)
        server.stop()
    }
}

/** Waits, advancing the app, until some node shows [text]. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Home → 铁拳少年 → 开始阅读, which opens 第1话 街头 in the reader unless something stands in its way. */
fun ComposeTestRule.openFirstChapter() {
    waitForText("铁拳少年")
    onAllNodesWithText("铁拳少年").onFirst().performClick()
    waitForText("开始阅读")
    onAllNodesWithText("开始阅读").onFirst().performClick()
}
