package com.mivilia.yicm.server.event;

/**
 * EventBus 事件：登录成功
 */
public class LoginEvent {
}
