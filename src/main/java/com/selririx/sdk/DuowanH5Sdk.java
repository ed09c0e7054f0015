/*
 * Entry point a host activity uses to open the H5 game screen and to push a share result into the
 * running page. One shared instance is kept; each getInstance call rebinds it to the activity
 * passed.
 */
package com.selririx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selririx.sdk.engine.H5Activity;

public class DuowanH5Sdk {

    static DuowanH5Sdk instance;

    Activity activity;

    public static DuowanH5Sdk getInstance(Activity activity) {
        if (instance == null) {
            instance = new DuowanH5Sdk();
        }
        instance.activity = activity;
        return instance;
    }

    public void startH5Activity(Bundle bundle) {
        // Without the application's X5 setup the screen is not opened; a toast is shown instead.
        if(!DuowanH5App.x5Initialized){
            Toast.makeText(activity,"read the txt to know about how to initialize DuowanApp",Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public void sendShareReturn(int wxCode){
        if(H5Activity.instance!=null){
            H5Activity.instance.callJs("shareReturn",wxCode+"");
        }
    }

    public class SDKParams {


    }

    public class Orientaion {

    }
}
