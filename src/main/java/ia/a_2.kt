package ia

// The address of an origin server: the URL connections are made to.
data class a_2(val h: String)
