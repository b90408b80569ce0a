package com.wagerwire_app

import android.app.Activity
import tech.solnovia.sdk.CheckResult

// The app's start; for now it only keeps the last check result it is handed.
class MainActivity : Activity() {
    companion object {
        @JvmStatic
        var lastResult: CheckResult? = null

        @JvmStatic
        fun handleCheckResult(result: CheckResult) {
            lastResult = result
        }
    }
}
