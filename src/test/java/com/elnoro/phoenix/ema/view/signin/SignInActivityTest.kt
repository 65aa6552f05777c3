/*
 * Robolectric tests that drive SignInActivity against StubServers: a wrong password shows the
 * error, forgot-password gets a confirmation, the right password signs in, and Google and Facebook
 * logins are completed by handing the activity a built result. setUp points SettingsStore at
 * freshly started servers, and tearDown stops them and stops Koin so no container outlives a test.
 * Each test judges success by the activity finishing with RESULT_OK and by reading the user back
 * through storedUser, which builds its own UserService instead of asking the activity.
 */
package com.elnoro.phoenix.ema.view.signin

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.kansascity.extratime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import server.StubServers

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before each test body, so the URL is in place before any activity of the test is
        // built.
        SettingsStore(app).serverBaseUrl = StubServers.start()
    }

    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    /**
     * Idles the main looper and re-checks done up to 400 times, with 25 ms sleeps between checks,
     * so about 10 seconds of waiting at most. The sleeps give work on other threads time to post
     * its results back. It returns quietly on timeout and leaves the failure to the assertion that
     * follows.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    // The user as a later start of the app reads it back from the stored sign-in
    private fun storedUser(): User? = UserService(app, GoogleSignInHelper(app), CipherHelper(app)).currentUser.blockingFirst().orNull()

    @Test
    fun aWrongPasswordShowsTheErrorForgotPasswordReachesTheServerAndTheRightOneSignsIn() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java, SignInActivity.newIntent(app, false)).setup().get()
        val error = activity.findViewById<TextView>(R.id.signInError)
        activity.findViewById<EditText>(R.id.signInEmail).setText("subscriber@example.com")
        activity.findViewById<EditText>(R.id.signInPassword).setText("wrong")
        activity.findViewById<View>(R.id.signInButton).performClick()
        // The error appears asynchronously, so the test waits for it to become visible before
        // reading its text.
        idleUntil { error.visibility == View.VISIBLE }
        assertEquals("Wrong email or password", error.text.toString())

        // Forgot password: the stand-in answers that it sent the email
        activity.findViewById<View>(R.id.signInForgotPassword).performClick()
        // Runs what the click posted to the main looper, so the lines below can find the
        // reset-password views.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.resetPasswordEmail).setText("subscriber@example.com")
        activity.findViewById<View>(R.id.resetPasswordButton).performClick()
        val message = activity.findViewById<TextView>(R.id.resetPasswordMessage)
        idleUntil { message.text.startsWith("We sent") }
        assertEquals("We sent a reset link to subscriber@example.com.", message.text.toString())
        // Back leaves the reset view, and the sign-in fields are filled again before the second
        // attempt.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<EditText>(R.id.signInEmail).setText("subscriber@example.com")
        activity.findViewById<EditText>(R.id.signInPassword).setText("reads-everything")
        activity.findViewById<View>(R.id.signInButton).performClick()
        // Finishing is the signal that sign-in ended, and the result code then tells a success
        // from a cancel.
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The user is read back through a new UserService, so this checks what was stored, not the
        // activity's memory; the !! fails the test if nothing was stored.
        val user = storedUser()!!
        assertEquals("ACC-1001", user.accountReference)
        assertTrue(user.isSubscriber)
    }

    @Test
    fun aGoogleSignInStoresItsUser() {
        // As after the launch screen: the server config is stored
        KoinJavaComponent.get(MppService2::class.java).getDomainConfig().blockingFirst()
        val activity = Robolectric.buildActivity(SignInActivity::class.java, SignInActivity.newIntent(app, false)).setup().get()
        activity.findViewById<View>(R.id.signInGoogle).performClick()
        // Waits until the click has started Google's sign-in for a result, which the lines below
        // answer.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val account = GoogleSignInAccount.zaa("""{"tokenId":"google-token-sam","email":"subscriber@example.com",
            "expirationTime":"4102444800","obfuscatedIdentifier":"sam","grantedScopes":[]}""")
        // receiveResult calls the activity's onActivityResult with the request code of that
        // started intent, as if the sign-in screen had returned.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account))
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("ACC-1001", storedUser()?.accountReference)
    }

    @Test
    fun aFacebookSignInStartsFacebooksLoginAndStoresItsUser() {
        // A device creates the manifest's content providers (Facebook's initialises its SDK) at start; Robolectric does not
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        KoinJavaComponent.get(MppService2::class.java).getDomainConfig().blockingFirst()
        val activity = Robolectric.buildActivity(SignInActivity::class.java, SignInActivity.newIntent(app, false)).setup().get()
        // The launch intent is read without idling, so Facebook's activity must be started within
        // the click itself; a null would fail on .intent.
        activity.findViewById<View>(R.id.signInFacebook).performClick()
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FacebookActivity::class.java.name, login.component?.className)

        // Facebook's activity hands back its login request with a token for the account it signed in
        val request = login.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // A token for user "riley" with the email permission, issued for the app's configured
        // Facebook app id.
        val token = AccessToken("facebook-token-riley", app.getString(R.string.facebook_app_id), "riley", listOf("email"),
            null, null, AccessTokenSource.WEB_VIEW, null, null, null)
        // The SDK's own factory builds the login result from the request the launch intent
        // carried. The result is then handed back with that same intent under the result key.
        val result = ReflectionHelpers.callStaticMethod<Parcelable>(Class.forName("com.facebook.login.LoginClient\$Result"),
            "createTokenResult", ClassParameter.from(request.javaClass, request), ClassParameter.from(AccessToken::class.java, token))
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // First and last names are joined with a space, so an absent part would show as "null" in
        // the string.
        assertEquals("Riley Reader", storedUser()?.let { "${it.firstName.orNull()} ${it.lastName.orNull()}" })
    }
}
