package connection

import java.lang.ref.WeakReference

// A weak reference to a call, with a trace of where it was made.
class CallReference(referent: Call, @JvmField val callStackTrace: Any?) : WeakReference<Call>(referent)
