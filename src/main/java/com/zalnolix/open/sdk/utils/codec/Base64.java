package com.zalnolix.open.sdk.utils.codec;

/**
 * Base64 of Apache commons-codec under the SDK's package name (standard alphabet, padded, not chunked).
 */
public class Base64 extends org.apache.commons.codec.binary.Base64 {
}
