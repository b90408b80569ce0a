package io.ktor.utils.io

typealias m_2 = ByteReadChannel
