/*
 * An Exception subclass that takes only a message.
 */
package parsing

class InvalidContentException(message: String) : Exception(message)
