package j9

typealias l1_2 = kotlinx.coroutines.CompletableJob
