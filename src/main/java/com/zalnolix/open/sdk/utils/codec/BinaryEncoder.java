package com.zalnolix.open.sdk.utils.codec;

public abstract interface BinaryEncoder
        extends Encoder {
    /**
     * Byte-array form of encode; failures are reported as EncoderException.
     */
    public abstract byte[] encode(byte[] bytes)
            throws EncoderException;
}
