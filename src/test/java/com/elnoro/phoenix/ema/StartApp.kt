package com.elnoro.phoenix.ema

import android.graphics.Bitmap
import android.graphics.Canvas
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.shownList
import com.elnoro.phoenix.ema.view.texts
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.google.android.material.tabs.TabLayout
import com.kansascity.extratime.R
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.StubServers
import java.io.File

/**
 * The README's start command (`mvn -B test -Pstart`; the normal build leaves it out): starts the stand-in servers
 * on loopback, points the app's server setting at them, launches the launcher activity, runs the main looper until
 * the home screen shows its list, prints the tabs and the first rows, and writes a screenshot of the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    /** Runs the main looper (and lets the background threads work) until [done] holds, for at most [seconds]. */
    private fun <T> runUntil(seconds: Int, done: () -> T?): T? = runLooperUntil(seconds * 1000L, done)

    @Test
    fun start() {
        val base = StubServers.start()
        System.setProperty(SettingsStore.KEY_SERVER_BASE_URL, base)
        println("Stand-in servers at $base")

        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val app = RuntimeEnvironment.getApplication()
        val homeIntent = runUntil(30) { shadowOf(app).nextStartedActivity }
        assertNotNull("the launch screen did not start Home", homeIntent)
        println("LaunchActivity started ${homeIntent!!.component?.shortClassName} (finishing: ${launch.isFinishing})")

        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        val decor = home.window.decorView
        val list = runUntil(30) { shownList(decor) }

        val tabs: TabLayout? = home.findViewById(R.id.sectionList)
        println("Tabs: " + (0 until (tabs?.tabCount ?: 0)).joinToString(" | ") { tabs?.getTabAt(it)?.text.toString() })
        println("Visible list:")
        list?.let { (0 until minOf(it.childCount, 6)).forEach { i -> println("  " + texts(it.getChildAt(i)).joinToString(" / ")) } }
            ?: println("  (no list shown)")

        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.screenshot") ?: "target/start-home.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }
}
