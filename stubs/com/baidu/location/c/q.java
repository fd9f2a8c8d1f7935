// Stand-in for the Baidu location SDK's internal class q that c/r.java calls.
package com.baidu.location.c;

class q {
    static void access$3800(q target, boolean flag) {
    }

    class a {
        q h;
        boolean g;
    }
}
