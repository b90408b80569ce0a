package response

typealias ResponseType = io.ktor.util.reflect.TypeInfo
