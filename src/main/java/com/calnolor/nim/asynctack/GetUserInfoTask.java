package com.calnolor.nim.asynctack;

import android.os.AsyncTask;

import com.calnolor.nim.db.DBFactory;
import com.calnolor.nim.utily.http.HttpURLTools;
import com.calnolor.video.VenusApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up an employee by mobile number over HTTP and updates that employee's picture URL in
 * companyDAO. The update happens only when the reply has code "00" and its nested "info" carries
 * both a non-empty picture and a non-empty employeeId. The task's value is always an empty string,
 * so the database update is its only effect.
 */
public class GetUserInfoTask extends AsyncTask<String, Void, String> {
	
	public GetUserInfoTask() {
	}
	
	private static String fetchUserInfo(String... params) {
		String mobile = params[0];
		StringBuilder builder = new StringBuilder();
		// Builds the URL with the mobile number appended raw, e.g.
		// "...getEmployeeInfo?mobile=13800000000".
		builder.append("https://im.example/SphereServer/mobile");
		builder.append("/UserInfo/getEmployeeInfo?mobile=");
		builder.append(mobile);
		
		HttpResponse response = HttpURLTools.getResponse(builder.toString());
		StringBuilder strResult = null;
		try {
			// The builder exists before the read. After a read failure it still holds the lines
			// read so far, so the check below never sees null.
			strResult = new StringBuilder();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			String line = reader.readLine();
			while (line != null) {
				strResult.append(line);
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String retVal = "";
		
		// An empty body skips parsing entirely.
		if(!"".equals(strResult.toString())){
				JSONObject jsonObject;
				try {
					jsonObject= new JSONObject(strResult.toString());
					if(jsonObject.getString("code").equals("00")){  
						 // "info" is read as a string and parsed as a second JSON object.
						 JSONObject json = new JSONObject(jsonObject.getString("info"));
						 String pictureUrl=json.optString("picture", "");
						 String employeeId=json.optString("employeeId", "");


                         // The update happens only when both the id and the picture URL are
                         // non-empty.
                         if(employeeId.equals("")||pictureUrl.equals("")){
                         }else{
                         DBFactory.getInstance(VenusApplication.getInstance()).companyDAO.updatePicture(employeeId, pictureUrl);

                         }

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		// retVal is never reassigned, so onPostExecute always receives "".
		return retVal;
	}
	@Override
	protected String doInBackground(String... params) {
		return fetchUserInfo(params);
	}
	
}
