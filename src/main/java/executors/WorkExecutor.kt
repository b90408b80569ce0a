package executors

import java.util.concurrent.Executor

// The work executor the serial executor may wrap.
interface WorkExecutor : Executor
