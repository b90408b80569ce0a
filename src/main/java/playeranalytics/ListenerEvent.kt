package playeranalytics

// The listener event built by id is the analytics dispatcher.
typealias ListenerEvent = analytics.TaskDispatcher
