package com.calnolor.nim.asynctack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calnolor.nim.utily.http.HttpURLTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Fetches a public account's info over HTTP and reports it through the Handler given to the
 * constructor, not through the callback's result. params[0] is the account id and params[1] is a
 * message entity that is echoed back untouched. Success sends what=0 with the concatenated body
 * under "groupInfo". A read failure sends what=-1 with an empty "groupInfo". Both carry
 * "msgEntity". runTask returns null, so the callback's onPostExecute receives a null map.
 */
public class GetPublicInfoTask extends BaseAsyncTask {


    public GetPublicInfoTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected final Map<String, Object> runTask(Object... params) {
        Object publicId = params[0];
        // The id is concatenated without URL encoding; for example, 42 gives "publicId=42".
        String urlParams = "publicId=" + publicId;
        Object msgEntity = params[1];

        HttpResponse response = HttpURLTools
                .getResponse(
                        "https://im.example/SphereServer/mobile/publicRoad/getInfo?" + urlParams);
        StringBuilder strResult = null;
        try {
            // The builder exists before any read; a read failure is logged and clears it, so the
            // message carries the error code.
            strResult = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
                    .getContent()));
            String line = reader.readLine();
            while (line != null) {
                // Line breaks are dropped, so a multi-line body arrives joined into one string.
                strResult.append(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
            strResult = null;
        }
        //将异步任务结果回调发给指定的handler,让handler执行Main主线程ui 安全操作
        Message msg = handler.obtainMessage();
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put("msgEntity", msgEntity);
        infoMap.put("groupInfo", (strResult == null)?"":strResult.toString());
        if (null != strResult) {
            msg.what = 0;
            msg.obj = infoMap;
        } else {
            msg.what = -1;
            msg.obj = infoMap;
        }
        handler.sendMessage(msg);
        // Always null, so deliverResult passes null to any callback.
        return null;
    }


}
