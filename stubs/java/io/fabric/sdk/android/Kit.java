package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (Fabric is not served by any registry): a part that Fabric.with starts.
 */
public abstract class Kit {

    /** Called once by Fabric.with. */
    protected abstract void onStart();
}
