package app.ads.parsing;

import android.net.Uri;

/** Query helpers shared by the ad-response parsers of this package. */
final class UriQueryHelper
{
  private UriQueryHelper()
  {
  }

  // The value of the named query parameter, or null when the Uri lacks it.
  static String resolveUri(Uri uri, String name)
  {
    return uri.getQueryParameter(name);
  }
}
