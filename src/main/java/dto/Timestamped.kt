package dto

/** A collected data row; its timestamp orders rows and picks the ones still to send. */
interface Timestamped {
    val timestamp: Long
}
