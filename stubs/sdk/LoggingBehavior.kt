// Stand-in for the host SDK's log categories.
package sdk

enum class LoggingBehavior { APP_EVENTS }
