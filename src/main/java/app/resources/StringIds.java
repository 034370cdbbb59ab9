/*
 * Holds fixed integer identifiers for three string resources.
 */
package app.resources;

public final class StringIds {

  public final static int
    first = 2131755142,
    second = 2131755143,
    third = 2131755144;
}
