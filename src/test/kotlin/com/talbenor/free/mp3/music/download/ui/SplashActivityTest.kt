/*
 * Checks that the splash copies the config document into configs and opens MainActivity after two
 * seconds of looper time. A missing document or an unreachable store leaves configs untouched, and
 * MainActivity opens anyway. The firestore.dir property picks the documents folder and is cleared
 * after each test.
 */
package com.talbenor.free.mp3.music.download.ui

import android.os.Looper
import com.talbenor.free.mp3.music.download.AppHost
import com.talbenor.free.mp3.music.download.configs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @After
    fun restoreDocuments() {
        // Cleared so later tests read the documents from the default folder again.
        System.clearProperty("firestore.dir")
    }

    private fun launchSplash(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppHost.idle()
        return splash
    }

    @Test
    fun storesTheConfigDocumentAndOpensMainTwoSecondsLater() {
        val splash = launchSplash()

        // Set from the config document during setup and the first idle, before any delay runs.
        assertEquals("http://127.0.0.1:8765/", configs.apiUrl)
        assertEquals("http://127.0.0.1:8765/images/", configs.apiUrlImg)
        assertEquals("stand-in-token", configs.apiToken)
        // At 1900 ms nothing has started; the further 100 ms reaching 2000 ms starts MainActivity
        // and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aMissingDocumentOrAFailedFetchKeepsTheConfigsAndStillOpensMain() {
        // Exists but holds no config document.
        File("target/no-documents").mkdirs()
        // an existing folder without the document, then no folder: Firestore can't be reached
        for (folder in listOf("target/no-documents", "target/unreachable")) {
            // Reset before each launch, so a value overwritten by the splash would show up.
            configs.apiUrl = "http://kept/"
            System.setProperty("firestore.dir", folder)
            val splash = launchSplash()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

            assertEquals("http://kept/", configs.apiUrl)
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        }
    }
}
