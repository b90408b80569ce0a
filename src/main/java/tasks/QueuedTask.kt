package tasks

// The serial executor's queued wrapper is this dispatcher's kinds 1 and 18.
typealias QueuedTask = TaskDispatcher
