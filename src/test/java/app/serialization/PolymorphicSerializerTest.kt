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
        val d = PolymorphicSerializer(Any::class).descriptor
        assertEquals(PolymorphicKind.OPEN, d.kind)
        assertEquals(listOf("type", "value"), d.elementNames.toList())
        assertEquals(SerialKind.CONTEXTUAL, d.getElementDescriptor(1).kind)
        assertEquals("kotlinx.serialization.Polymorphic<Any>", d.getElementDescriptor(1).serialName)
    }
}
