package com.lordatra.smi.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lordatra.freezone.AppSession;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.carrier.PasswordCipher;
import com.lordatra.smi.carrier.HashUtil;
import com.lordatra.smi.carrier.ProvisionThread;
import com.lordatra.smi.config.SessionTracker;
import com.lordatra.smi.net2.ChannelHandler;
import com.lordatra.smi.net2.CredentialKeys;
import com.lordatra.smi.util.PreferenceStore;
import com.lordatra.smi.wrapper.SmiSessionManager;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.List;

public final class SessionVpnTask extends Thread {
    // Obfuscation state; only steers the decoy branches.
    private static int branchCounter = 1;
    private static int branchState = 0;
    private Context context;
    private String targetPackage = null;
    private String configTemplate;
    private String credentialName;
    private String credentialValue;
    private String vpnHost;
    private String vpnPort;
    private String authLine;
    private static long stringKey = -5670645559961848823L;
    private static char[] stringData;

    static {
        try {
            char[] chars = new char[3227];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 3227);
            stringData = chars;
        } catch (Throwable e) {
            stringData = new char[3227];
        }
    }

    public SessionVpnTask(Context context, String credentialName, String credentialValue, String vpnHost,
            String vpnPort, String targetPackage) {
        decode(0, '\ubfc4', 1467).intern();
        this.configTemplate = decode(1467, '\u2678', 1483).intern();
        this.context = context;
        this.credentialName = credentialName;
        this.credentialValue = credentialValue;
        this.vpnHost = vpnHost;
        this.vpnPort = vpnPort;
        this.targetPackage = targetPackage;
    }

    // Decodes a slice of the encrypted string table.
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        int step = branchCounter + 23;
        branchState = step % 128;
        int index = 0;
        while (index < length) {
            step = branchCounter + 101;
            branchState = step % 128;
            chars[index] = (char) ((stringData[offset + index] ^ (stringKey * index)) ^ key);
            index++;
        }
        String result = new String(chars);
        step = branchState + 43;
        branchCounter = step % 128;
        if ((step % 2 == 0 ? 'Q' : 18) != 'Q') {
            return result;
        }
        try {
            int zero = 14 / 0;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Hex-encodes every char, padding single-digit values.
    private static String toHex(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = text.toCharArray();
        int length = chars.length;
        int step = branchState + 17;
        branchCounter = step % 128;
        int index = 0;
        while (index < length) {
            step = branchState + 69;
            branchCounter = step % 128;
            String hex = Integer.toHexString(chars[index]);
            if (hex.length() == 1) {
                stringBuilder.append(new StringBuilder(String.valueOf(decode(3226, '\u0000', (int) 1).intern())).append(hex).toString());
            } else {
                stringBuilder.append(hex);
            }
            index++;
        }
        return stringBuilder.toString();
    }

    @Override
    public final void run() {
        String tag = decode(3043, '\u0000', 14).intern();
        super.run();
        try {
            String config = this.configTemplate.replaceAll(decode(2950, '\ucbc4', (int) 10).intern(), this.vpnHost).replaceAll(decode(2960, '\u771c', (int) 12).intern(), this.vpnPort);
            String reversedCredentials = new StringBuilder(String.valueOf(Base64.encodeToString(new StringBuilder(String.valueOf(this.credentialName)).append(decode(2972, '\ueb1d', (int) 1).intern()).append(this.credentialValue).toString().getBytes(decode(2973, '\u0000', (int) 5).intern()), 0).replaceAll(decode(2978, '\u111d', (int) 1).intern(), "").replaceAll(decode(2979, '\u0d9d', (int) 1).intern(), ""))).reverse().toString();
            decode(3043, '\u0000', 14).intern();
            decode(3184, '\u6447', 9).intern();
            int keyIndex = ChannelHandler.getKeyIndex();
            String mixed = new String(PasswordCipher.xor(CredentialKeys.getText(keyIndex).getBytes(), reversedCredentials.getBytes()));
            String hex = toHex(mixed);
            String token = new StringBuilder().append(keyIndex).append(hex).toString();
            decode(3043, '\u0000', 14).intern();
            decode(3193, '\u846c', 12).intern();
            decode(3205, '\u2f89', 21).intern();
            this.authLine = new StringBuilder(String.valueOf(decode(2980, '\u8ca2', 27).intern())).append(token).toString();
            config = config.replaceAll(decode(3007, '\u0000', 18).intern(), this.authLine.trim());
            int deviceKeyIndex = ChannelHandler.getKeyIndex();
            String deviceId = ProvisionThread.deviceId;
            try {
                String deviceLine = new StringBuilder(String.valueOf(deviceId)).append(deviceKeyIndex).append(decode(2972, '\ueb1d', (int) 1).intern()).append(HashUtil.deriveKey(deviceId, CredentialKeys.getText(deviceKeyIndex))).toString();
                config = config.replaceAll(decode(3025, '\u46e5', 18).intern(), deviceLine.trim());
                decode(3057, '\u0000', 20).intern();
            } catch (Exception e) {
                e.printStackTrace();
                SmiController.getInstance().fail(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE);
                throw sneakyThrow(e);
            }
            StringReader stringReader = new StringReader(config);
            ConfigParser configParser = new ConfigParser();
            configParser.parseConfig(stringReader);
            VpnProfile convertProfile = configParser.convertProfile();
            com.lordatra.smi.config.SdkSettings cache = SessionTracker.getSdkSettings();
            boolean stickyLogin = false;
            if (cache != null) {
                int step = branchCounter + 1;
                branchState = step % 128;
                if (cache.isSticky()) {
                    step = branchState + 9;
                    branchCounter = step % 128;
                    if (step % 2 != 0) {
                        stickyLogin = AppSession.getInstance().isLoggedIn();
                    } else {
                        stickyLogin = AppSession.getInstance().isLoggedIn();
                        int zero = 65 / 0;
                    }
                }
            }
            if (stickyLogin || SmiController.getInstance().isInstallerTrusted(this.targetPackage, false)) {
                String target = this.targetPackage;
                if (target == null || target.isEmpty()) {
                    convertProfile.mAllowedAppsVpn.add(this.context.getPackageName());
                    Log.i(tag, decode(3077, '\u0000', 18).intern());
                } else {
                    int step = branchCounter + 87;
                    branchState = step % 128;
                    if (!AppSession.getInstance().isLoggedIn()) {
                        convertProfile.mAllowedAppsVpn.add(this.targetPackage);
                        Log.i(tag, new StringBuilder(String.valueOf(decode(3095, '\u0000', (int) 13).intern())).append(this.targetPackage).toString());
                        step = branchState + 119;
                        branchCounter = step % 128;
                    } else {
                        step = branchCounter + 119;
                        branchState = step % 128;
                        String message;
                        if (step % 2 != 0) {
                            convertProfile.mAllowedAppsVpn.add(this.context.getPackageName());
                            message = decode(28760, '\u0000', 15).intern();
                        } else {
                            convertProfile.mAllowedAppsVpn.add(this.context.getPackageName());
                            message = decode(3077, '\u0000', 18).intern();
                        }
                        Log.i(tag, message);
                        step = branchCounter + 109;
                        branchState = step % 128;
                    }
                }
                List<String> packageList = SmiController.getInstance().getPackageList();
                if (packageList != null) {
                    int step = branchState + 39;
                    branchCounter = step % 128;
                    boolean hasPackages;
                    if (step % 2 != 0) {
                        hasPackages = packageList.size() > 0;
                    } else {
                        int size = packageList.size();
                        int zero = 93 / 0;
                        hasPackages = size > 0;
                    }
                    if (hasPackages) {
                        convertProfile.mAllowedAppsVpn.addAll(packageList);
                        Log.i(tag, new StringBuilder(String.valueOf(decode(3108, '\u0000', (int) 14).intern())).append(packageList.toString()).toString());
                    }
                }
                Log.i(tag, new StringBuilder(String.valueOf(decode(3122, '\u0000', 18).intern())).append(convertProfile.mAllowedAppsVpn.toString()).toString());
            }
            if (TextUtils.isEmpty(this.targetPackage) || this.targetPackage.equalsIgnoreCase(this.context.getPackageName())) {
                convertProfile.mAllowedAppsVpn.add(this.context.getPackageName());
            }
            String preferenceKey = decode(3161, '\u0000', 22).intern();
            String[] extraPackages = null;
            String storedPackages = PreferenceStore.getString(preferenceKey, null);
            if (storedPackages != null && !storedPackages.isEmpty()) {
                extraPackages = storedPackages.split(decode(3183, '\u852a', (int) 1).intern());
            }
            if (extraPackages != null) {
                int length = extraPackages.length;
                for (int i = 0; i < length; i++) {
                    String str = extraPackages[i];
                    if (!str.trim().isEmpty()) {
                        convertProfile.mAllowedAppsVpn.add(str.trim());
                        Log.i(tag, new StringBuilder(String.valueOf(decode(3140, '\u0000', 15).intern())).append(str.trim()).toString());
                    }
                }
            }
            convertProfile.mAllowedAppsVpnAreDisallowed = false;
            convertProfile.mName = decode(3155, '\u0000', 6).intern();
            SmiSessionManager.getInstance().setProfile(convertProfile);
        } catch (IOException e) {
            e.printStackTrace();
            SmiController.getInstance().fail(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
            throw sneakyThrow(e);
        } catch (ConfigParser.ConfigParseError e2) {
            e2.printStackTrace();
            SmiController.getInstance().fail(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
            throw sneakyThrow(e2);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
