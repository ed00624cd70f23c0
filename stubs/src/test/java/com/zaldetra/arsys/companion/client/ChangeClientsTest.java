/* Tests of the stand-in change-notification clients over the in-memory server. */
package com.zaldetra.arsys.companion.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.memserver.MemServers;
import com.zaldetra.arsys.companion.client.configuration.ConfigurationChange;
import com.zaldetra.arsys.companion.client.configuration.ConfigurationClient;
import com.zaldetra.arsys.companion.client.configuration.ConfigurationClientFactory;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackage;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackageClient;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackageClientFactory;
import com.zaldetra.arsys.companion.client.notification.NotificationClient;
import com.zaldetra.arsys.companion.client.notification.NotificationClientFactory;
import com.zaldetra.arsys.util.ArrayCentralConfig;
import com.zaldetra.arsys.util.CentralConfigFactory;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ChangeClientsTest {

    private static final String DATA = "{ 'servers': [ { 'name': 'srv',"
            + " 'users': [ { 'name': 'Svc', 'password': 'pw' } ], 'forms':"
            + " [ { 'name': 'AR System Configuration Component', 'fields': [ { 'id': 7, 'name': 'Status',"
            + "   'type': 'ENUM', 'values': ['Active'] }, { 'id': 8, 'name': 'Description', 'type': 'CHAR' },"
            + "   { 'id': 179, 'name': 'GUID', 'type': 'CHAR' }, { 'id': 3200, 'name': 'Name', 'type': 'CHAR' },"
            + "   { 'id': 3201, 'name': 'Type', 'type': 'CHAR' } ] },"
            + "  { 'name': 'AR System Configuration Component Setting', 'fields': ["
            + "   { 'id': 179, 'name': 'GUID', 'type': 'CHAR' }, { 'id': 3200, 'name': 'Name', 'type': 'CHAR' },"
            + "   { 'id': 3201, 'name': 'Type', 'type': 'CHAR' },"
            + "   { 'id': 3204, 'name': 'Setting', 'type': 'CHAR' },"
            + "   { 'id': 3205, 'name': 'Value', 'type': 'CHAR' } ] } ] } ] }";

    private final ARServerUser svc = new ARServerUser("Svc", "pw", null, "srv", 0);

    @Test
    void settingChangeReachesTheConfigurationListener() throws Exception {
        MemServers.reset();
        MemServers.load(DATA);
        ArrayCentralConfig config = CentralConfigFactory.newInstance(svc).newArrayCentralConfig();
        config.createComponentAndSettings("mt-1", "mt", "Midtier", List.<String[]>of(new String[] { "a", "1" }), true);
        BlockingQueue<ConfigurationChange> changes = new LinkedBlockingQueue<>();
        ConfigurationClient client = new ConfigurationClientFactory().create("mt-1", 0, svc, changes::add, 1);
        client.addConfiguration("mt", "mt-1");
        client.start();

        config.createComponentAndSettings("mt-1", "mt", "Midtier", List.of(new String[] { "a", "2" },
                new String[] { "b", "3" }), true);
        ConfigurationChange change = changes.poll(10, TimeUnit.SECONDS);
        client.stop();
        assertNotNull(change);
        assertEquals("mt-1", change.getComponentName());
        assertEquals("mt", change.getComponentType());
        assertEquals("[a, 2] [b, 3]", String.join(" ", config.getConfigSettingsAsList("mt-1", "mt", null).stream()
                .map(List::of).map(Object::toString).toList()));
    }

    @Test
    void deployedPackageReachesTheD2PListener() throws Exception {
        MemServers.reset();
        MemServers.load(DATA);
        BlockingQueue<D2PPackage> packages = new LinkedBlockingQueue<>();
        D2PPackageClient d2p = new D2PPackageClientFactory().create("srv", svc, packages::add, 1, "D2PPackage");
        NotificationClient notification = new NotificationClientFactory().create("srv", svc, 1);
        notification.addListener(d2p);
        d2p.start();
        notification.start();

        MemServers.get("srv").deployPackage("Patch", "1.2", "Workflow");
        D2PPackage p = packages.poll(10, TimeUnit.SECONDS);
        notification.stop();
        assertNotNull(p);
        assertEquals("Patch 1.2 Workflow Deployed", String.join(" ", p.getPackageName(), p.getPackageVersion(),
                p.getType(), p.getStatus()));
    }
}
