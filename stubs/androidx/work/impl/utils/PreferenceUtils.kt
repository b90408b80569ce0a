// Stand-in for androidx.work.impl.utils.PreferenceUtils (AAR-only): a missing time reads as 0.
package androidx.work.impl.utils

object PreferenceUtils {
    @JvmStatic fun timeOrZero(value: Long?): Long? = value ?: 0L
}
