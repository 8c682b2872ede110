/*
 * Groups seventeen numeric identifiers as public static int fields that other code reads by name.
 */
package app.topics;

/**
 * None of the fields is final, so any code can reassign one, and every later reader then sees the
 * new value.
 */
public abstract class DrawableIds {

  public static int resourceIdA = 2131623936;
  public static int resourceIdB = 2131623937;
  public static int resourceIdC = 2131623938;
  public static int resourceIdD = 2131623942;
  public static int resourceIdE = 2131623943;
  public static int resourceIdF = 2131623944;
  public static int resourceIdG = 2131623945;
  public static int resourceIdH = 2131623946;
  public static int resourceIdI = 2131623947;
  public static int resourceIdJ = 2131623948;
  public static int resourceIdK = 2131623949;
  public static int resourceIdL = 2131623950;
  public static int resourceIdM = 2131623958;
  public static int resourceIdN = 2131623959;
  public static int resourceIdO = 2131623960;
  public static int resourceIdP = 2131623961;
  public static int resourceIdQ = 2131623962;
}
