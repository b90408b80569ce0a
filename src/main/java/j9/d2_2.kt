package j9

typealias d2_2 = kotlinx.coroutines.TimeoutCancellationException
