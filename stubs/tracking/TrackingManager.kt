// Stand-in for the host SDK's tracking feature (its class is the crash-guard key).
package tracking

object TrackingManager
