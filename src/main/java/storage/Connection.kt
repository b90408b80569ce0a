/*
 * A single-method interface for something that can be closed.
 */
package storage

fun interface Connection {
    fun close()
}
