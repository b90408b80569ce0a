package jobs

import kotlinx.coroutines.Job

typealias Task = Job
