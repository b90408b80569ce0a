package ia

typealias w_2 = java.io.Closeable
