// Stand-in for the host SDK's request batch: its batch callbacks.
package sdk

class RequestBatch(val callbacks: Iterable<*>)
