package tech.solnovia.sdk

/** The last check as a ping reports it: its type, the result's status and the server's id. */
class CheckData(val requestType: String, val updateStatus: String?, val checkRequestId: String?)
