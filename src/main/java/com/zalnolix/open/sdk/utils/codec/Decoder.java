/*
 * Generic decode contract from any object to any object, with failure reported as
 * DecoderException.
 */
package com.zalnolix.open.sdk.utils.codec;

public interface Decoder {
    Object decode(Object source)
            throws DecoderException;
}
