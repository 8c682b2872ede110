/*
 * Holds one numeric identifier in a public, non-final static field.
 */
package app.topics;

public abstract class ColorIds {

  public static int colorIdPrimary = 2131689554;
}
