/*
 * Generic holder that pairs a payload of any type with two error strings. It does no checks of its
 * own, and nothing links the error fields to whether data has been set.
 */
package com.lorvelia.mh.service.entity;

public class Model<T> {
    private String error;
    private String error_message;
    /**
     * Null until setData is called; the type parameter fixes what getData returns.
     */
    private T data;

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public String getError_message() {
        return error_message;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    @Override
    public String toString() {
        return "Model{" +
                "error='" + error + '\'' +
                ", error_message='" + error_message + '\'' +
                ", data=" + data +
                '}';
    }
}
