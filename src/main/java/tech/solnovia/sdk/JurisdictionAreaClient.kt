package tech.solnovia.sdk

internal typealias JurisdictionAreaClient = JurisdictionRepository
