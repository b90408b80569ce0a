// Stand-in for the host SDK's event forwarder (its class is the crash-guard key).
package indexing

class EventForwarder
