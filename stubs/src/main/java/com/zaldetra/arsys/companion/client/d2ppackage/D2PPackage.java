/* Stand-in for the companion package deployment client (not available here). */
package com.zaldetra.arsys.companion.client.d2ppackage;

/** One package entry of the server's package form (MemServer.D2P_FORM). */
public class D2PPackage {

    private final String entryId;
    private final String packageName;
    private final String packageVersion;
    private final String type;
    private final String status;

    D2PPackage(String entryId, String packageName, String packageVersion, String type, String status) {
        this.entryId = entryId;
        this.packageName = packageName;
        this.packageVersion = packageVersion;
        this.type = type;
        this.status = status;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
