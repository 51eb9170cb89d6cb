/*
 * Narrows the generic encoder contract to byte arrays in and out, failing with EncoderException.
 */
package com.zalnolix.open.sdk.utils.codec;

public interface BinaryEncoder
        extends Encoder {
    byte[] encode(byte[] bytes)
            throws EncoderException;
}
