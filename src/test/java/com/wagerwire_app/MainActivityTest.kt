/*
 * Starts MainActivity under Robolectric with a user id and a location fed through SdkUnderTest,
 * then waits for MainActivity.lastResult to change. It checks the text the activity shows:
 * "ALLOWED" for a fix inside an area, and "DENIED" followed by the server's message for a fix
 * outside.
 */
package com.wagerwire_app

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.solnovia.sdk.SdkUnderTest

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Starts the activity as the README's start does and gives what it shows after the first result
    private fun screenAfterCheck(user: String, lat: Double, lng: Double): String {
        SdkUnderTest.feedFix(lat, lng)
        val before = MainActivity.lastResult
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("userId", user)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        // lastResult is shared across tests, so the loop waits for a new instance by identity,
        // polling every 50 ms for up to 20 s. On timeout it falls through and the assertion reads
        // whatever is on screen.
        while (MainActivity.lastResult === before && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Idling the main looper runs any posted UI updates before the text is read.
        shadowOf(Looper.getMainLooper()).idle()
        return (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text.toString()
    }

    @Test
    fun fixInsideAnAreaShowsAllowed() {
        assertEquals("ALLOWED", screenAfterCheck("start-inside", 40.2, -74.5))
    }

    @Test
    fun fixOutsideShowsDeniedWithTheServersError() {
        assertEquals("DENIED\nLocation is outside New Jersey, Colorado", screenAfterCheck("start-outside", 34.05, -118.24))
    }
}
