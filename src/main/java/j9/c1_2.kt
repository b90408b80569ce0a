package j9

typealias c1_2 = kotlinx.coroutines.ExecutorCoroutineDispatcher
