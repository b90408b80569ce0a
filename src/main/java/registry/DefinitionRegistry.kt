package registry

import di.Definition

class DefinitionRegistry {

    @JvmField
    val definitions = LinkedHashSet<Definition>()

    // False if the definition was already registered.
    fun register(definition: Definition): Any? {
        return definitions.add(definition)
    }
}
