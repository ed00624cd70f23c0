/* Stand-in for the server utility library's file deployer settings (not available here). */
package com.zaldetra.arsys.util;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Writes the server connection of the file deployer to <directory>/ardeployer.properties (keys arserver.server,
 * arserver.port, arserver.user, arserver.password) after checking the login on that server.
 */
public class FileDeployerUtil {

    public static final String FILE_NAME = "ardeployer.properties";

    private FileDeployerUtil() {
    }

    public static void setARProperties(String directory, String server, int port, String user, String password)
            throws ARException, IOException {
        ARServerUser login = new ARServerUser(user, password, null, server, port);
        login.verifyUser();
        login.logout();
        Properties p = new Properties();
        p.setProperty("arserver.server", server);
        p.setProperty("arserver.port", Integer.toString(port));
        p.setProperty("arserver.user", user);
        p.setProperty("arserver.password", password);
        try (OutputStream out = Files.newOutputStream(Path.of(directory, FILE_NAME))) {
            p.store(out, "File deployer server connection");
        }
    }
}
