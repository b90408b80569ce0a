/*
 * An empty marker interface with no members.
 */
package markers

interface Marker
