/*
 * Document upload view: takes a picked image URI, shows its local path, and reports whether images
 * exist.
 */
package com.calnolor.jttxl.managecompany.view;

import android.net.Uri;

import com.calnolor.jttxl.network.view.INetworkView;

public interface ISubmitDocumentsView extends INetworkView{
    void onImageSelected(Uri uri);
    void  showImagePath(String localPath);
    boolean hasImages();
}
