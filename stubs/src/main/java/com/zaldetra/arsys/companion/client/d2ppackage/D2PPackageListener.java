/* Stand-in for the companion package deployment client (not available here). */
package com.zaldetra.arsys.companion.client.d2ppackage;

/** Told of each package deployed (or changed) on the watched server. */
public interface D2PPackageListener {

    void process(D2PPackage p);
}
