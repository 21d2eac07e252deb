package com.duowan.bbs.common.base;

import java.io.Serializable;

/**
 * 工具接口返回的公共部分；code 0 为成功，否则 msg 为错误说明。子类带各自的 data。
 */
public class WanHeBaseEntity implements Serializable {
    public int code;
    public String msg;
}
