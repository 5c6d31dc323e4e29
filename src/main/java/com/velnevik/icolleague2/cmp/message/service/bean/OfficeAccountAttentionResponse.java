/*
 * Response whose data field carries one office-account chat description.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import com.velnevik.icolleague2.utils.net.BaseResponse;

public class OfficeAccountAttentionResponse extends BaseResponse {

    public OfficeAccountChatBean data;

}
