// Stand-in for an HTTP-client config with one switch.
package httpplugins

class SwitchConfig {
    var enabled: Boolean = false
}
