package j9

typealias z1_2 = kotlinx.coroutines.CompletableJob
