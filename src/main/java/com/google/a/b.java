/*
 * Subclass of f whose static a() returns e.a(); nested a_2 overrides a() to return that too.
 */
package com.google.a;

final class b extends f {

    private b() {
        super((byte) 0);
    }

    static f a() {
        return e.a();
    }

    public static final class a_2 extends com.google.a.a_2 {

        @Override
        protected final f a() {
            return b.a();
        }

    }

}
