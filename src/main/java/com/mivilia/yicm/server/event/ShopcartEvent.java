package com.mivilia.yicm.server.event;

/**
 * EventBus 事件：跳转到购物车页
 */
public class ShopcartEvent {
}
