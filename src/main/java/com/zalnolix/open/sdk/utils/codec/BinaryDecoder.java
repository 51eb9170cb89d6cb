/*
 * Narrows the generic decoder contract to byte arrays in and out, failing with DecoderException.
 */
package com.zalnolix.open.sdk.utils.codec;

public interface BinaryDecoder
        extends Decoder {
    byte[] decode(byte[] bytes)
            throws DecoderException;
}
