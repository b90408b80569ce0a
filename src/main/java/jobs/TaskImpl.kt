package jobs

import kotlinx.coroutines.CompletableJob

typealias TaskImpl = CompletableJob
