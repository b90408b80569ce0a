// Stand-in for an HTTP-client class whose role the code does not show.
package httpplugins

class PluginConfig
