/* Stand-in for the Intertrust Wasabi (Marlin / ExpressPlay) SDK (not served here): only the members the
 * app calls. No Marlin keys are to be had, so "decrypting" passes the segment bytes through unchanged. */
package com.intertrust.wasabi.media;

import com.intertrust.wasabi.ErrorCodeException;

public class MediaSegmentDecrypter {
    public enum Type { HLS }

    public static class HlsInitData {
        public String ext_x_key_line;
        public long segment_number;
    }

    private HlsInitData initData;

    public MediaSegmentDecrypter(String rightsUrl, Type type) throws ErrorCodeException {
        if (rightsUrl == null) throw new ErrorCodeException("no rights url");
    }

    public void init(HlsInitData data) throws ErrorCodeException {
        if (data == null || data.ext_x_key_line == null) throw new ErrorCodeException("no key line");
        initData = data;
    }

    /** Copies in[inOffset, inOffset+inLength) to out; a null input (the flush call) gives 0 bytes. */
    public int decrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength) throws ErrorCodeException {
        if (initData == null) throw new ErrorCodeException("not initialized");
        if (in == null) return 0;
        int n = Math.min(inLength, outLength);
        System.arraycopy(in, inOffset, out, outOffset, n);
        return n;
    }
}
