// Stand-in for Fabric's kit base class (Fabric is not served).
package io.fabric.sdk.android;

public class Kit {
}
