package app.topics;

/**
 * Static int ids used by other classes, kept exactly as written.
 */
public abstract class StringIds {

  public static int stringIdFirst = 2131755014;
  public static int stringIdSecond = 2131755176;
}
