// Stand-in for the billing service's purchase, which can't be had here; no purchase is ever made.
package com.elvania.flipvideo.util;

public class Purchase {
    private String sku;

    public String getSku() {
        return sku;
    }
}
