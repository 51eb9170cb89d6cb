package com.zalnolix.common.utils;

/**
 * The null-safe string checks of commons-lang3 (isBlank, isNotBlank, equals, ...) under this package's name.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
