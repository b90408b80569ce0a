/*
 * A module failure is kept as a plain string alias.
 */
package dto

typealias ModuleFailure = String
