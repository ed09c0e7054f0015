package com.calnolor.jttxl.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

final class ImageFlagUtil$2
  extends AsyncTask<Void, Void, String>
{
  Context context;
  double latitude;
  double longitude;
  
  @Override
  protected String doInBackground(Void... paramVarArgs)
  {
    return fetchAddress(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(String paramString)
  {
    onAddressFetched(paramString);
  }
  
  protected String fetchAddress(Void... paramVarArgs)
  {
    double[] arrayOfDouble = { this.latitude, this.longitude };
    String address = ImageFlagUtil.reverseGeocodeGps(this.context, arrayOfDouble);
    Log.i("ImageFlag", String.valueOf(address));
    return address;
  }
  
  protected void onAddressFetched(String paramString)
  {
    super.onPostExecute(paramString);
    ImageFlagUtil.photoAddress = paramString;
    ImageFlagUtil.drawFlag(ImageFlagUtil.flagBitmap);
  }
}
