package com.mivilia.yicm.server.event;

/**
 * EventBus 事件：退出登录
 */
public class LogoutEvent {
}
