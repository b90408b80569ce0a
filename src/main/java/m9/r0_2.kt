package m9

typealias r0_2 = kotlinx.coroutines.flow.SharedFlow<Boolean>
