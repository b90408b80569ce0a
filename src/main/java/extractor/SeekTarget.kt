/*
 * Declares an empty class with no members or constructor arguments.
 */
package extractor

class SeekTarget
