// Stand-in for the Fabric crash-report service's kit.
package io.fabric.sdk.android;

public abstract class Kit {
}
