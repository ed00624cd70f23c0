/* Stand-in for the reporting server's web service (not available here): one in-memory reporting server. */
package com.zaldetra.arsys.api.memserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A reporting server known by its URL: administrators, onboarded customers, users ("user@tenant") with the client
 * organisations they may use, and the login tokens it has issued.
 */
public final class MemReporting {

    private final Map<String, String> admins = new HashMap<>();
    private final Set<String> customers = new HashSet<>();
    private final Map<String, List<String>> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    MemReporting() {
    }

    public synchronized MemReporting addAdmin(String name, String password) {
        admins.put(name, password);
        return this;
    }

    public synchronized MemReporting addCustomer(String customer) {
        customers.add(customer);
        return this;
    }

    public synchronized MemReporting addUser(String user, List<String> clientOrgs) {
        users.put(user, new ArrayList<>(clientOrgs));
        return this;
    }

    public synchronized boolean isAdmin(String name, String password) {
        return name != null && admins.containsKey(name) && admins.get(name).equals(password);
    }

    public synchronized boolean isCustomer(String customer) {
        return customers.contains(customer);
    }

    /** The client organisations of a user, or null for a user the server does not know. */
    public synchronized List<String> clientOrgs(String user) {
        List<String> orgs = users.get(user);
        return orgs == null ? null : new ArrayList<>(orgs);
    }

    /** A new login token for a known user. */
    public synchronized String issueToken(String user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** The user a token was issued to, or null. */
    public synchronized String userOfToken(String token) {
        return tokens.get(token);
    }
}
