/*
 * Generic encode contract from any object to any object, with failure reported as
 * EncoderException.
 */
package com.zalnolix.open.sdk.utils.codec;

public interface Encoder {
    Object encode(Object source)
            throws EncoderException;
}
