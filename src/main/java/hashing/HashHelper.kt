/*
 * Gives new ids by delegating each call to randomId.
 */
package hashing

import util.randomId

object HashHelper {
    fun newId() = randomId()
}
