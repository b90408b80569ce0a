package connection

// The address of an origin server: the URL connections are made to.
data class Address(val url: String)
