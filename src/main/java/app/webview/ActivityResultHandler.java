package app.webview;

import android.content.Intent;

public abstract interface ActivityResultHandler
{
  public abstract int[] getIntentRequestCodes();
  
  public abstract void process(int requestCode, int resultCode, Intent data);
}
