package app.sync

// Collects device signals per data type (devicedata area; only the type is needed here).
class SignalCollector
