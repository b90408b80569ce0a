// Stand-in for the host SDK's request callback: keeps the response it gets.
package sdk

open class RequestCallback(val kind: Int) {
    var response: RequestResponse? = null

    open fun onCompleted(response: RequestResponse) {
        this.response = response
    }
}
