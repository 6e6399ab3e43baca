/*
 * Holds a server label, endpoint, key and salt; label and endpoint are public fields, while key
 * and salt are set only by the four-argument constructor and read through getters.
 */
package com.lordatra.smi.carrier;

public final class ServerConfig {
	public String label;
	private String key;
    private String salt;
    public String endpoint;

    public ServerConfig() {
    }

    public ServerConfig(String label, String key, String salt, String endpoint) {
        this.label = label;
        this.key = key;
        this.salt = salt;
        this.endpoint = endpoint;
    }

    public final String getSalt() {
		return salt;
	}

    
    public final String getKey() {
		return key;
	}
    
}
