package com.mivilia.yicm.server.event;

/**
 * EventBus 事件：个人资料已修改
 */
public class EditInfoEvent {
}
