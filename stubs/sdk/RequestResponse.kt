// Stand-in for the host SDK's request response.
package sdk

class RequestResponse(val body: String?)
