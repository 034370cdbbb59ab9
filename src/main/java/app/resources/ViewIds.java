/*
 * Holds one fixed integer identifier for a view.
 */
package app.resources;

public final class ViewIds {

  public final static int value = 2131296258;
}
