/*
 * Builds the descriptor of a polymorphic serializer for Any and checks its shape: an OPEN
 * polymorphic kind with two elements, type and value, where value is contextual.
 */
package app.serialization

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.elementNames
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(InternalSerializationApi::class)
class PolymorphicSerializerTest {
    @Test
    fun describesTypeAndContextualValue() {
        val descriptor = PolymorphicSerializer(Any::class).descriptor
        assertEquals(PolymorphicKind.OPEN, descriptor.kind)
        assertEquals(listOf("type", "value"), descriptor.elementNames.toList())
        assertEquals(SerialKind.CONTEXTUAL, descriptor.getElementDescriptor(1).kind)
        // The value element's serial name carries the base class name in angle brackets.
        assertEquals("kotlinx.serialization.Polymorphic<Any>", descriptor.getElementDescriptor(1).serialName)
    }
}
