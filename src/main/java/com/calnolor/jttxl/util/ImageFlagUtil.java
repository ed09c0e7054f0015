/*
 * Stamps a photo with its capture time and an address. attachLocationFlag decodes the image, takes
 * the time from EXIF (or uses now) and starts a location request. When the listener fires,
 * drawFlag paints a white band with black text at the bottom, shrinks the result and passes it to
 * the stored callback. The steps share state through static fields (photoTime, photoAddress,
 * flagBitmap, flagCallback), so a second call before the first listener fires overwrites them.
 * reverseGeocodeGps and geocodeAddress turn coordinates into an address with blocking HTTP calls,
 * and ReverseGeocodeTask runs them in the background and then draws the flag.
 */
package com.calnolor.jttxl.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.ui.dialog.IRecordLisener;
import com.calnolor.jttxl.ui.dialog.MyLocationClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFlagUtil {

	/**
	 * Set by the location listener or by ReverseGeocodeTask and read by drawFlag; a null value is
	 * concatenated as the text "null".
	 */
	static String photoAddress;
	private static String imagePath;
	private static String photoTime;
	static Bitmap flagBitmap;
	/**
	 * Receives the finished bitmap. drawFlag calls it without a null check, so attachLocationFlag
	 * must have set it first.
	 */
	private static GetFlagWithImage flagCallback;
	
	/**
	 * EXIF DateTime text is parsed with this colon-separated pattern and re-printed in
	 * dateFormat's dashed form.
	 */
	private static SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Always returns null; the stamped image arrives later through the callback, once
	 * MyLocationClient reports. If decoding, EXIF reading or starting the location request throws,
	 * the error is only logged and no callback follows.
	 */
	public static Bitmap attachLocationFlag(final Context context, String imagePath, GetFlagWithImage callback) {
		try {
			flagBitmap = decodeBitmapFile(imagePath);
			ImageFlagUtil.imagePath = imagePath;
			flagCallback = callback;
			ExifInterface exif = new ExifInterface(imagePath);
			String time = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (StringUtils.isNotBlank(time)) {
				Date date = exifDateFormat.parse(time);
				time = dateFormat.format(date);
			} 
			else {
				Date date = new Date(System.currentTimeMillis());
				time = dateFormat.format(date);
			}
			photoTime = time;
			
			String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String longitude=exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE); 
			
			String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			
			// The listener may run off the main thread, so the toast is posted with runOnUiThread.
			// context must therefore be an Activity whenever the address comes back blank.
			MyLocationClient myLocation = new MyLocationClient(context);
			myLocation.setRecordListener(new IRecordLisener() {
				@Override
				public void onSuccess(String poiInfo) {
					String address = "";
					try {
						// A parse failure leaves the address empty, which shows the toast but
						// still draws the flag.
						JSONObject jsonObject = JSON.parseObject(poiInfo);
						address = jsonObject.getString("address");
					} catch (Exception e) {}
					
					photoAddress = address;
					if (StringUtils.isBlank(address)) {
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u6253\u5f00GPS\u5b9a\u4f4d", Toast.LENGTH_LONG).show();
							}
						});
					}
					// Drawing goes ahead even without an address, so the image is still stamped
					// with the time.
					drawFlag(flagBitmap);
				}
			});
			myLocation.startLocation(context);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Text is 150 px high, and each text line takes a 200 px band at the bottom, with the time
	 * line above the address lines on a white rectangle. Wrapping assumes each char is about 150
	 * px wide, so numOneLine is width/150; a 3000 px wide image fits 20 chars per line.
	 */
	public static void drawFlag(Bitmap flagBitmap) {
		Paint paint = new Paint();  
        paint.setDither(true);  
        paint.setFilterBitmap(true);  
        paint.setAntiAlias(true);
        paint.setTextSize(150f);
        paint.setStrokeWidth(0.5f);
        paint.setAlpha(1);
		String timeStr = "\u62cd\u6444\u65f6\u95f4:" + photoTime;
		String addressStr = "\u62cd\u6444\u5730\u70b9:" + photoAddress + " ";
		// Removes one fixed substring wherever it occurs, before the length is measured.
		addressStr = addressStr.replace("\u4e2d\u56fd", "");
		
		int width = flagBitmap.getWidth();
	    int height = flagBitmap.getHeight();
	    // Draws onto a copy in RGB_565, so the source bitmap is left untouched and no alpha is
	    // kept.
	    Bitmap alteredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(alteredBitmap);
	    canvas.drawBitmap(flagBitmap, 0, 0, null);
	    
		int numOneLine = width / 150;
		// This is the index of the trailing space added above, which equals the number of
		// characters before it.
		int numAll = addressStr.lastIndexOf(" ");
		// Address wider than the image is wrapped over several lines of numOneLine chars
		if(numAll * 150 > width) {
			// At most 50 characters are kept, which caps how many address lines are drawn.
			if (numAll > 50) {
				addressStr = addressStr.substring(0, 50);
				numAll = 50;
			}
			// For example, with numAll 50 and numOneLine 20, 50/20 = 2 is nonzero, so numLine
			// becomes 3 and the lines cover chars 0-19, 20-39 and 40-49.
			int numLine = numAll / numOneLine;
			if(numAll / numOneLine != 0){
			    numLine ++; 
			} else {
				numLine = -1;
			}
			paint.setColor(Color.WHITE);
			// For numLine 3 the band starts 1000 px above the bottom; the time baseline sits at
			// 800 px and the address baselines at 600, 400 and 200 px.
			canvas.drawRect(0, height - ((numLine + 1) + 1) * 200, width, height, paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			paint.setColor(Color.BLACK);
			canvas.drawText(timeStr, 2, height - (numLine + 1) * 200, paint);
			int lineFromBottom = numLine;
	        for (int i = 0; i < numLine; i++) {
	            String lineText  = "";
	            // The last line is clipped at numAll, so substring never runs past the kept text.
	            int end = ((i + 1) * numOneLine) > numAll ? numAll : ((i + 1) * numOneLine);
	            lineText = addressStr.substring(i * numOneLine, end);
	            canvas.drawText(lineText, 2, height - (lineFromBottom--) * 200, paint); 
	        }
	        canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}else{
			paint.setColor(Color.WHITE);
			// Short addresses use a fixed 600 px white area, with the time baseline 400 px and the
			// address baseline 200 px above the bottom.
			canvas.drawRect(0, height - 3 * 200, width, height, paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			paint.setColor(Color.BLACK);
			canvas.drawText(timeStr, 2, height - 2 * 200, paint);
			canvas.drawText(addressStr, 2, height - 200, paint);
			canvas.drawBitmap(alteredBitmap, 0, 0, paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}

		
		// The stamped full-size bitmap is shrunk before it is handed to the callback.
		Bitmap compressBitmap = compressBitmap(alteredBitmap);
		
		flagCallback.onFlagImage(compressBitmap);
	}
	
	/**
	 * Blocking network call that sends latLong[0] and latLong[1] to an HTTP service and reads only
	 * the first line of the reply. The converted values are cut out by splitting on commas and
	 * colons, dropping the longitude's last character, so a reply {"a":1.5,"b":2.5} gives "1.5"
	 * and "2.5". They go to geocodeAddress longitude first; if the request fails, both are null.
	 */
	public static String reverseGeocodeGps(Context context, double[] latLong) {
		String latitude = null;
		String longitude = null;
		String apiUrl = "http://api.zdoz.net/transgpsbd.aspx?" + "lat=" + latLong[0] + "&lng=" + latLong[1];
		HttpURLConnection connection = null;
		InputStream inStream = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(apiUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "text/plain"); 
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			if (connection.getResponseCode() == 200) {
				inStream = connection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inStream));
				String result = reader.readLine();
				String[] split = result.split(",");
				latitude = split[0].split(":")[1];
				String[] split2 = split[1].split(":");
				longitude = split2[1].substring(0, split2[1].length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connection.disconnect();
				reader.close();
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return geocodeAddress(context, longitude, latitude);
	}
	
    /**
     * Blocking GET that places x then y into the location parameter, reads the whole UTF-8 body
     * and returns result.formatted_address. A reply without result returns "" and shows a toast
     * through c, which must then be an Activity; a bad URL or an I/O error returns null.
     */
    public static String geocodeAddress(final Context c, String x, String y) {
	    StringBuffer sBuffer = new StringBuffer();
		String addressName = "";
	    String source = "\u548c\u52a9\u7406";
	    String url= String.format("http://api.map.baidu.com/geocoder?location=%s,%s&output=json&src=%s", x, y, source);
	    URL myURL = null;
	    URLConnection httpsConn = null;
	    try {
	        myURL = new URL(url);     	    
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        return null;
	    }

	    try {
	        httpsConn = myURL.openConnection();
	        if (httpsConn != null) {
	            InputStreamReader insr = new InputStreamReader(
	                    httpsConn.getInputStream(), "UTF-8");
	            BufferedReader br = new BufferedReader(insr);
	            String str = null;
	            while ((str = br.readLine()) != null) {
		            sBuffer.append(str);
	            }
	            insr.close();
	        }
	        
	        JSONObject first = JSON.parseObject(sBuffer.toString());
	        JSONObject second = null;
	        
	        second = first.getJSONObject("result");
	        if(second!=null){
	        	addressName = second.getString("formatted_address");
	        }
	        else{
	        	((Activity)c).runOnUiThread(new Runnable() {
	        		@Override
	        		public void run() {
	        			Toast.makeText(c, "\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_LONG).show();
	        		}
	        	});
	        }
	    } catch (IOException e) {
            e.printStackTrace();
            return null;  
	    }
	    return addressName;
	}
	
	/**
	 * Decodes at full size (sample size 1) in RGB_565, which uses 2 bytes per pixel, so a
	 * 4000x3000 photo takes about 24 MB. BitmapFactory returns null when the file can't be
	 * decoded.
	 */
	public static Bitmap decodeBitmapFile(String filePath){    
			   	
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inJustDecodeBounds = false;
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    opt.inSampleSize = 1;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    return BitmapFactory.decodeFile(filePath, opt);

   }
	
	
	/**
	 * Encodes to JPEG at quality 100, re-encoding at 80 if the result exceeds 1024 KB. It then
	 * decodes with a sample size from the longer side measured against 480x800, and finishes with
	 * ImageUtils.compressByQuality at 70. A 3000x2000 landscape gives rate 3000/480 = 6.25, cast
	 * to 6, and the decoder rounds that down to a power of two. Square images take the else branch
	 * and are decoded at full size.
	 */
	private static Bitmap compressBitmap(Bitmap image) {
		int maxKB = 1024;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > maxKB) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        
        BitmapFactory.Options newOpts = new BitmapFactory.Options();		
        newOpts.inJustDecodeBounds = true;
        // This first pass only reads the dimensions and consumes isBm, so the real decode opens a
        // new stream over the same bytes.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 480f;
        
        float rate = 0;
        if (w > h && w > ww) {
            rate =  newOpts.outWidth / ww;
        } else if (w < h && h > hh) {
            rate =  newOpts.outHeight / hh;
        } else {
            rate = 1;
        }
        
        newOpts.inSampleSize = (int) (rate > 0 ? rate : 1);
        Bitmap presentBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        return ImageUtils.compressByQuality(presentBitmap, 70);
    }
	
	/**
	 * Callback for the finished, compressed stamped image.
	 */
	public interface GetFlagWithImage{
		void onFlagImage(Bitmap bitmap);
	}

	/**
	 * Alternative to the location-listener path: the caller sets context, latitude and longitude
	 * before execute. The address is fetched in the background, then on the main thread it is
	 * stored in photoAddress before drawFlag uses the shared flagBitmap.
	 */
	static final class ReverseGeocodeTask
		extends AsyncTask<Void, Void, String>
	{
		Context context;
		double latitude;
		double longitude;

		@Override
		protected String doInBackground(Void... params)
		{
			return fetchAddress(params);
		}

		@Override
		protected void onPostExecute(String address)
		{
			onAddressFetched(address);
		}

		protected String fetchAddress(Void... params)
		{
			double[] latLong = { this.latitude, this.longitude };
			String address = ImageFlagUtil.reverseGeocodeGps(this.context, latLong);
			Log.i("ImageFlag", String.valueOf(address));
			return address;
		}

		protected void onAddressFetched(String address)
		{
			super.onPostExecute(address);
			ImageFlagUtil.photoAddress = address;
			ImageFlagUtil.drawFlag(ImageFlagUtil.flagBitmap);
		}
	}

}
