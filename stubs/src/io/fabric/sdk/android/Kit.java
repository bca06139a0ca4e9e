package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit: a service that Fabric.with starts. It does nothing.
 */
public abstract class Kit<Result> {
}
