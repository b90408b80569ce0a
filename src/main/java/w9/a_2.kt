package w9

typealias a_2 = kotlinx.io.Source
