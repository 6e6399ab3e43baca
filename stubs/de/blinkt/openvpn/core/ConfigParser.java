// Stand-in for the OpenVPN for Android engine (not on any registry): called members only.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

/** Reads an OpenVPN config into options and makes a profile of it. */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final List<List<String>> options = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            options.add(Arrays.asList(line.split("\\s+")));
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        for (List<String> option : options) {
            if (option.get(0).equals("remote")) {
                return new VpnProfile(options);
            }
        }
        throw new ConfigParseError("no remote in config");
    }
}
