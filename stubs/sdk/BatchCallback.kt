// Stand-in for the host SDK's batch callback.
package sdk

class BatchCallback(val onAllCompleted: Runnable)
