/*
 * Declares the Source interface, which has no members.
 */
package search.source

interface Source
