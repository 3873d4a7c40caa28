/*
 * List-result counterpart of ApiServiceCallback: result receives a list, and getGenericType yields
 * the element type only when a subclass names a concrete class argument directly.
 */
package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public abstract class ApiServiceCollectionCallback<T> {
    @SuppressWarnings("unchecked")
    public Class<T> getGenericType() {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
    public void result(List<T> objectList, ApiServiceErrorInfo errorInfo) { }
}
