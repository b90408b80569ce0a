package m9

typealias g1_2 = kotlinx.coroutines.flow.StateFlow<Boolean>
