package com.zalnolix.open.sdk.utils.codec;

/**
 * Thrown by a {@link Decoder} that fails; the commons-codec exception under the SDK's package name.
 */
public class DecoderException extends org.apache.commons.codec.DecoderException {
}
