package io.fabric.sdk.android;

/** Stand-in for Fabric's crash-reporting SDK: a kit Fabric starts. */
public abstract class Kit {
}
