/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package canberra.com.naturemapr;

public class SpeciesIdRecords {
}
