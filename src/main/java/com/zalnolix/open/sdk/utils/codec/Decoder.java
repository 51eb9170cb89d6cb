package com.zalnolix.open.sdk.utils.codec;

public abstract interface Decoder {
    /**
     * Takes and returns Object, so callers must cast the result.
     */
    public abstract Object decode(Object paramObject)
            throws DecoderException;
}
