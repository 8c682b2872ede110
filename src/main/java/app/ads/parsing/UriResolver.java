/*
 * Holds a base Uri so that each string passed to apply is resolved against it by UriQueryHelper.
 */
package app.ads.parsing;

import android.net.Uri;

import com.google.android.gms.internal.ads.ju0;

final class UriResolver
implements
  ju0
{
  private final Uri uri;

  UriResolver(UriQueryHelper uriQueryHelper, Uri uri)
  {
    this.uri = uri;
  }

  @Override
  public final Object apply(Object o)
  {
    // Any input that is not a String throws ClassCastException.
    String s = (String)o;
    return UriQueryHelper.resolveUri(uri, s);
  }
}
