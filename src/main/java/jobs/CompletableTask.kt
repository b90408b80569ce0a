package jobs

import kotlinx.coroutines.CompletableJob

typealias CompletableTask = CompletableJob
