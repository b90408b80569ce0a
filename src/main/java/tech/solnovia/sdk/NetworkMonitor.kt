package tech.solnovia.sdk

typealias NetworkMonitor = XpointSdkImpl
