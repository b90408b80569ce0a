package tech.solnovia.sdk

typealias SdkInstance = XpointSdkImpl
