package callbacks

// The listener call built by id is the analytics dispatcher.
typealias ListenerCall = analytics.TaskDispatcher
