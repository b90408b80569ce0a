/*
 * An unchecked exception that carries only an optional message.
 */
package tech.solnovia.sdk

class XpointSdkException(message: String?) : RuntimeException(message)
