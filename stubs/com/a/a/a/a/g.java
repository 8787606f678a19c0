// Stand-in for the Play in-app billing helper's purchase, not the real one.
package com.a.a.a.a;

public class g {

    private final String sku;
    private final int state;
    private final String payload;
    private final String token;

    g(String sku, int state, String payload, String token) {
        this.sku = sku;
        this.state = state;
        this.payload = payload;
        this.token = token;
    }

    public String b() {
        return sku;
    }

    /** The purchase state: 0 is purchased. */
    public int c() {
        return state;
    }

    /** The developer payload. */
    public String d() {
        return payload;
    }

    /** The purchase token. */
    public String e() {
        return token;
    }
}
