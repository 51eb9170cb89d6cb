package com.zalnolix.open.sdk.utils.codec;

public abstract interface Encoder {
    /**
     * Takes and returns Object, so callers must cast the result.
     */
    public abstract Object encode(Object paramObject)
            throws EncoderException;
}
