/*
 * Task report entry with a title, status code and status name, gold amount and task id.
 */
package com.duowan.bbs.user.db;

import java.io.Serializable;

public class UserRenwuReportResponse implements Serializable {
    public String title;
    public int status;
    public int gold;
    public String status_name;
    public int task_id;
}
