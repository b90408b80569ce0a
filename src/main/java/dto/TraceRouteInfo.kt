/*
 * Trace-route information is carried as a plain string alias.
 */
package dto

typealias TraceRouteInfo = String
