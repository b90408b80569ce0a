package ma

import java.lang.ref.WeakReference

// A weak reference to a call, with a trace of where it was made.
class h_2(referent: j, @JvmField val a: Any?) : WeakReference<j>(referent)
