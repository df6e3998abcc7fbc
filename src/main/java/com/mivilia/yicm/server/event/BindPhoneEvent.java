package com.mivilia.yicm.server.event;

/**
 * EventBus 事件：手机号绑定成功
 */
public class BindPhoneEvent {
}
