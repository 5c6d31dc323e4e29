/*
 * Response adding one PublicAccountBean detail record, in its data field, to BaseResponse.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import com.velnevik.icolleague2.bean.PublicAccountBean;
import com.velnevik.icolleague2.utils.net.BaseResponse;

public class PublicAccountDetailResponse extends BaseResponse {
    public PublicAccountBean data;
}
