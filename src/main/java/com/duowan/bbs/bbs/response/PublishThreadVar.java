package com.duowan.bbs.bbs.response;

import com.quadavan.library.BaseEntity;

/**
 * Returns the pid and tid that identify a newly published thread.
 */
public class PublishThreadVar extends BaseEntity {
    /**
     * pid : 1351
     * tid : 100
     */

    public int pid;
    public int tid;

}
