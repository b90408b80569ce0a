package tech.solnovia.sdk

/** The checker under the name the first-check metrics use. */
typealias BorderCrossChecker = app.sync.Checker
