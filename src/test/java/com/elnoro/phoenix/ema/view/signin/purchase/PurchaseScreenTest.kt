/*
 * Robolectric tests of PurchaseActivity against StubServers and the billing client from Koin.
 * startApp points the app at new servers and runs LaunchActivity until it moves on.
 * openPurchaseScreen then waits for product rows, and buy clicks one row and returns the log
 * messages of that click, which is how the tests see the outcome. One test checks the listed
 * products, the online state and a buy that ends unpaid. The other seeds the billing client with a
 * purchase whose signature the app rejects and checks that it is never synced.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import com.elnoro.phoenix.ema.runLooperUntil
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.client.RxBillingImpl
import com.kansascity.extratime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.StubServers

@RunWith(RobolectricTestRunner::class)
class PurchaseScreenTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    private fun <T> runUntil(done: () -> T?): T? = runLooperUntil(5000, done)

    /** The app starts against the stand-in servers; the launch screen stores the config and moves on. */
    private fun startApp() {
        SettingsStore(app).serverBaseUrl = StubServers.start()
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertNotNull(runUntil { shadowOf(app).nextStartedActivity })
    }

    private fun openPurchaseScreen(): Pair<PurchaseActivity, LinearLayout> {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java, PurchaseActivity.newIntent(app, null))
                .setup().get()
        val products = activity.findViewById<LinearLayout>(R.id.purchaseProductsList)
        // The wait's result is ignored; if no row appears, the assertions on the rows fail
        // instead.
        runUntil { products.takeIf { it.childCount > 0 } }
        return activity to products
    }

    private fun buy(products: LinearLayout, row: Int): List<String> {
        // Clearing first keeps earlier logs, such as the launch screen's, out of the returned
        // list.
        ShadowLog.clear()
        products.getChildAt(row).findViewById<Button>(R.id.actionButton).performClick()
        // A single idle, so the logs hold only what the click has run on the main looper by then.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowLog.getLogs().map { it.msg }
    }

    @Test
    fun theConfiguredProductsAreListedWithTheStorePriceAndBuyingEndsUnpaid() {
        startApp()
        val (activity, products) = openPurchaseScreen()

        // Rows are compared in child order, each as its button text paired with its price text.
        assertEquals(listOf("Digital access, monthly" to "$1.99", "Digital access, yearly" to "$1.99"),
                (0 until products.childCount).map { products.getChildAt(it) }.map {
                    it.findViewById<Button>(R.id.actionButton).text.toString() to
                            it.findViewById<TextView>(R.id.priceView).text.toString()
                })
        // The connectivity check asks the stand-in's host, so the screen does not call itself offline
        assertNotNull(runUntil { ShadowLog.getLogs().firstOrNull { "Internet connection change" in it.msg } })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.purchaseOfflineView).visibility)

        val logs = buy(products, 0)
        assertTrue(logs.any { "User cancelled purchase" in it })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.purchaseSuccessView).visibility)
    }

    @Test
    fun aPurchaseTheStoreReportsFailsTheSignatureCheckAndIsNeverSynced() {
        startApp()
        // The store-side purchase JSON and a signature string that, as the test asserts, fails the
        // app's verification.
        val purchase = Purchase("""{"orderId":"GPA.1","packageName":"com.kansascity.extratime","productId":"digital_monthly",
            "purchaseTime":1,"purchaseState":0,"purchaseToken":"store-token-digital-monthly-1","autoRenewing":true}""",
                "c2lnbmF0dXJl")
        (KoinContextHandler.get().get<RxBilling>() as RxBillingImpl).setPurchases(listOf(purchase))
        val (activity, products) = openPurchaseScreen()

        val logs = buy(products, 0)
        assertTrue(logs.any { "Purchase verification error" in it })
        // Neither a success nor a sync may be logged after the failed check.
        assertTrue(logs.none { "Purchase verification successful" in it || "Purchase sync" in it })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.purchaseSuccessView).visibility)
    }
}
