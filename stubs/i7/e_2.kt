// Stand-in for an HTTP-client config with one switch.
package i7

class e_2 {
    var f: Boolean = false
}
