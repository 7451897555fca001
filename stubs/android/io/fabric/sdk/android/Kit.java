package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit, the base of the kits passed to Fabric.with. No registry serves it.
 */
public abstract class Kit {
}
