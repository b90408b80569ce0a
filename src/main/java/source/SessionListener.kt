/*
 * A marker interface with no members, used only as a parameter type.
 */
package source

interface SessionListener
