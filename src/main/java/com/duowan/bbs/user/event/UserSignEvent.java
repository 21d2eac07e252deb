package com.duowan.bbs.user.event;

//用户签到事件
public class UserSignEvent {
}
