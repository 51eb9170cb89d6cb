package com.zalnolix.common.utils.mutable;

/**
 * 可变值接口
 * @param <T>
 */
public interface Mutable<T>
{
    /**
     * Replaces the held value. Implementations decide whether null is accepted.
     */
    void setValue(T value);
    T getValue();
}
