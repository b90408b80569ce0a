// Stand-in for a JSON config with two switches.
package httpplugins

class JsonConfig {
    var a: Boolean = true
    var b: Boolean = false
}
