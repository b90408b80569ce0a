// Stand-in for a JSON config with two switches.
package ca

class f_2 {
    var a: Boolean = true
    var b: Boolean = false
}
