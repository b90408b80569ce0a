package app.sync

// Lines to upload; lazyBody is the request body built from them (e.g. lazy { LineWriter(this) }).
class Stream(val source: Iterable<String>) {
    var lazyBody: Lazy<Any?>? = null
}
