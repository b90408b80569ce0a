package billing

import java.lang.reflect.Method

/**
 * The store client reached by reflection (product API): its class, query method and listener
 * interface; createParams gives null when no query can be built.
 */
class ProductClientWrapper(
    val client: Any?,
    val clientClass: Class<*>,
    val queryMethod: Method,
    val listenerClass: Class<*>,
    private val paramsBuilder: (ProductType, ArrayList<*>) -> Any?,
) {
    fun createParams(type: ProductType, ids: ArrayList<*>): Any? = paramsBuilder(type, ids)
}
