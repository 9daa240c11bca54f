/*
 * Abstract callback that receives a finished request's status code and its untyped body.
 */
package com.renvozo.util.net.request;

/** Receives the HTTP status and the body of a finished request. */
public abstract class RequestListener {
    public abstract void onResponse(int status, Object body);
}
