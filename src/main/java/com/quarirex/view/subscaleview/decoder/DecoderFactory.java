/*
 * Creates instances of T; make declares the exceptions that reflective instantiation can throw.
 */
package com.quarirex.view.subscaleview.decoder;

public interface DecoderFactory<T> {

    T make() throws IllegalAccessException, InstantiationException;

}
