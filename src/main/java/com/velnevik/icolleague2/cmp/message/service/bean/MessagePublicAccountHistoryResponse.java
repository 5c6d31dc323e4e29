/*
 * Response adding a type and one public-account history message to BaseResponse.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import com.velnevik.icolleague2.utils.net.BaseResponse;

public class MessagePublicAccountHistoryResponse extends BaseResponse {

    public String type;
    public MessagePublicAccountHistoryMsg pninfo;
}
