/*
 * Receives the parsed reply and its typed dados, which is null when no result class was given.
 */
package com.cylatix.service;

public interface RestServiceListener<O> {
    public void processCallback(JsonContainer retorno, O dados);
}
