/*
 * Abstract base whose subclasses supply an f through the protected a().
 */
package com.google.a;

public abstract class a_2 {

    protected abstract f a();
}
