package typing

typealias ResponseType = io.ktor.util.reflect.TypeInfo
