package unnamed

import android.content.Intent
import com.talbenor.free.mp3.music.download.ui.MainActivity
import com.talbenor.free.mp3.music.download.ui.SplashActivity

/**
 * Opens the main screen and closes the splash.
 */
class StartMainRunnable(private val activity: SplashActivity) : Runnable {
    override fun run() {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
