package ml

// Runs an on-device model; no model ships with the app, so predict gives null until one is set.
object ModelRunner {
    @Volatile
    var model: ((ModelTask, Array<FloatArray>, Array<String>) -> Array<String>?)? = null

    fun predict(task: ModelTask, dense: Array<FloatArray>, texts: Array<String>): Array<String>? =
        model?.invoke(task, dense, texts)
}
