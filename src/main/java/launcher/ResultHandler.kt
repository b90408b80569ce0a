/*
 * A single-method callback that receives an Outcome.
 */
package launcher

import result.Outcome

fun interface ResultHandler {
    fun invoke(outcome: Outcome)
}
