package source

import java.io.Serializable

/**
 * Receives a result code with its data.
 */
interface ResultCodeReceiver {
    fun setResult(code: Int, data: Serializable?)
}
