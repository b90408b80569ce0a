package app.ui

import android.os.Handler

// The main-thread handler tasks are posted to; invokeImmediately runs them in place when already
// on its thread.
class MainHandler(val handler: Handler, val invokeImmediately: Boolean)
