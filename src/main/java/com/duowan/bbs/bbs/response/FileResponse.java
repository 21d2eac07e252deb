/*
 * Carries only the integer upload status returned for a file upload.
 */
package com.duowan.bbs.bbs.response;

import com.quadavan.library.BaseEntity;

public class FileResponse extends BaseEntity {

    public int uploadstatus;

}
