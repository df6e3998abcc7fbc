package com.mivilia.yicm.server.event;

/**
 * EventBus 事件：消息有变化，刷新消息提示
 */
public class MsgEvent {
}
