/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** An attachment: its name, and either its bytes or a file path. */
public class AttachmentValue {

    private String name;
    private byte[] content;
    private String path;

    public AttachmentValue(String name, byte[] content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public byte[] getContent() {
        return content;
    }

    public void setValue(byte[] content) {
        this.content = content;
    }

    public void setValue(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return name;
    }
}
