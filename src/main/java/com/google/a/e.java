package com.google.a;

final class e {

    private e() {
    }

    /**
     * The shared instance with the empty immutable map.
     */
    static f a() {
        return f.a;
    }
}
