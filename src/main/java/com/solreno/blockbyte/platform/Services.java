package com.solreno.blockbyte.platform;

/**
 * Registry of the active loader {@link Platform} and {@link ClientPlatform}. Both must be set
 * before they are read, so common code can stay loader-agnostic.
 */
public final class Services {

    private static Platform platform;
    private static ClientPlatform clientPlatform;

    private Services() {
    }

    /** Installs the common platform. */
    public static void setPlatform(Platform value) {
        platform = value;
    }

    /** Installs the client platform. */
    public static void setClientPlatform(ClientPlatform value) {
        clientPlatform = value;
    }

    /**
     * Throws IllegalStateException until setPlatform has installed a value, so a missing loader
     * hook fails at the first lookup rather than later as a null dereference.
     */
    public static Platform platform() {
        if (platform == null) {
            throw new IllegalStateException("BlockByte platform not initialised");
        }
        return platform;
    }

    /**
     * Same rule for the client side: throws until setClientPlatform has run.
     */
    public static ClientPlatform client() {
        if (clientPlatform == null) {
            throw new IllegalStateException("BlockByte client platform not initialised");
        }
        return clientPlatform;
    }
}
