/*
 * Response envelope carrying a typed payload in two fields, Variables and data.
 */
package com.quadavan.library.net.response;

public class HttpResponse<T> extends BaseResponse {
    public T Variables;
    public T data;
}
