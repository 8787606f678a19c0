// Stand-in for the Play in-app billing helper's result, not the real one.
package com.a.a.a.a;

public class e {

    private final int response;
    private final String message;

    e(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** The response code: 0 is ok, 1 means the user cancelled. */
    public int a() {
        return response;
    }

    public String b() {
        return message;
    }

    public boolean c() {
        return response == 0;
    }

    public boolean d() {
        return !c();
    }
}
