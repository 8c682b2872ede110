/*
 * Maps a JSON object to its "nas" value through the ju0 apply method.
 */
package app.ads.parsing;

import com.google.android.gms.internal.ads.ju0;

import org.json.JSONObject;

final class NasExtractor
implements
  ju0
{
  static final NasExtractor instance = new NasExtractor();

  private NasExtractor()
  {
  }

  @Override
  public final Object apply(Object obj)
  {
    JSONObject json = (JSONObject)obj;
    // A missing key gives an empty string here, not null.
    return json.optString("nas");
  }
}
