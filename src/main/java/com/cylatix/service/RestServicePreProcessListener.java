/*
 * Hook that RestService runs in the background just before building the request.
 */
package com.cylatix.service;

public interface RestServicePreProcessListener<O> {
    public void process();
}
