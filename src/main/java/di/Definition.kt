/*
 * Declares an empty class with no members or constructor arguments.
 */
package di

class Definition
