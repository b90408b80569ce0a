package com.wagerwire_app

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.sync.EnvironmentType
import app.sync.SdkSettings
import app.sync.ServiceRegistry
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.XpointSdk
import java.util.Properties

/**
 * The app's start: builds the SDK, starts data collection and the default session's periodic
 * checks, and shows each check result. The client key, user and brand come from start.properties
 * beside this class; the launching intent's extras of the same names override them.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this).apply { text = "Checking…" }
        setContentView(view)
        statusView = view

        ServiceRegistry.install(applicationContext, SdkSettings(applicationContext, EnvironmentType.serverUrl))
        val sdk = XpointSdk.getInstance()
        sdk.startDataCollection()
        sdk.defaultSession(setting("clientKey")!!, setting("userId") ?: "", setting("clientBrand"))
            .periodicChecker().start(::handleCheckResult)
    }

    private fun setting(name: String): String? = intent?.getStringExtra(name) ?: defaults.getProperty(name)

    companion object {
        private val defaults = Properties().apply {
            MainActivity::class.java.getResourceAsStream("start.properties")!!.use { load(it) }
        }

        @JvmStatic
        @Volatile
        var lastResult: CheckResult? = null

        // The screen of the activity last created
        @Volatile
        private var statusView: TextView? = null

        /** Shows the status, and for a denial the server's error text; called on the SDK's threads. */
        @JvmStatic
        fun handleCheckResult(result: CheckResult) {
            val shown = if (result.status == CheckResponseStatus.DENIED) "DENIED\n${result.errorDescription()}" else result.status.name
            statusView?.let { view -> view.post { view.text = shown } }
            // Set once the screen's update is queued, so a reader that sees it and runs the main looper sees the screen
            lastResult = result
        }
    }
}
