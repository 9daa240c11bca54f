/*
 * Keeps connection and session settings in memory. The setters for timestamp, region, token,
 * server host and port also raise the dirty flag, so a caller can tell the connection details
 * changed. Count, label, name, mode and retry count change without touching dirty. Only an
 * explicit setDirty(false) clears the flag.
 */
package sdk.store.model;

public class SessionConfig {
    private long timestamp;
    private String serverHost;
    private int port;
    private String token;
    private String region;
    private int retryCount;
    /**
     * Nothing in the class assigns status or flags, so getStatus always returns -1 and getFlags
     * always returns 0.
     */
    private int status = -1;
    private byte flags = (byte) 0;
    private boolean dirty;
    /**
     * By default mode is 1, and label and name are empty rather than null. Region, token and
     * server host start as null, and port and retry count start at 0.
     */
    private int mode = 1;
    private int pollInterval = -1;
    private String label = "";
    private String name = "";
    private int count = 0;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // The flag is raised even when the new timestamp equals the old one.
        setDirty(true);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setRegion(String region) {
        this.region = region;
        setDirty(true);
    }

    public String getRegion() {
        return this.region;
    }

    public void setToken(String token) {
        this.token = token;
        setDirty(true);
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
        setDirty(true);
    }

    public String getServerHost() {
        return this.serverHost;
    }

    public void setPort(int port) {
        this.port = port;
        setDirty(true);
    }

    public int getPort() {
        return this.port;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getStatus() {
        return this.status;
    }

    public byte getFlags() {
        return this.flags;
    }
}
