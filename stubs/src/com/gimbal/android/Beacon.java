package com.gimbal.android;

/**
 * Stand-in for the Gimbal SDK's Beacon: a beacon's identifier (such as "M1KR-JY64A") and name.
 */
public final class Beacon {

    private final String identifier;
    private final String name;

    public Beacon(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
