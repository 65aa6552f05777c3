package com.elnoro.phoenix.ema.util.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import arrow.core.Option
import arrow.core.Try
import arrow.core.extensions.fx
import arrow.core.left
import arrow.core.right
import arrow.core.toOption
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.view.action.ViewAction
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel

/**
 * getMarketType compares the package name exactly against this list, so any application id not
 * listed here is treated as NICHE.
 */
private val coreAppPackages = listOf(
        "com.beaufortgazette.android",
        "com.bellinghamherald.android",
        "com.bnd.android",
        "com.bradenton.android",
        "com.centredaily.android",
        "com.charlotteobserver.android",
        "com.elnoro.heraldsun",
        "com.miamiherald.droid.nuevo",
        "com.fresnobee.android",
        "com.kentucky.android",
        "com.heraldonline.android",
        "com.idahostatesman.android",
        "com.islandpacket.android",
        "com.kansascity.android",
        "com.ledgerenquirer.android",
        "com.elnoro.android.dc",
        "com.mercedsunstar.android",
        "com.herald.newsapp",
        "com.modbee.android",
        "com.thesunnews.android",
        "com.newsobserver.android",
        "com.ap.sacramento",
        "com.sanluisobispo.android",
        "com.elnoro.sierrastar.droid",
        "com.ap.star",
        "com.sunherald.android",
        "com.theolympian.android",
        "com.thestate.android",
        "com.macon.telegraph",
        "com.tricityherald.android",
        "com.kansas.android",
        "com.thenewstribune.android",
        "com.elnoro.dev.android"
)

/**
 * Extension to know if the screen is in portrait mode.
 *
 * @return A [Boolean] indicating if the screen is in portrait mode.
 */

fun Fragment.isPortrait() = this.resources.getBoolean(R.bool.isPortrait)

/**
 * Extension to know if the screen is in landscape mode.
 *
 * @return A [Boolean] indicating if the screen is in landscape mode.
 */

fun Fragment.isLandscape() = !isPortrait()

/**
 * Extension to know if the screen is tablet.
 *
 * @return A [Boolean] indicating if the screen is tablet.
 */

fun Fragment.isTablet() = this.resources.getBoolean(R.bool.isTablet)

/**
 * Extension to know if the screen is in portrait mode.
 *
 * @return A [Boolean] indicating if the screen is in portrait mode.
 */

fun Context.isPortrait() = this.resources.getBoolean(R.bool.isPortrait)

/**
 * Extension to know if the screen is tablet.
 *
 * @return A [Boolean] indicating if the screen is tablet.
 */

fun Context.isTablet() = this.resources.getBoolean(R.bool.isTablet)

/**
 * Extension to know if the screen is in portrait mode in an Activity.
 *
 * @return A [Boolean] indicating if the screen is in portrait mode.
 */

fun Activity.isPortrait() = this.resources.getBoolean(R.bool.isPortrait)

/**
 * Extension to know if the screen is in landscape mode in an Activity.
 *
 * @return A [Boolean] indicating if the screen is in landscape mode.
 */

fun Activity.isLandscape() = !isPortrait()

/**
 * Extension to know if the screen is in tablet mode in an Activity.
 *
 * @return A [Boolean] indicating if the screen is in tablet mode.
 */

fun Activity.isTablet() = this.resources.getBoolean(R.bool.isTablet)

/**
 * Reads the flag through the application's resources, because a view model has no activity context
 * of its own.
 */
fun AndroidViewModel.isTablet() = this.getApplication<PhoenixApplication>().resources.getBoolean(R.bool.isTablet)

/**
 * Extension to know if a touch in an Activity happened outside its window.
 *
 * @return A [Boolean] indicating if the touch was outside the window.
 */

fun Activity.isClickOutside(context: Context, event: MotionEvent)
        = ((event.action == MotionEvent.ACTION_DOWN && isOutsideWindowBounds(context, event)) || event.action == MotionEvent.ACTION_OUTSIDE)
        && window.peekDecorView() != null

/**
 * Extension to know if the screen is touched in an Activity out of window bounds.
 *
 * @return A [Boolean] with the computed result.
 */
private fun Activity.isOutsideWindowBounds(context: Context, event: MotionEvent): Boolean {

    // Event coordinates are relative to the window. The system touch slop lets a touch overshoot
    // slightly before it counts as outside: with a slop of 32 px and a decor width of 1080, only x
    // > 1112 or x < -32 qualifies.
    val x = event.x.toInt()
    val y = event.y.toInt()
    val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
    val decorView = window.decorView
    return (x < -slop) || (y < -slop)
            || (x > (decorView.width + slop))
            || (y > (decorView.height + slop))
}

/**
 * Extension to get the activity of a given context.
 *
 * @return A [FragmentActivity] from that context or null if there is not.
 */
fun Context.getOwnerActivity(): FragmentActivity? {
    // Walks down the ContextWrapper chain until it finds a FragmentActivity. It returns null for
    // the application context or any chain with no activity in it.
    return when (this) {
        is FragmentActivity -> this
        is ContextWrapper -> baseContext.getOwnerActivity()
        else -> null
    }
}

/**
 * Extension to handle the data.
 *
 * @param data The data.
 *
 * @param viewModel The view model.
 */
fun <T> Activity.handleViewData(data: T, handler: ViewAction<T>, viewModel: BaseViewModel) {
    // The receiver activity is wrapped as Left. The Fragment overload wraps its receiver as Right,
    // so the handler can tell which kind of host called it.
    handler.handleView(data, left(), viewModel)
}

/**
 * Extension to handle the data.
 *
 * @param data The data.
 *
 * @param viewModel The view model.
 */
fun <T> Fragment.handleViewData(data: T, handler: ViewAction<T>, viewModel: BaseViewModel) {
    handler.handleView(data, right(), viewModel)
}

/**
 * Extension to iterate all elements in a sparse array.
 *
 * @param action The action that will be executed with each element.
 */
inline fun <T> SparseArray<T>.forEach(action: T.() -> Unit) {
    // Iterates by index rather than by key. Null values are skipped, so the action never runs on
    // null.
    for (i in 0 until size()) {
        valueAt(i)?.let { it.action() }
    }
}

fun getMarketType(context: Context): MarketType =
        if (coreAppPackages.contains(context.packageName))
            MarketType.CORE
        else
            MarketType.NICHE

fun <T, R> Fragment.handleResponse(
        response: Try<Option<T>>,
        success: (Option<T>) -> Unit,
        handledError: (exception: Exception) -> R) {

    // Only Exception failures reach handledError; other Throwables are dropped without a callback.
    // The value handledError returns is discarded.
    when (response) {
        is Try.Success -> success.invoke(response.value)
        is Try.Failure -> if (response.exception is Exception) handledError.invoke(response.exception as Exception)
    }
}

fun Fragment.logError(tag: String, message: String) {
    LogEntriesService.logError(tag, "Error on view.", message)
}

fun Activity.logError(tag: String, message: String) {
    LogEntriesService.logError(tag, "Error on view.", message)
}

/**
 * When no view is given, the token of the activity's content view is used instead.
 */
fun Activity.hideSoftKeyboard(view: View? = null) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(
            view?.windowToken ?: findViewById<View>(android.R.id.content)
                    .windowToken,
            0)
}

fun Fragment.hideSoftKeyboard(view: View? = null) {
    // Does nothing while the fragment is not attached to an activity.
    activity?.let {
        val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
                view?.windowToken ?: it.findViewById<View>(android.R.id.content)
                        .windowToken,
                0)
    }
}

fun View.applyElevation(elevationDp: Int) {
    // View elevation exists only from API 21, so on older devices this call has no effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        elevation = AndroidCommons.dpToPx(elevationDp, context)
    }
}

fun finishActivity(context: Context) {
    (context as? Activity)?.finish()
}

/**
 * Android log tags are limited to 23 characters, so longer names are cut. For example, a
 * 30-character class name keeps only its first 23 characters.
 */
fun Any.getLogTag(): String {
    return this::class.java.simpleName.let {
        if (it.length > 23) it.substring(0, 23) else it
    }
}

/**
 * Reads the push message and delivery ids from the intent extras.
 *
 * @return The pair of ids, or none if either of them is missing.
 */
fun Intent.getPushIdentifiers(): Option<Pair<String, String>> = Option.fx {
    // bind short-circuits the block, so if the message id is missing the result is none and the
    // delivery id is never read.
    val messageId = extras?.getString("key_adobe_mId").toOption().bind()
    val deliveryId = extras?.getString("key_adobe_dId").toOption().bind()
    messageId to deliveryId
}

fun String.Companion.emptyString() = ""

fun View.fadeOut() {
    // Only a visible view is animated; INVISIBLE or GONE views are left as they are. After the
    // alpha reaches 0 the view is set to GONE so it stops taking layout space.
    if (visibility == View.VISIBLE) {
        animate()
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        context?.let {
                            visibility = View.GONE
                        }
                    }
                })
    }
}
