package com.velnevik.ui.pattern;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.iharder.Base64;

/**
 * Encrypt by BASE64
 * 
 * 
 */
public class JQEncrypt
{

    /**
     * exchange byte array
     * 
     * @param inputbytes
     * @return exchanged byte array
     * @throws Exception
     *             shuffle method throw a exception
     */
    private static byte[] exchangeBytes(byte[] inputbytes) throws Exception
    {
        // The input array is shuffled in place, so callers see their own bytes changed; the same
        // pass is applied for both encrypt and decrypt.
        byte[] bs = shuffle(inputbytes);
        // exchange byte
        for (int i = 0; i < bs.length; i++)
        {
            // exchangeByte maps each mask entry to its mirror, so running it twice gives the
            // original byte back.
            bs[i] = exchangeByte(bs[i]);
        }
        return bs;
    }

    /**
     * shuffle byte array
     * 
     * @param inputbytes
     * @return shuffled byte array
     * @throws Exception
     */
    private static byte[] shuffle(byte[] inputbytes) throws Exception
    {
        // shuffle
        int step_num = inputbytes.length / 2;
        // Swaps neighbouring pairs; with an odd length the last byte stays put, e.g. length 5
        // swaps (0,1) and (2,3) only.
        for (int i = 0; i < step_num; i++)
        {
            // swap i*2 and i*2+1
            byte buf = inputbytes[i * 2 + 1];
            inputbytes[i * 2 + 1] = inputbytes[i * 2];
            inputbytes[i * 2] = buf;
        }
        return inputbytes;
    }

    /**
     * exchange byte
     * 
     * @param b
     *            inputbytes
     * @return exchanged byte
     */
    private static byte exchangeByte(byte b)
    {
        // The mask has an even length of ten, so no entry maps to itself and each mapping is its
        // own inverse.
        final byte[] mask =
        { 'A', 'M', 'W', 'c', '3', 'n', 'D', '5', 'g', 'S' };
        byte r = b;
        for (int i = 0; i < mask.length; i++)
        {
            if (b == mask[i])
            {
                // No break is needed: mask entries are distinct, so at most one index matches.
                r = mask[mask.length - i - 1];
            }
        }
        return r;
    }

    /**
     * 
     * @param inputbytes
     * @return outputbytes
     * @throws Exception
     *             encrypt method throw a exception
     */
    public static byte[] encrypt(byte[] inputbytes) throws Exception
    {
        // Order is gzip, then Base64, then the byte exchange; decrypt must undo them in reverse.
        byte[] compressBytes = GzipUtil.compress(inputbytes);
        // Shuffle and exchange keep Base64 output within the Base64 alphabet, since they only move
        // bytes or swap mask letters.
        return exchangeBytes(Base64.encodeBytesToBytes(compressBytes));
    }

    /**
     * 
     * @param inputbytes
     * @return outputbytes
     * @throws Exception
     *             decrypt method throw a exception
     */
    public static byte[] decrypt(byte[] inputbytes) throws Exception
    {
        // Because exchangeBytes undoes itself, decrypt reuses it on the ciphertext before the
        // Base64 decode.
        byte[] exchangeBytes = exchangeBytes(inputbytes);
        return GzipUtil.uncompress(Base64.decode(exchangeBytes));
    }

    /**
     * Encrypt the string
     * 
     * @param input
     *            Input string
     * @return Encrypted string
     * @throws Exception
     */
    public static String encrypt(String input) throws Exception
    {
        // If an IOException is caught the result is an empty string, not an exception.
        String output = "";
        try
        {
            byte[] inputbytes = input.getBytes("UTF-8");
            byte[] outputbytes = JQEncrypt.encrypt(inputbytes);
            // Base64 output is ASCII, so reading it as UTF-8 keeps it byte for byte.
            output = new String(outputbytes, "UTF-8");
        } catch (IOException e)
        {
        }
        return output;
    }

    /**
     * Decrypt the string
     * 
     * @param input
     *            Encrypted string
     * @return Decrypted string
     * @throws Exception
     */
    public static String decrypt(String input) throws Exception
    {
        byte[] inputbytes = input.getBytes("UTF-8");
        byte[] outputbytes = JQEncrypt.decrypt(inputbytes);
        String output = new String(outputbytes, "UTF-8");
        return output;
    }

    /**
     * Test
     * 
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        String sourceString = "据新华社电昨日，重庆市第三中级人民法院对重庆彭水县大学生村官李文博因转发微博、发帖被劳教而提起行政诉讼一案作出宣判，认为李文博的起诉超过法定起诉期限，因此裁定驳回其起诉。宣判前一日，重庆市劳教委以处理不当为由撤销了对李文博的劳动教养决定，李文博已解除限制人身自由的强制措施。";
        System.out.println("src=" + sourceString);

        byte[] encryptBytes = JQEncrypt.encrypt(sourceString.getBytes("UTF-8"));
        System.out.println("enc=" + new String(encryptBytes, "UTF-8"));

        byte[] decryptBytes = JQEncrypt.decrypt(encryptBytes);
        System.out.println("dec=" + new String(decryptBytes, "UTF-8"));
    }

    /**
     * Returns the lowercase hex MD5 of input's default-charset bytes, or null if MD5 is
     * unavailable.
     */
    public static String toMD5(String input)
    {
        String result = null;
        try
        {
            // Get a instance of MessageDigest
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // update the msg to encode
            md5.update(input.getBytes());
            byte[] data = md5.digest();
            StringBuffer sb = new StringBuffer();
            if (data != null)
            {
                for (int j = 0; j < data.length; j++)
                {
                    // Masking with 0xff makes the byte unsigned, so a byte of -1 becomes 255 and
                    // prints as "ff".
                    int value = (int) data[j] & 0xff;
                    String code = Integer.toHexString(value);
                    // Values below 16 give one hex digit, e.g. 10 gives "a", so a 0 is added to
                    // keep two characters per byte.
                    if (code.length() < 2)
                    {
                        // pad with a leading 0
                        sb.append(0);
                    }
                    sb.append(code);
                }
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
