package j9

typealias z_2 = kotlinx.coroutines.CoroutineDispatcher
