/*
 * HTTP method for a RestService call; only POST sends a body.
 */
package com.cylatix.service;

public enum ServiceMethodEnum {
    GET,
    POST
}
