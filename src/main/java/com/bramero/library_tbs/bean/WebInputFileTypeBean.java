/*
 * Parses an HTML file-input accept string into flags for image, video, file picking and camera
 * capture, and into a normalized accept type. The constructor does all of the parsing. The setters
 * only overwrite its results afterwards.
 */
package com.bramero.library_tbs.bean;

import com.bramero.library_tbs.webutil.WebStringUtils;

public class WebInputFileTypeBean {
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VIDEO = "video";

    private static final String TYPE_IMAGE_FILE = "image/file";
    private static final String TYPE_VIDEO_FILE = "video/file";
    private static final String TYPE_VIDEO_CAMERA = "video/camera";
    private static final String TYPE_IMAGE_CAMERA = "image/camera";

    private static final String TYPE_IMAGE_ALL = "image/*";
    private static final String TYPE_VIDEO_ALL = "video/*";

    private boolean isImage = true;
    private boolean isVideo = false;
    private boolean isFile = false;
    private boolean isCamera = false;

    private String acceptType;

    public WebInputFileTypeBean(String accept) {
        if (accept != null) {
            if (accept.startsWith("[")) {
                accept = accept.substring(1);
            }
            if (accept.endsWith("]")) {
                accept = accept.substring(0, accept.length() - 1);
            }
        }
        // A null value, or one WebStringUtils reports as empty (for example "[]" after stripping),
        // falls back to "*", which accepts everything.
        if (WebStringUtils.isEmpty(accept)) {
            accept = "*";
        }
        acceptType = accept;
        if (!"*".equals(acceptType)) {
            acceptType = acceptType.toLowerCase();
            if (acceptType.contains(TYPE_IMAGE_ALL)) {
                isImage = true;
                isFile = true;
                isCamera = true;
            } else {
                isImage = acceptType.contains(TYPE_IMAGE);
            }
            if (acceptType.contains(TYPE_VIDEO_ALL)) {
                isVideo = true;
                isFile = true;
                isCamera = true;
            } else {
                isVideo = acceptType.contains(TYPE_VIDEO);
            }
            // Explicit sub-types add file or camera on top of the wildcard results. For example,
            // "image/camera" gives isImage true, isVideo false, isFile false and isCamera true.
            isFile = isFile || acceptType.contains(TYPE_IMAGE_FILE) || acceptType.contains(TYPE_VIDEO_FILE);
            isCamera = isCamera || acceptType.contains(TYPE_VIDEO_CAMERA) || acceptType.contains(TYPE_IMAGE_CAMERA);
            acceptType = acceptType.replaceAll(TYPE_IMAGE_FILE, TYPE_IMAGE_ALL);
            acceptType = acceptType.replaceAll(TYPE_IMAGE_CAMERA, TYPE_IMAGE_ALL);
            acceptType = acceptType.replaceAll(TYPE_VIDEO_CAMERA, TYPE_VIDEO_ALL);
            acceptType = acceptType.replaceAll(TYPE_VIDEO_FILE, TYPE_VIDEO_ALL);
        } else {
            isFile = true;
            isCamera = true;
            isVideo = true;
            isImage = true;
            acceptType = String.format("%s;%s", TYPE_IMAGE_ALL, TYPE_VIDEO_ALL);
        }
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    public String getAcceptType() {
        return acceptType;
    }

    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    public boolean isImage() {
        return isImage;
    }
}
