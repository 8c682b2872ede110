package app.ads.parsing;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/** Query helpers shared by the ad-response parsers of this package. */
final class UriQueryHelper2
{
  static final List VALUES = Collections.emptyList();

  private UriQueryHelper2()
  {
  }

  // The value of the named query parameter, or null when the Uri lacks it.
  static String resolveUri(Uri uri, String name)
  {
    return uri.getQueryParameter(name);
  }
}
