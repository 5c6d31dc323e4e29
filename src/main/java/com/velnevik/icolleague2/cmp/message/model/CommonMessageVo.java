/*
 * A MessageVo that also carries a CommandType, which is set and read only through its accessor
 * pair.
 */
package com.velnevik.icolleague2.cmp.message.model;

/**
 * 通用消息类
 */
public class CommonMessageVo extends MessageVo {

    private static final long serialVersionUID = -8968974735522632554L;
    private CommandType commandType;

    public CommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

}
