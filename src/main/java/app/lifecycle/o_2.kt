package app.lifecycle

// Holds the active providers; a runs after every change.
class o_2(val a: Runnable) {
    val b: MutableList<p_2> = ArrayList()

    fun b(p: p_2) {
        b.remove(p)
        a.run()
    }
}
