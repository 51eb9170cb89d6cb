package com.zalnolix.open.sdk.utils.codec;

public abstract interface BinaryDecoder
        extends Decoder {
    /**
     * Byte-array form of decode; failures are reported as DecoderException.
     */
    public abstract byte[] decode(byte[] bytes)
            throws DecoderException;
}
