/*
 * Serializes an open polymorphic hierarchy rooted at baseClass on top of the library's internal
 * abstract polymorphic serializer, with visibility checks suppressed for the file. Its descriptor
 * pairs a string "type" element with a contextual "value" element named after the base class's
 * simple name.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.serialization

import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

@InternalSerializationApi
class PolymorphicSerializer<T : Any>(override val baseClass: KClass<T>) :
    AbstractPolymorphicSerializer<T>() {
    private val annotations: List<Annotation> = emptyList()

    /**
     * Built lazily; concurrent first readers may each build one, but all then see a single
     * published instance.
     */
    override val descriptor: SerialDescriptor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildSerialDescriptor("kotlinx.serialization.Polymorphic", PolymorphicKind.OPEN) {
            element("type", String.serializer().descriptor)
            element(
                "value",
                buildSerialDescriptor("kotlinx.serialization.Polymorphic<${baseClass.simpleName}>", SerialKind.CONTEXTUAL),
                annotations = annotations
            )
        }
    }

    override fun toString(): String = "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
