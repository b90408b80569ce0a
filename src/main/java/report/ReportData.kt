package report

import org.json.JSONObject

// A serialized error report: a JSON object with "type", "details" and "timestamp".
class ReportData(text: String) {
    private val json = JSONObject(text)
    val type: Any? = json.opt("type")
    val details: Any? = json.opt("details")
    val fileName: String = "report_" + json.optLong("timestamp") + ".json"

    override fun toString(): String = json.toString()
}
