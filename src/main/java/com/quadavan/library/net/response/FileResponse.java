/*
 * Serializable holder of the address of one uploaded file.
 */
package com.quadavan.library.net.response;

import java.io.Serializable;

/**
 * 上传文件（图片、地图包）的结果，url 是上传后的地址。
 */
public class FileResponse implements Serializable {
    public String url;
}
