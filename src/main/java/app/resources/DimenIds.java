/*
 * Holds fixed integer identifiers for two dimension resources.
 */
package app.resources;

public final class DimenIds {

  public final static int
    first = 2131165332,
    second = 2131165622;
}
