// Stand-in for the HTTP client's timeout config.
package o7

class r0_2(val a: Long?, val b: Long?, val c: Long?)
