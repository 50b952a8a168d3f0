/*
 * Contract for components that handle activity results for the request codes they declare.
 */
package app.webview;

import android.content.Intent;

public interface ActivityResultHandler
{
  int[] getIntentRequestCodes();
  
  void process(int requestCode, int resultCode, Intent data);
}
