package billing

import java.lang.reflect.Method

/**
 * The store client reached by reflection (old SKU API): its class, query method and listener
 * interface, and the factory of query parameters.
 */
class SkuClientWrapper(
    val client: Any?,
    val clientClass: Class<*>,
    val queryMethod: Method,
    val listenerClass: Class<*>,
    val paramsFactory: ParamsFactory,
) {
    fun interface ParamsFactory {
        fun create(type: ProductType, ids: ArrayList<*>): Any?
    }
}
