package com.mivilia.yicm.server.event;

/**
 * EventBus 事件：订单状态变化，刷新订单
 */
public class RefreshOrderEvent {
}
