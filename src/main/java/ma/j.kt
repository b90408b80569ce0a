package ma

// A call: b() gives it the connection it acquired.
class j {
    var connection: l_2? = null

    fun b(connection: l_2) {
        this.connection = connection
        connection.p.add(h_2(this, Throwable("response body opened here")))
    }
}
