/*
 * Checks the reward-ad gate that stands before reading a chapter, both through MainActivity and by
 * calling the repository and state directly. Three rules run in order: the stub server, then a
 * rule that points the server at a fresh config file and seeds the reward store with yesterday's
 * count, then the activity. This order means the app's first config request and its first read of
 * the store already see the test data. HJAdsSdkReward.fillLoadsForTests decides whether ad loads
 * succeed; tests set it before or during a flow, and @After clears it.
 */
package com.ixvirio

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.hzhj.openads.HJAdsSdkReward
import com.ixvirio.ads.DailyRewardProgress
import com.ixvirio.ads.RewardAdRepository
import com.ixvirio.ads.RewardAdState
import com.ixvirio.ads.rewardAdDataStore
import com.ixvirio.ads.rewardAdDateKey
import java.io.File
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The reward-ad reading gate. Before the app starts, each test serves a config (ads on with
 * adcs = 2, or ads off for adsOff*) and stores 2 rewards dated yesterday, which must count as none today.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RewardAdGateTest {
    @get:Rule(order = 0) val server = StubServerRule()
    /**
     * Order 1 puts this rule inside the server rule, whose object it configures, and outside the
     * activity rule, so it runs before the app starts.
     */
    @get:Rule(order = 1) val config = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // The method-name prefix picks the config: tests named adsOff… get "no", all
                // others get "ok".
                val ad = if (description.methodName.startsWith("adsOff")) "no" else "ok"
                val file = File.createTempFile("config", ".json").apply { deleteOnExit() }
                // adcs = 2 is the required count shown as 0/2, and adbtn and adtext are the texts
                // the UI tests tap and look for.
                file.writeText("""{"ver":"1.02","ad":"$ad","adcs":2,"adbtn":"观看广告","adtext":"看完广告继续阅读","appid":"app-1","jlid":"slot-1"}""")
                server.server.setConfigFile(file.toPath())
                // The date key for one day earlier (86,400,000 ms), with count 2; if stale counts
                // were honoured the gate would open at once.
                storeRewards(rewardAdDateKey(System.currentTimeMillis() - 86_400_000L), 2)
                base.evaluate()
            }
        }
    }
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The flag is static, so a fill enabled in one test would otherwise carry into the next.
     */
    @After fun noFill() { HJAdsSdkReward.fillLoadsForTests = false }

    /**
     * Writes the date and count keys whose effect countResetsOnNewDay observes through the
     * repository's snapshot.
     */
    private fun storeRewards(dateKey: String, count: Int) = runBlocking {
        ApplicationProvider.getApplicationContext<Context>().rewardAdDataStore.edit {
            it[stringPreferencesKey("reward_date")] = dateKey
            it[intPreferencesKey("reward_count")] = count
        }
    }

    /**
     * Absence is polled through this, since the gate can close after the click returns.
     */
    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test fun adsOffOpensChapterFreely() {
        rule.openFirstChapter()
        rule.waitForText("铁拳少年 · 1/2")
        assertTrue(gone("阅读解锁"))
    }

    /** Yesterday's 2 rewards count as 0 today, so the gate shows with 0/2 and stays until 2 are recorded today. */
    @Test fun gateStaysUntilRequiredRewardsToday() {
        // Set before the chapter opens so the gate's first load already fills.
        HJAdsSdkReward.fillLoadsForTests = true
        rule.openFirstChapter()
        rule.waitForText("阅读解锁")
        rule.waitForText("今日已完成 0/2")
        rule.onNodeWithText("看完广告继续阅读").assertExists()
        rule.waitForText("观看广告")
        rule.onNodeWithText("观看广告").performClick()
        // One reward moves the count from 0/2 to 1/2, and the gate stays.
        rule.waitForText("今日已完成 1/2")
        rule.waitForText("观看广告")
        rule.onNodeWithText("观看广告").performClick()
        // The second reward reaches 2 of 2, so the gate closes and the chapter header appears.
        rule.waitUntil(15_000) { gone("阅读解锁") }
        rule.waitForText("铁拳少年 · 1/2")
    }

    @Test fun failedLoadShowsErrorAndButtonRetries() {
        rule.openFirstChapter()
        // With fills off, the first load fails and the error text shows.
        rule.waitForText("广告加载失败，请点击按钮重试。")
        HJAdsSdkReward.fillLoadsForTests = true
        // With fills now on, the button retries the load instead of playing an ad.
        rule.onNodeWithText("观看广告").performClick()
        rule.waitUntil(15_000) { gone("广告加载失败，请点击按钮重试。") }
        rule.onNodeWithText("观看广告").performClick() // the loaded ad plays and grants one reward
        rule.waitForText("今日已完成 1/2")
    }

    /** A new day's key reads the stored count as 0 and the next reward starts again from 1. */
    @Test fun countResetsOnNewDay() = runBlocking {
        val repository = RewardAdRepository(rule.activity.application)
        storeRewards(rewardAdDateKey(), 2)
        // Today's key with count 2 is read back as 2.
        assertEquals(2, repository.snapshot().rewardedCount)
        storeRewards(rewardAdDateKey(System.currentTimeMillis() - 86_400_000L), 2)
        // The same count under yesterday's key reads as 0.
        assertEquals(0, repository.snapshot().rewardedCount)
        // A reward on a stale day starts again from 1 under today's key.
        repository.recordReward()
        assertEquals(DailyRewardProgress(rewardAdDateKey(), 1), repository.snapshot())
    }

    /** The gate and date rules: a count only for today's key, per time zone; progress text only when N > 1. */
    @Test fun gateAndDayRules() {
        val state = RewardAdState(configLoaded = true, adRequired = true, requiredCount = 1)
        // Config loaded, ads required and no rewards yet, so reading is locked.
        assertTrue(state.unlockRequired)
        // With a required count of 1 no progress text is shown.
        assertNull(state.progressText)
        // Any one of these clears the gate: the required count is reached, the config is not
        // loaded, or zero rewards are required.
        assertFalse(state.copy(rewardedCount = 1).unlockRequired)
        assertFalse(state.copy(configLoaded = false).unlockRequired)
        assertFalse(state.copy(requiredCount = 0).unlockRequired)
        assertEquals("今日已完成 1/3", state.copy(requiredCount = 3, rewardedCount = 1).progressText)
        // One millisecond before midnight UTC.
        val lateUtc = 1_718_150_400_000L - 1 // 2024-06-11 23:59:59.999 UTC
        assertEquals("2024-06-11", rewardAdDateKey(lateUtc, TimeZone.getTimeZone("UTC")))
        assertEquals("2024-06-12", rewardAdDateKey(lateUtc + 1, TimeZone.getTimeZone("UTC")))
        // The same instant is already the next day's key in Shanghai, at UTC+8.
        assertEquals("2024-06-12", rewardAdDateKey(lateUtc, TimeZone.getTimeZone("Asia/Shanghai")))
    }
}
