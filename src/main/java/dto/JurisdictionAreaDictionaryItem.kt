package dto

/** An area as the dictionary lists it: the same (id, name) pair. */
typealias JurisdictionAreaDictionaryItem = JurisdictionArea
