/*
 * Groups the uid, nickname, goods name and price of one order as package-private string fields.
 */
package com.velnotro.too;

public class OrderInfo {
	String uid;
    String nickName;
    String goodsName;
    String price;
    
	public OrderInfo(String uid, String nickName, String goodsName, String price) {
        this.uid = uid;
        this.nickName = nickName;
        this.goodsName = goodsName;
        this.price = price;
    }
    
}
