package executors

import java.util.concurrent.Executor

// The background executor of a work task; marks an Executor that runs task bodies.
interface WorkExecutor : Executor
