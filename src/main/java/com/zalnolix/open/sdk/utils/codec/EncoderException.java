package com.zalnolix.open.sdk.utils.codec;

/**
 * Thrown by an {@link Encoder} that fails; the commons-codec exception under the SDK's package name.
 */
public class EncoderException extends org.apache.commons.codec.EncoderException {
}
