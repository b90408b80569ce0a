package prediction

import java.util.concurrent.ConcurrentHashMap

// The last prediction for each view path.
object PredictionHistory {
    val predictions: MutableMap<String, String> = ConcurrentHashMap()

    fun add(pathId: String, prediction: String) {
        predictions[pathId] = prediction
    }
}
