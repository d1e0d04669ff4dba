/*
 * Declares DefaultSource as a Source implementation with no members.
 */
package search.source

class DefaultSource : Source
