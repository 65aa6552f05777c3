package com.elnoro.phoenix.ema.util.common

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.annotation.DimenRes
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

object AndroidCommons {

    private const val MIN_MENU_WIDTH_DP = 360f

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    /**
     * The configured section whose name matches a story's home prefix (any case), else the default.
     */
    fun sectionNameOf(homePrefix: String, default: String): String =
            PhoenixApplication.sections.keys.firstOrNull { it.equals(homePrefix, ignoreCase = true) } ?: default

    /**
     * The content type of the configured section of that name ("video", "gallery", ...), empty if unknown.
     */
    fun sectionTypeOf(sectionName: String): String =
            PhoenixApplication.sections[sectionName]?.contentType.orEmpty().toLowerCase()

    /**
     * True once the server config has filled the section map.
     */
    fun isInitialized(): Boolean = PhoenixApplication.sections.isNotEmpty()

    val isNetworkAvailable: Boolean
        get() = (PhoenixApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo?.isConnected == true

    fun getDeviceType(context: Context): String = if (context.isTablet()) "tablet" else "phone"

    /**
     * Notes that a purchase made from the screen opened with this request code passed the signature check.
     */
    fun onPurchaseVerified(context: Context, requestCode: Int) =
            LogEntriesService.log(logTag, "Purchase verified", "request code $requestCode")

    fun getPageLevel(sectionName: String): OmnitureService.PageLevel =
            if (sectionName == PhoenixApplication.homeSectionName) OmnitureService.PageLevel.Home
            else OmnitureService.PageLevel.Section

    fun dpToPx(dp: Int, context: Context): Float = dp * context.resources.displayMetrics.density

    fun dimenPixels(@DimenRes id: Int, context: Context?): Int =
            context?.resources?.getDimensionPixelSize(id) ?: 0

    fun screenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0

    fun screenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0

    fun statusBarHeight(context: Context?): Int = context?.resources?.let {
        val id = it.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) it.getDimensionPixelSize(id) else 0
    } ?: 0

    /**
     * The tablet side menu takes a third of the screen width (in dp).
     */
    fun calculateMenuWidth(screenWidthDp: Float): Float = screenWidthDp / 3

    /**
     * The side menu width in pixels, never narrower than 360dp.
     */
    fun getSideMenuWidth(context: Context): Float {
        val metrics = context.resources.displayMetrics
        return maxOf(calculateMenuWidth(metrics.widthPixels / metrics.density), MIN_MENU_WIDTH_DP) * metrics.density
    }

    /**
     * Opens the photo gallery on the given items of the story (the byline is the story's, for the caller's use).
     */
    fun openGallery(activity: android.app.Activity, items: List<com.elnoro.phoenix.ema.services.api.commons.model.LeadItem?>,
                    news: com.elnoro.phoenix.ema.domain.News, byline: String) =
            activity.startActivity(com.elnoro.phoenix.ema.view.PhotoGalleryActivity.newIntent(activity,
                    items.filterNotNull(), news.title.orEmpty()))
}
