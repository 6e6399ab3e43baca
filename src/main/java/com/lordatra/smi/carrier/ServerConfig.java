package com.lordatra.smi.carrier;

public final class ServerConfig {
	public String label;
	private String key;
    private String salt;
    public String endpoint;

    public ServerConfig() {
    }

    public ServerConfig(String l, String k, String s, String e) {
        label = l;
        key = k;
        salt = s;
        endpoint = e;
    }

    public final String getSalt() {
		return salt;
	}

    
    public final String getKey() {
		return key;
	}
    
}
