/*
 * MainActivity hosts three tab fragments in one container, keeps a started and bound MusicService,
 * and mirrors that service's player in a bottom bar with a title, a seek bar and a play/pause
 * button. When the service connects, the binder hands over the player adapter and the notification
 * manager, and a PlaybackListener is registered on the player. From then on, player callbacks move
 * the seek bar and switch the icon. States other than PAUSED call refreshPlaybackState, which
 * starts playback and posts a delayed task that sets the service's foreground notification. The
 * activity binds in onCreate and in every onResume, unbinds in every onPause, and stops the
 * service in onDestroy unless the activity is only being recreated. It also requests storage
 * permission, creates a Music folder, and loads banner and interstitial ads.
 */
package com.talbenor.free.mp3.music.download.ui

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.talbenor.free.mp3.music.download.R
import com.talbenor.free.mp3.music.download.player.MusicNotificationManager
import com.talbenor.free.mp3.music.download.player.MusicService
import com.talbenor.free.mp3.music.download.player.PlaybackInfoListener
import com.talbenor.free.mp3.music.download.player.PlayerAdapter
import com.talbenor.free.mp3.music.download.player.musicplayer.MusicPlayer
import com.talbenor.free.mp3.music.download.ui.download.DownloadFragment
import com.talbenor.free.mp3.music.download.ui.home.HomeFragment
import com.talbenor.free.mp3.music.download.ui.search.SearchFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import java.io.File

class MainActivity : AppCompatActivity() {

    /**
     * Tags register each fragment in the FragmentManager, so navigation can reuse an instance that
     * is still there instead of building a new one.
     */
    private val homeTag = "fragment_home"
    private val searchTag = "fragment_search"
    private val downloadTag = "fragment_download"
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the storage answer.
     */
    var REQUEST_CODE_WRITE_STORAGE_PERMISION = 105
    private var musicService: MusicService? = null
    private var mPlayer: PlayerAdapter? = null
    /**
     * While true, position callbacks leave the seek bar alone so they do not fight the user's
     * drag.
     */
    private var userIsSeeking = false
    /**
     * Created on the first service connection only; the null check in onServiceConnected stops
     * each rebind from registering another listener.
     */
    var playbackListener: PlaybackListener? = null
        private set
    private var musicNotificationManager: MusicNotificationManager? = null
    private var interstitialAd: InterstitialAd? = null

    private lateinit var adView: AdView
    /**
     * Set by checkStoragePermissions; a later grant opens the download tab only when this is true.
     */
    private var pendingDownload: Boolean? = false
    /**
     * The global layout listener fires on every layout pass, so this flag limits banner setup to
     * the first pass.
     */
    private var adViewLoaded = false

    /**
     * Null until doBindService runs. doUnbindService unwraps it with !!, so it depends on onCreate
     * having bound before the first onPause.
     */
    private var serviceBound: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Firebase.analytics
        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        MobileAds.initialize(this)

        navView.setOnNavigationItemSelectedListener(navigationListener)
        // Tapping the included player bar opens the MusicPlayer view through the support fragment
        // manager.
        findViewById<View>(R.id.include).setOnClickListener { MusicPlayer.display(supportFragmentManager) }
        // false means a grant at startup only creates the folder and does not jump to the download
        // tab.
        checkStoragePermissions(false)

        // After a recreation the FragmentManager restores the fragment that was showing, so Home
        // is added only on the first creation.
        if (savedInstanceState == null) {
            switchFragment(HomeFragment(), homeTag)
        }

        doBindService()

        // Prepare the Interstitial Ad Activity
        interstitialAd = InterstitialAd(this)

        // Insert the Ad Unit ID
        interstitialAd!!.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"

        // Loading early lets showInterstitial display the ad at once; onAdClosed below queues the
        // next one.
        interstitialAd!!.loadAd(AdRequest.Builder().build())

        // Prepare an Interstitial Ad Listener
        interstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Load the next interstitial.
                interstitialAd!!.loadAd(AdRequest.Builder().build())
            }
        }
    }

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast only succeeds for the LocalBinder that a service in the same process
            // returns.
            val binder = iBinder as MusicService.LocalBinder
            musicService = binder.instance
            mPlayer = musicService!!.mediaPlayerHolder
            musicNotificationManager = musicService!!.musicNotificationManager

            // onServiceConnected runs again after every rebind from onResume, and the listener
            // must be attached to the player only once.
            if (playbackListener == null) {
                playbackListener = PlaybackListener()
                mPlayer!!.setPlaybackInfoListener(playbackListener!!)
            }
            // A connection during playback pulls the bar up to date immediately, without waiting
            // for the next state callback.
            if (mPlayer != null) {
                if (mPlayer!!.isPlaying()) {
                    syncPlaybackUi()
                }
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Only the service reference is cleared; mPlayer and musicNotificationManager keep the
            // objects from the last connection.
            musicService = null
        }
    }

    /**
     * switchFragment compares against this by identity to skip committing the fragment that is
     * already shown.
     */
    private var currentFragment: Fragment? = null

    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.navigation_home -> {

                    // Find fragment with corresponding tag in the FragmentManager.
                    val fragment = supportFragmentManager.findFragmentByTag(homeTag) ?: HomeFragment()
                    switchFragment(fragment, homeTag)
                }
                R.id.navigation_download -> {
                    // Find fragment with corresponding tag in the FragmentManager.
                    val fragment = supportFragmentManager.findFragmentByTag(downloadTag) ?: DownloadFragment()
                    switchFragment(fragment, downloadTag)
                }
                R.id.navigation_search -> {
                    // Find fragment with corresponding tag in the FragmentManager.
                    val fragment = supportFragmentManager.findFragmentByTag(searchTag) ?: SearchFragment()
                    switchFragment(fragment, searchTag)
                }
            }

            // true marks the tapped item as selected; ids outside the three cases also return true
            // and change nothing.
            return@OnNavigationItemSelectedListener true
        }

    /**
     * Records whether the call came from the download flow, then asks for WRITE_EXTERNAL_STORAGE
     * when it is missing. Both rationale branches send the same request, and the answer arrives
     * later in onRequestPermissionsResult.
     */
    fun checkStoragePermissions(isFromDownload: Boolean) {
        pendingDownload = isFromDownload
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_WRITE_STORAGE_PERMISION)// asynchronously and the result will be provided to the callback.
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_WRITE_STORAGE_PERMISION)
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // You can directly ask for the permission.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_WRITE_STORAGE_PERMISION)
                }
            } else {
                // Permission is already held, so no callback will follow and the folder is made
                // right away.
                ensureMusicFolder()
            }
        }
    }

    override fun onBackPressed() {
        // Back only sends the task to the background, so the activity is not finished and the
        // service keeps running.
        moveTaskToBack(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recreation for a configuration change, such as a rotation, keeps the music playing.
        if (!isChangingConfigurations) stopMusicService()
    }

    override fun onPause() {
        super.onPause()
        // Each onPause unbinds and the next onResume binds again, so there is one bind/unbind pair
        // for each visible period.
        doUnbindService()
        if (mPlayer != null) {
            // Only a player reporting isMediaPlayer is told that the activity paused.
            if (mPlayer!!.isMediaPlayer())
                mPlayer!!.onPauseActivity()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Other request codes fall through to the base class only.
        if (requestCode == REQUEST_CODE_WRITE_STORAGE_PERMISION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // pendingDownload is a Boolean?, so it is compared with true instead of being used
                // as a condition.
                if(pendingDownload == true){
                    switchFragment(DownloadFragment(), downloadTag)
                }
                ensureMusicFolder()
            }
        }
    }

    /**
     * mPlayer is already set when an earlier connection exists. On the first start it is still
     * null, and onServiceConnected does the sync instead.
     */
    override fun onResume() {
        super.onResume()
        doBindService()
        if (mPlayer != null) {
            if (mPlayer!!.isPlaying()) {
                syncPlaybackUi()
            }
        }
    }

    fun doBindService() {
        // BIND_AUTO_CREATE creates the service if needed; startService below keeps it running
        // after unbinding until stopMusicService.
        bindService(
            Intent(this, MusicService::class.java), mConnection,
            Context.BIND_AUTO_CREATE
        )
        // Set as soon as bindService is called, which lets doUnbindService match every bind with
        // one unbind.
        serviceBound = true
        startService(Intent(this, MusicService::class.java))
    }

    fun doUnbindService() {
        if (serviceBound!!) {
            unbindService(mConnection)
            serviceBound = false
        }
    }

    fun ensureMusicFolder() {
        // The target is the Music directory under the external storage root, made with any missing
        // parents. The result of mkdirs is not read, and a RuntimeException is caught so the
        // caller continues.
        val path = Environment.getExternalStorageDirectory().toString() + "/Music"
        val file = File(path)
        if (!file.exists()) {
            try {
                file.mkdirs()
            } catch (er: RuntimeException) {
                er.toString()
            }
        }
    }

    /**
     * Returns true when a replace transaction was committed and false when the fragment is already
     * current. commit runs asynchronously, but currentFragment is updated at once.
     */
    fun switchFragment(fragment: Fragment, tag: String): Boolean {
        if (fragment != currentFragment) {

            supportFragmentManager.beginTransaction()
                // Replace current fragment with the fragment corresponding to selected item
                .replace(R.id.nav_host_fragment, fragment, tag)
                .commit()

            currentFragment = fragment

            return true
        }

        return false
    }

    fun stopMusicService() {
        stopService(Intent(this, MusicService::class.java))
    }

    /**
     * Returns null until the service has connected for the first time.
     */
    fun getmPlayer(): PlayerAdapter? {
        return mPlayer
    }

    fun syncPlaybackUi() {
        val skMusic = findViewById<SeekBar>(R.id.seekBar)
        // This mPlayer!! needs a non-null player; both callers shown check that before calling.
        skMusic.setEnabled(mPlayer!!.isMediaPlayer())
        if (mPlayer != null) {
            if (mPlayer!!.isMediaPlayer()) {
                mPlayer!!.onResumeActivity()
                // restore=true, startPlay=false: the title, maximum, progress and icon are
                // refreshed and the notification task runs in mode 1, but playback is not started.
                refreshPlaybackState(true, false)
            }
        }
    }

    /**
     * Mode 0 moves the service to the foreground with a new notification. Mode 1, only after a
     * restore from pause, leaves the foreground but keeps the notification, posts it again and
     * clears the flag, so a second run does nothing. Any other mode throws.
     */
    private class ServiceNotificationTask(private val mode: Int, private val activity: MainActivity) : Runnable {
        override fun run() {
            when (mode) {
                0 -> activity.musicService!!.startForeground(
                    MusicNotificationManager.NOTIFICATION_ID,
                    activity.musicNotificationManager!!.createNotification()
                )
                1 -> {
                    if (activity.musicService!!.isRestoredFromPause) {
                        activity.musicService!!.stopForeground(false)
                        activity.musicService!!.musicNotificationManager!!.notificationManager.notify(
                            MusicNotificationManager.NOTIFICATION_ID,
                            activity.musicService!!.musicNotificationManager!!.notificationBuilder!!.build()
                        )
                        activity.musicService!!.isRestoredFromPause = false
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * From a state change the call is (false, true): the bar is shown, playback starts, mode 0 is
     * queued, and the title and maximum are set. Progress and the icon are left to the other
     * callbacks.
     */
    fun refreshPlaybackState(restore: Boolean, startPlay: Boolean) {
        if (startPlay) {
            val llPlayer = findViewById<View>(R.id.include)
            llPlayer.visibility = View.VISIBLE
            mPlayer!!.mediaPlayer?.start()
            // The foreground notification is requested 200 ms after start() on a new Handler.
            Handler().postDelayed(ServiceNotificationTask(0, this@MainActivity), 200)
        }

        val song = mPlayer!!.currentSong
        val songTitle = findViewById<TextView>(R.id.songTitle)
        // The safe calls allow a layout without this view and a null song title.
        songTitle?.text = song?.title
        // The seek bar range equals the song duration, so positions from onPositionChanged can be
        // set directly; 0 for a song without one. Requires a current song.
        findViewById<SeekBar>(R.id.seekBar)?.max = song!!.duration ?: 0
        if(restore) {
            findViewById<SeekBar>(R.id.seekBar).progress =
                mPlayer!!.playerPosition
            updatePlayPauseButton()
            // The mode 1 task also runs 200 ms later, after the bar has been brought up to date.
            Handler().postDelayed(ServiceNotificationTask(1, this@MainActivity), 200)
        }
    }

    /**
     * PAUSED shows the play icon, every other state shows pause. Posting to the button runs the
     * change on the UI thread, also when called from the player listener.
     */
    fun updatePlayPauseButton() {
        val icon =
            if (mPlayer!!.state != PlaybackInfoListener.State.PAUSED) R.drawable.pause else R.drawable.play
        findViewById<ImageButton>(R.id.buttonPlayPause).post {
            run {
                findViewById<ImageButton>(R.id.buttonPlayPause).setImageResource(icon)
            }
        }
    }

    /**
     * As an inner class it reads mPlayer, userIsSeeking and the views of its MainActivity
     * directly.
     */
    inner class PlaybackListener : PlaybackInfoListener() {

        override fun onPositionChanged(position: Int) {
            if (!userIsSeeking) {
                // Progress can be set without conversion because refreshPlaybackState set the seek
                // bar maximum to the song duration.
                findViewById<SeekBar>(R.id.seekBar).progress = position
            }
        }

        override fun onStateChanged(@State state: Int) {
            updatePlayPauseButton()
            // Any state other than PAUSED shows the player bar and starts playback again.
            if (mPlayer!!.state != PlaybackInfoListener.State.PAUSED && mPlayer!!.state != PlaybackInfoListener.State.PAUSED) {
                refreshPlaybackState(false, true)
            }
        }

        /**
         * Completion changes nothing here; any following state arrives through onStateChanged.
         */
        override fun onPlaybackCompleted() {
        }
    }

    /**
     * Creates the banner and adds it to its container, then waits for layout so the container's
     * real width can be used to size the ad.
     */
    fun initializeResponsiveAd() {
        adView = AdView(this)
        val adContainer = findViewById<FrameLayout>(R.id.ad_view_container)
        adContainer.addView(adView)

        // Register a global layout listener to be called when the
        // view tree layout is inflated
        adContainer.viewTreeObserver.addOnGlobalLayoutListener(object:
            ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // Do only once
                if (!adViewLoaded) {
                    adViewLoaded = true
                    adView.adUnitId = "YOUR_BANNER_AD_UNIT_ID"

                    // Fetch the screen size
                    val display = windowManager.defaultDisplay
                    val outMetrics = DisplayMetrics()
                    display.getMetrics(outMetrics)
                    val density = outMetrics.density

                    // Example: a 1080 px container at density 2.625 gives 1080 / 2.625 = 411.43,
                    // which toInt cuts to a 411 dp ad width.
                    var adWidthPixels = adContainer.width.toFloat()


                    // If the ad hasn't been laid out, default to the full screen width
                    if (adWidthPixels == 0f) {
                        // A width of 0 means the container has not been measured yet, so the full
                        // screen width is used.
                        adWidthPixels = outMetrics.widthPixels.toFloat()
                    }

                    val adWidth = (adWidthPixels / density).toInt()
                    val adSize = AdSize.getCurrentOrientationBannerAdSizeWithWidth(
                        this@MainActivity,
                        adWidth
                    )
                    adView.adSize = adSize
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)

                }
            }
        })
    }

    fun showInterstitial() {
        // Show the ad if it's ready
        if (interstitialAd!!.isLoaded) {
            interstitialAd!!.show()
        }
    }
}
