/*
 * Each instance holds a map: an empty immutable one from the byte constructor, as in shared
 * instance a, or a mutable HashMap from the no-argument one. Class initialization looks up
 * com.google.protobuf.Extension and leaves c null if it is absent.
 */
package com.google.a;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class f {

    private static final Class<?> c;
    private static volatile boolean b_3 = false;
    final static f a = new f( (byte) 0);
    private final Map<Object, Object> d;

    f( byte b) {
        d = Collections.emptyMap();
    }

    f() {
        d = new HashMap<Object, Object>();
    }

    
    static {
        
        c = a();

    }

    
    private static Class<?> a() {
        Class clazz = null; 
        try {
            clazz = Class.forName("com.google.protobuf.Extension");
        }
        catch (ClassNotFoundException ignored) {
        }
        return clazz;
    }

}
