/*
 * An empty class with no members.
 */
package source

class PrivateSpace
