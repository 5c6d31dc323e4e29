/*
 * Stand-in for Decoder.BASE64Decoder, an Android copy of a JDK-internal Base64 coder (it can't be
 * had): hands on to java.util.Base64 (its MIME decoder, which skips line breaks). Member the
 * project calls: decodeBuffer(String).
 */
package Decoder;

import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
