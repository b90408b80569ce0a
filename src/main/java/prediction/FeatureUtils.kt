package prediction

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object FeatureUtils {
    // Event names predicted for button texts.
    val predictedEvents: MutableMap<String, String> = ConcurrentHashMap()

    // The view's numeric fields in key order; null when it has none.
    fun denseFeatures(appName: String, viewData: JSONObject): FloatArray? {
        val values = viewData.keys().asSequence().sorted().mapNotNull { (viewData.opt(it) as? Number)?.toFloat() }.toList()
        return if (values.isEmpty()) null else values.toFloatArray()
    }

    fun textFeature(buttonText: String, screenName: String, appName: String): String =
        "$buttonText | $screenName, $appName".lowercase()

    fun applyPrediction(prediction: String, buttonText: String, denseFeatures: FloatArray) {
        predictedEvents[buttonText] = prediction
    }
}
