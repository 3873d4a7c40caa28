/*
 * Base for single-result callbacks: result is a no-op to override, and getGenericType reads T from
 * the direct subclass, giving Album for new ApiServiceCallback<Album>(){}.
 */
package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

import java.lang.reflect.ParameterizedType;

public abstract class ApiServiceCallback<T> {
    @SuppressWarnings("unchecked")
    public Class<T> getGenericType() {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
    public void result(T object, ApiServiceErrorInfo errorInfo) { }
}
