/*
 * Top-level message categories with integer codes 0 to 3, in declaration order.
 */
package com.velnevik.icolleague2.cmp.message.model;

//消息大类型
public enum MessageType {
  INFO(0),             //普通消息
  NOTIFY(1),           //系统提示
  COMMAND(2),          //命令消息
  INTERACTIVE(3);      //交互信息（加好友，加群）
  
  private MessageType(int value) {
    this.value = value;
  }
  
  private int value;

  public int getVlaue() {
    return value;
  }
}
