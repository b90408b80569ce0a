// Stand-in for the host SDK's request methods.
package sdk

enum class HttpMethod { GET, POST }
