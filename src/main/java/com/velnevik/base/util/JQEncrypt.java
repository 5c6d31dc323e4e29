package com.velnevik.base.util;

import java.io.UnsupportedEncodingException;

/**
 * The library's name for the JQEncrypt scheme (gzip, Base64, byte exchange), which the lock
 * library's com.velnevik.ui.pattern.JQEncrypt already implements: decrypt, the byte[] forms and
 * toMD5 are inherited from it. Only encrypt(String) is declared again, with the one checked
 * exception the Xmas request code catches.
 */
public class JQEncrypt extends com.velnevik.ui.pattern.JQEncrypt {

    public static String encrypt(String input) throws UnsupportedEncodingException {
        byte[] outputbytes;
        try {
            // A null input ends in IllegalStateException as well, because getBytes throws inside
            // the try.
            outputbytes = encrypt(input.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure of the inherited encrypt becomes unchecked, so callers only handle
            // UnsupportedEncodingException.
            throw new IllegalStateException(e);
        }
        // The encrypted bytes are read back as UTF-8 text.
        return new String(outputbytes, "UTF-8");
    }
}
