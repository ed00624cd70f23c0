/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** An attachment: its name, and either its bytes or a file path (read when the bytes are asked for). */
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

    /** The bytes; those of the file when only a path is set (null when it cannot be read). */
    public byte[] getContent() {
        if (content == null && path != null) {
            try {
                return Files.readAllBytes(Path.of(path));
            } catch (IOException e) {
                return null;
            }
        }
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
