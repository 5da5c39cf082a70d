/*
 * Single-method callback that receives one result of type T and can be written as a lambda.
 */
package com.zaldania.aeryonconnect.managers.utils;

public interface AsyncResult<T> {
    void result(T res);
}
