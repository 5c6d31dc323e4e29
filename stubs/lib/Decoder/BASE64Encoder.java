/*
 * Stand-in for Decoder.BASE64Encoder, an Android copy of a JDK-internal Base64 coder (it can't be
 * had): hands on to java.util.Base64. Member the project calls: encode(byte[]).
 */
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] bytes) {
        // Output has no line breaks here; the JDK-internal BASE64Encoder inserts one every 76
        // characters.
        return Base64.getEncoder().encodeToString(bytes);
    }
}
