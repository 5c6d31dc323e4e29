/*
 * Builds the Login_Request message from a user code and password plus device details. Known
 * LoginRequest fields take the credentials, device token, OS and device id. Device name, OS name
 * and app version are attached as raw unknown fields 7, 8 and 9. The request is wrapped in a
 * Request and a Message with the next sequence from SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.os.Build;

import com.google.protobuf.ByteString;
import com.google.protobuf.UnknownFieldSet;
import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.PackageUtils;

public class LoginRequestTool {
    public static IcolleagueProtocol.Message buildLoginRequestMessage(String userid,String pwd){
        IcolleagueProtocol.LoginRequest.Builder loginRequestBuilder=IcolleagueProtocol.LoginRequest.newBuilder();
        loginRequestBuilder.setUserCode(userid);
        loginRequestBuilder.setPassword(pwd);
        // Device token and device id both receive the same getDeviceUniqueCode value.
        loginRequestBuilder.setDeviceToken(DeviceUtils.getDeviceUniqueCode());
        loginRequestBuilder.setOs(DeviceUtils.getOS());
        loginRequestBuilder.setDeviceId(DeviceUtils.getDeviceUniqueCode());

        // 附加包信息
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        /** 设备名称 */
        String device_name = DeviceUtils.getBrand() + Build.PRODUCT;
        /** 设备版本  系统名称*/
        String device_version = System.getProperty("os.name");
        /** 当前版本 */
        String current_version = PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext());

        // Each value is one length-delimited UTF-8 entry, the same wire form protobuf uses for a
        // string field.
        UnknownFieldSet.Field device_name_field = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(device_name)).build();
        UnknownFieldSet.Field device_version_field = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(device_version)).build();
        UnknownFieldSet.Field current_version_field = UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(current_version)).build();

        newBuilder.addField(7, device_name_field);
        newBuilder.addField(8, device_version_field);
        newBuilder.addField(9, current_version_field);
        // setUnknownFields replaces any unknown fields already on the builder, and protobuf writes
        // them out with the known fields when the message is serialized.
        loginRequestBuilder.setUnknownFields(newBuilder.build());

        IcolleagueProtocol.Request.Builder requestBuilder=IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setLogin(loginRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder=IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Login_Request);

        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }

}
