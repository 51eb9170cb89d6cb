package com.zalnolix.common.utils.builder;

/**
 * 构建器接口，构建相应的对象
 * @param <T>
 */
public interface Builder<T> {
    /**
     * Returns the configured object. Implementations decide whether each call creates a new one.
     */
    T build();
}
