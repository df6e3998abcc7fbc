package com.mivilia.yicm.server.event;

/**
 * EventBus 事件：订单已提交，刷新购物车
 */
public class ShopCardEvent {
}
