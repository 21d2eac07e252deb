/*
 * Describes one task: id, name, status and value, gold reward, target URL, background, type,
 * required count, and an alias naming the kind of task.
 */
package com.duowan.bbs.user.db;

import java.io.Serializable;

public class UserRenwuResponse implements Serializable {
    public static final int STATUS_COMPLETE = 4;// 任务状态完成

    /**
     * Known name_alias values, which let code match a task entry to its kind by string.
     */
    public static final String ADDMAP_ALIAS = "addMap";// 更新地图任务
    public static final String POST_ALIAS = "post"; // 发帖任务
    public static final String REPLY_ALIAS = "reply"; // 回帖任务
    public static final String COMPLETEPROFILE_ALIAS = "completeProfile";// 补充资料任务
    public static final String OPENFLOAT_ALIAS = "openFloat"; // 开启悬浮窗任务
    public static final String DIYSIGN_ALIAS = "daySign";// 自定义EB签到任务
    public static final String SHARE_ALIAS = "share";// 分享任务

    public int value;// 任务状态value属性
    public int gold;
    public String status_name;

    public String target_url;

    public int task_id;
    public String task_name;
    public int status;
    public String name_alias; // 接口alias
    public int require_num; // 任务完成数量
    public String task_bg;

    public String type;// 任务类型

}
