/*
 * Java binding to a native speex codec: init loads the library and opens the codec at compression
 * 8.
 */
package com.velnevik.icolleague.portal.encode;

class Speex {
    private static final int DEFAULT_COMPRESSION = 8;
    
    public void init() {
        load();
        open(DEFAULT_COMPRESSION);
    }

    private void load() {
        try {
            System.loadLibrary("speex");  
            
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public native int open(int compression);
    
    public native int getFrameSize();
    
    public native int decode(byte encoded[], short lin[], int size);
    
    public native int encode(short lin[], int offset, byte encoded[], int size);
    
    public native void close();
}
