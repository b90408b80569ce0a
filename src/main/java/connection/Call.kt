package connection

// A call: acquireConnection() gives it the connection it acquired.
class Call {
    var connection: Connection? = null

    fun acquireConnection(connection: Connection) {
        this.connection = connection
        connection.calls.add(CallReference(this, Throwable("response body opened here")))
    }
}
