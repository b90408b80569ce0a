package j9

typealias x1_2 = kotlinx.coroutines.Job
