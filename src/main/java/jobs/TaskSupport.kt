package jobs

import kotlinx.coroutines.Job

typealias TaskSupport = Job
