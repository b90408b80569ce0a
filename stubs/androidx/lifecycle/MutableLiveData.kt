// Stand-in for androidx.lifecycle.MutableLiveData (AAR-only): a value holder.
package androidx.lifecycle

open class MutableLiveData<T> {
    private var current: T? = null

    fun getValue(): T? = current

    open fun setValue(value: T) {
        current = value
    }
}
