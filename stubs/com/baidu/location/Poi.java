// Stand-in for the Baidu location SDK's nearby place (not the real SDK).
package com.baidu.location;

public class Poi {

    private final String name;

    Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
