/*
 * A function that receives a check result.
 */
package tech.solnovia.sdk

typealias ResultCallback = (CheckResult) -> Unit
