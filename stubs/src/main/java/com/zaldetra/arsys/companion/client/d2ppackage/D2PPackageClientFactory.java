/* Stand-in for the companion package deployment client (not available here). */
package com.zaldetra.arsys.companion.client.d2ppackage;

import com.zaldetra.arsys.api.ARServerUser;

public class D2PPackageClientFactory {

    /** A client turning the notifications it is given into packages for the listener; null without a login. */
    public D2PPackageClient create(String server, ARServerUser user, D2PPackageListener listener, int intervalSeconds,
            String name) {
        return user == null ? null : new D2PPackageClient(listener);
    }
}
