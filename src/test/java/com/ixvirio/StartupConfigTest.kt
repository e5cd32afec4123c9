/*
 * Runs MainActivity under Robolectric against the local stub server and checks what the app does
 * with the config JSON it fetches at start. Each test writes the JSON to a temporary app.json,
 * points the stub at that file and launches the activity. The Compose rule then waits for texts
 * and clicks, and the test checks the intents recorded by the shadow application and the stub's
 * launch-report count. The rules run in their order numbers, so the server and its system property
 * exist before any activity starts.
 */
package com.ixvirio

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The remote config read at start: update dialog, notice dialog, launch report, and a config that fails. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartupConfigTest {
    /**
     * A lower order is the outer rule: the server starts first and stops last, after the temporary
     * folder and the Compose rule have finished.
     */
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val temp = TemporaryFolder()
    @get:Rule(order = 2) val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<IxviRioApp>()

    /** Serves [json] as the config, then starts MainActivity. */
    private fun launchWith(json: String?): ActivityScenario<MainActivity> {
        val file = File(temp.root, "app.json")
        // With null nothing is written, so the stub finds no file and answers 404.
        if (json != null) file.writeText(json)
        server.server.setConfigFile(file.toPath())
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Each text is also the assertion message, so a failure names the text that was found.
     */
    private fun assertNoText(vararg texts: String) =
        texts.forEach { assertTrue(it, rule.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty()) }

    private fun assertOpened(link: String) {
        // Takes the oldest activity start the shadow has recorded, so each call checks the next
        // one.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(link, intent.dataString)
    }

    @Test fun newerVersionShowsUpdateDialogWhoseButtonOpensTheLink() = launchWith(
        """{"ver":"9.0","text":"修复了阅读器问题","link":"https://example.com/app.apk","hd":"ok","hd_title":"公告"}""",
    ).use {
        rule.waitForText("发现新版本")
        rule.onNodeWithText("修复了阅读器问题").assertExists()
        assertNoText("公告")
        rule.onNodeWithText("立即更新").performClick()
        assertOpened("https://example.com/app.apk")
        // Checks that no launch report has reached the stub while the update dialog is shown.
        assertEquals(0, server.server.launchReports())
    }

    /**
     * The update names the app's own package, so the started activity can be checked against
     * app.packageName.
     */
    @Test fun installedUpdatePackageIsLaunchedBehindTheOpeningDialog() = launchWith(
        """{"ver":"9.0","gopackagname":"${app.packageName}"}""",
    ).use {
        rule.waitForText("发现新版本")
        rule.onNodeWithText("立即更新").performClick()
        rule.waitForText("正在打开更新")
        // The package is started after the dialog's pause, on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(app.packageName, shadowOf(app).nextStartedActivity.component?.packageName)
        rule.waitForText("立即更新")
    }

    /**
     * The config's version is the app's own AppConfig.VERSION, and the notice fields are filled
     * in.
     */
    @Test fun noticeDialogShowsAndItsButtonOpensTheLinkAndCloses() = launchWith(
        """{"ver":"${AppConfig.VERSION}","hd":"ok","hd_title":"公告","hd_text":"周末服务器维护","hd_btn":"查看详情","hd_link":"https://example.com/notice"}""",
    ).use {
        rule.waitForText("公告")
        rule.onNodeWithText("周末服务器维护").assertExists()
        rule.onNodeWithText("查看详情").performClick()
        assertOpened("https://example.com/notice")
        rule.waitForIdle()
        assertNoText("公告", "周末服务器维护", "查看详情")
    }

    @Test fun plainConfigShowsNoDialogAndReportsTheLaunch() = launchWith("""{"ver":"1.0","hd":"no"}""").use {
        rule.waitForText("铁拳少年")
        rule.waitUntil(15_000) { server.server.launchReports() > 0 }
        assertNoText("发现新版本", "通知", "好的")
    }

    @Test fun failingConfigLeavesTheAppUsable() {
        // First with no config file at all, then with a file whose body is HTML rather than JSON;
        // the second write replaces the same app.json.
        launchWith(null).use {
            rule.waitForText("铁拳少年")
            assertNoText("发现新版本", "通知")
        }
        launchWith("<html>502 Bad Gateway</html>").use {
            rule.waitForText("铁拳少年")
            assertNoText("发现新版本", "通知")
        }
    }
}
