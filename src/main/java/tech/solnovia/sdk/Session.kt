package tech.solnovia.sdk

typealias Session = CheckSession
