/*
 * Drives the app from its launcher entry, one phase at a time, with virtual time on the main
 * looper. Robolectric only records activity starts, so each started intent is turned into a built
 * activity by hand. The service and the storage grant come from AppHost, and both must be in place
 * before MainActivity's setup and its permission result.
 */
package com.talbenor.free.mp3.music.download

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.MusicApiServer
import com.talbenor.free.mp3.music.download.ui.MainActivity
import com.talbenor.free.mp3.music.download.ui.home.HomeFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The start: Android's part under Robolectric. It starts the stand-in backend, launches the
 * package's launch intent, creates MusicService when MainActivity binds it, grants the storage
 * permission when asked, runs the main looper until the home tab has loaded, then prints the texts
 * on screen and, where native graphics load (-Drobolectric.graphicsMode=NATIVE), a screenshot.
 * Outside surefire's default includes: `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppLauncher {

    @Test
    fun launch() {
        // The server must be up before the home tab sends its chart requests.
        MusicApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The activity class is taken from the manifest's launch intent rather than named, so the
        // test follows whichever activity the package declares.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launchIntent.component!!.className) as Class<AppCompatActivity>
        val splash = Robolectric.buildActivity(launcher, launchIntent).setup().visible().get()
        // Two seconds of looper time let the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // Robolectric records the started intent instead of opening the activity, so MainActivity
        // is built from it below.
        val mainIntent = shadowOf(splash).nextStartedActivity
        // Created before setup, because MainActivity binds the service during setup.
        AppHost.createMusicService()
        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().visible().get()
        // Null when no permission was requested. The grant comes before the result callback, so
        // checks made inside the callback see it.
        val request = shadowOf(main).lastRequestedPermission
        if (request != null) {
            AppHost.grantStorage()
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as HomeFragment
        val charts = listOf(R.id.recyclerView, R.id.recyclerViewG).map { home.requireView().findViewById<RecyclerView>(it) }
        // Waits until every chart has rows and every row's image has a drawable, loaded or
        // placeholder.
        AppHost.waitUntil {
            charts.all { chart -> chart.childCount > 0 && (0 until chart.childCount).all { chart.getChildAt(it).findViewById<ImageView>(R.id.songImage).drawable != null } }
        }

        val root = main.window.decorView
        println("On screen:")
        printTexts(root)
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap)) // starts the images' cross-fade
            // One more second lets the cross-fade finish, so the second draw captures the final
            // images.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            root.draw(Canvas(bitmap))
            val out = File("target/screenshots/main.png")
            out.parentFile!!.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath}")
        }
    }

    /**
     * Depth-first; a hidden view's whole subtree is skipped because the check comes before the
     * recursion, and blank texts are not printed.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
