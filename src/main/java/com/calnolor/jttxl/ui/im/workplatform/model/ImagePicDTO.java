/*
 * Holds a station id and a station image string and builds them from org.json objects. optString
 * returns "" for a missing key, so absent fields become empty strings rather than null.
 * parseFromJsonArray keeps the array order.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagePicDTO implements Serializable {

    private static final long serialVersionUID = -1033171403508068194L;
    private String station_id;

    private String station_img;

    /**
     * 将json转换成对象
     *
     * @param obj
     * @return
     */
    public static ImagePicDTO parseFromJson(JSONObject obj) {

        ImagePicDTO groupPhotoDTO = new ImagePicDTO();
        groupPhotoDTO.setStation_id(obj.optString("station_id"));
        groupPhotoDTO.setStation_img(obj.optString("station_img"));

        return groupPhotoDTO;
    }

    public static ArrayList<ImagePicDTO> parseFromJsonArray(JSONArray array) {

        ArrayList<ImagePicDTO> list = new ArrayList<>();

        // Every entry must be a JSON object. Otherwise optJSONObject returns null and
        // parseFromJson throws NullPointerException. A null array also throws.
        for (int i = 0; i < array.length(); i++) {
            list.add(parseFromJson(array.optJSONObject(i)));
        }

        return list;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getStation_img() {
        return station_img;
    }

    public void setStation_img(String station_img) {
        this.station_img = station_img;
    }


}
