// Stand-in for androidx.lifecycle.MutableLiveData (AAR-only): a value holder.
package androidx.lifecycle

open class i0_2<T> {
    private var current: T? = null

    fun getValue(): T? = current

    open fun setValue(value: T) {
        current = value
    }
}
