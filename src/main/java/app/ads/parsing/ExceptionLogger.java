package app.ads.parsing;

import logging.Logger;

import com.google.android.gms.internal.ads.ju0;

final class ExceptionLogger
implements
  ju0
{
  static final ExceptionLogger instance = new ExceptionLogger();

  private ExceptionLogger()
  {
  }

  // Logs the given exception and yields no result.
  @Override
  public final Object apply(Object obj)
  {
    // Input must be an Exception, or the cast throws.
    Exception e = (Exception)obj;
    // The message is empty, so only the exception itself goes to the logger.
    Logger.log("", e);
    return null;
  }
}
