// Stand-in for the HTTP client's response-validation config.
package o7

class p_2(val a: List<*>, val b: List<*>, val c: Boolean)
