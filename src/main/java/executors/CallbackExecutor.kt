package executors

import java.util.concurrent.Executor

typealias CallbackExecutor = Executor
