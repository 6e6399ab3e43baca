package com.lordatra.smi.carrier;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.SdSession;
import com.lordatra.smi.config.ConnectionProbe;
import com.lordatra.smi.util.PreferenceStore;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProvisionThread extends Thread {
   private final Context context;
   private boolean retryPending = false;
   private String simOperator;
   public static ProvisioningSettings settings;
   public static ResponseConfig info;
   public static ServerConfig session;
   private static boolean roaming;
   private static boolean enabled;
   public static int status;
   private static String report;
   public static String deviceId;

   public ProvisionThread(Context context) {
      this.context = context;
   }

   private boolean checkSimChange() throws Exception {
      TelephonyManager tm = (TelephonyManager)this.context.getSystemService(decodeString(646, 5, '\0').intern());

      if(tm == null) {
         throw new Exception(decodeString(651, 31, '\ub12a').intern());
      } else {
         this.simOperator = tm.getSimOperator();
         SimInfo.simOperator = this.simOperator;
         SimInfo.simOperatorName = tm.getSimOperatorName();
         String cachedOperator = PreferenceStore.getString(decodeString(682, 7, '\0').intern(), "");
         boolean changed = !cachedOperator.equals(this.simOperator);
         if(changed) {
            if(cachedOperator.isEmpty()) {
               changed = false;
            }

            PreferenceStore.putString(decodeString(682, 7, '\0').intern(), this.simOperator);
         }

         decodeString(0, 21, '\0').intern();
         decodeString(689, 17, '\0').intern();
         return changed;
      }
   }

   private boolean loadSession() {
      if(SdSession.debug) {
         ;
      }

      long exp = CarrierSyncThread.getExpiresAt();
      boolean valid = -1L != exp && 0L == exp || System.currentTimeMillis() < exp;
      boolean ok = false;
      if(valid) {
         ok = true;
         if(session == null) {
            try {
               PasswordCipher cipher = PasswordCipher.getInstance();
               String pkg = SmiManager.getInstance().getPackageName();
               String token = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(288, 3, '\0').intern(), pkg), null);
               String ver = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(291, 4, '\u706c').intern(), pkg), null);
               String fallback = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(295, 5, '\0').intern(), pkg), null);
               String dataPath = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(300, 4, '\u4e7b').intern(), pkg), null);
               String metadata = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(304, 4, '\0').intern(), pkg), null);
               String gateway = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(308, 9, '\0').intern(), pkg), null);
               PreferenceStore.getLong(PreferenceStore.prefixKey(decodeString(317, 4, '\u0cab').intern(), pkg), -1L);
               String gatewayOverride = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(321, 9, '\u0b03').intern(), pkg), null);
               if(token != null) {
                  cipher.decrypt(token);
               }

               String decVer = ver != null?cipher.decrypt(ver):null;
               String decFallback = fallback != null?cipher.decrypt(fallback):null;
               if(dataPath != null) {
                  cipher.decrypt(dataPath);
               }

               String decMetadata = metadata != null?cipher.decrypt(metadata):null;
               String decGateway;
               if(gateway != null) {
                  decGateway = cipher.decrypt(gateway);
                  UsageLogFlag.getInstance().setFlag(true);
               } else {
                  decGateway = null;
               }

               if(decMetadata != null && !decMetadata.isEmpty()) {
                  DeviceInfoReporter.setLastToken(decMetadata);
               }

               decodeString(0, 21, '\0').intern();
               decodeString(330, 31, '\0').intern();
               decodeString(361, 9, '\uc87c').intern();
               decodeString(370, 10, '\u9a05').intern();
               decodeString(380, 9, '\u6b81').intern();
               decodeString(389, 9, '\u788b').intern();
               session = new ServerConfig(decVer, decFallback, decGateway, gatewayOverride);
               settings = new ProvisioningSettings();
               String key = PreferenceStore.prefixKey(decodeString(398, 4, '\u0806').intern(), pkg);
               String json;
               if(PreferenceStore.contains(key)) {
                  json = PreferenceStore.getString(key, null);
                  if(json != null) {
                     JSONObject object = new JSONObject(json);
                     try {
                        settings = new ProvisioningSettings(object);
                     } catch (JSONException e) {
                        decodeString(0, 21, '\0').intern();
                        decodeString(402, 17, '\u25eb').intern();
                     }
                  }
               }

               info = new ResponseConfig();
               key = PreferenceStore.prefixKey(decodeString(419, 3, '\0').intern(), pkg);
               if(PreferenceStore.contains(key)) {
                  json = PreferenceStore.getString(key, null);
                  if(json != null) {
                     JSONObject object = new JSONObject(json);
                     try {
                        info = new ResponseConfig(object);
                     } catch (JSONException e) {
                        decodeString(0, 21, '\0').intern();
                        decodeString(402, 17, '\u25eb').intern();
                     }
                  }
               }
            } catch (Exception e) {
               if(settings == null) {
                  settings = new ProvisioningSettings();
               }

               decodeString(0, 21, '\0').intern();
               decodeString(422, 10, '\u3fef').intern();
            }
         }
      } else {
         status = 0;
         this.retryPending = true;
      }

      Log.i(decodeString(0, 21, '\0').intern(), new StringBuilder().append(decodeString(432, 31, '\u1ef5').intern()).append(ok).toString());
      return ok;
   }

   private boolean restoreStoredToken() {
      if(!CarrierSyncThread.isEnabled() && !this.retryPending) {
         boolean restored = false;
         if(PreferenceStore.contains(PreferenceStore.prefixKey(decodeString(304, 4, '\0').intern(), SmiManager.getInstance().getPackageName()))) {
            try {
               if(DeviceInfoReporter.getLastToken().isEmpty()) {
                  String stored = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(304, 4, '\0').intern(), SmiManager.getInstance().getPackageName()), "");
                  String passthrough = PasswordCipher.getInstance().decrypt(stored);
                  if(!passthrough.isEmpty()) {
                     DeviceInfoReporter.setLastToken(passthrough);
                  }
               }

               restored = true;
            } catch (Exception e) {
               decodeString(0, 21, '\0').intern();
               decodeString(422, 10, '\u3fef').intern();
            }
         }

         decodeString(0, 21, '\0').intern();
         decodeString(463, 12, '\u7eed').intern();
         return restored;
      } else {
         this.retryPending = false;
         return false;
      }
   }

   public static void clearSessionState(String pkg) {
      SdSession.clearPackage(pkg);
      SdSession.reset();
      ConnectionProbe.getInstance().forceRecheck();
      ArrayList<String> keys = new ArrayList<>();
      keys.add(PreferenceStore.prefixKey(decodeString(304, 4, '\0').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(595, 9, '\0').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(604, 15, '\u65d7').intern(), pkg));
      PreferenceStore.removeAll(keys);
   }

   public static boolean isEnabled() {
      return enabled;
   }

   public static void setEnabled(boolean flag) {
      enabled = flag;
   }

   public static boolean isRoaming() {
      return roaming;
   }

   public static void setRoaming(boolean flag) {
      roaming = flag;
   }

   public static String getDeviceInfo() {
      return info.getPrimaryValue();
   }

   public static String getInfoHash() {
      return info.getSecondaryValue();
   }

   public static String getInfoToken() {
      return info.getTertiaryValue();
   }

   public static String getReport() {
      decodeString(0, 21, '\0').intern();
      decodeString(21, 15, '\0').intern();
      return report;
   }

   public static void setReport(String report) {
      ProvisionThread.report = report;
      decodeString(0, 21, '\0').intern();
      decodeString(36, 15, '\uc874').intern();
   }

   public static void clearPackages(List<String> pkgList) {
      if(pkgList != null && !pkgList.isEmpty()) {
         Iterator<String> iterator = pkgList.iterator();

         while(iterator.hasNext()) {
            String pkg = iterator.next();
            decodeString(0, 21, '\0').intern();
            decodeString(546, 21, '\ua874').intern();
            clearPackageState(pkg);
         }
      }

      String ownPkg = SmiManager.getInstance().getPackageName();
      decodeString(0, 21, '\0').intern();
      decodeString(567, 28, '\0').intern();
      clearPackageState(ownPkg);
   }

   private static boolean shouldReport() {
      String stored = PreferenceStore.getString(decodeString(475, 7, '\u04bc').intern(), "");
      boolean result = !stored.equals(decodeString(78, 5, '\u3616').intern());
      if(result) {
         result = true;
         if(stored.isEmpty()) {
            result = false;
         }

         PreferenceStore.putString(decodeString(475, 7, '\u04bc').intern(), decodeString(78, 5, '\u3616').intern());
      }

      decodeString(0, 21, '\0').intern();
      decodeString(482, 24, '\u399d').intern();
      return result;
   }

   private static void clearPackageState(String pkg) {
      if(SmiManager.getInstance().getAppContext() != null) {
         clearStoredSettings(pkg);
         clearSessionState(pkg);
      } else {
         decodeString(0, 21, '\0').intern();
         decodeString(506, 40, '\u2a3b').intern();
      }

   }

   public static void clearStoredSettings(String pkg) {
      ArrayList<String> keys = new ArrayList<>();
      keys.add(PreferenceStore.prefixKey(decodeString(288, 3, '\0').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(291, 4, '\u706c').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(295, 5, '\0').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(300, 4, '\u4e7b').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(308, 9, '\0').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(398, 4, '\u0806').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(419, 3, '\0').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(619, 10, '\0').intern(), pkg));
      keys.add(PreferenceStore.prefixKey(decodeString(629, 17, '\0').intern(), pkg));
      PreferenceStore.removeAll(keys);
      CarrierSyncThread.clearCacheEntry(pkg);
   }

   private static boolean hasSessionToken() {
      return session != null && session.label != null && !session.label.isEmpty();
   }

   private static boolean hasSettingsToken() {
      return settings != null && settings.getOverride().isEnabled() && settings.getOverride().getValue() != null && !settings.getOverride().getValue().isEmpty();
   }

   public static boolean canRun() {
      return hasSessionToken() || hasSettingsToken();
   }

   public static int fetchStatus() {
      int result = 100000;
      decodeString(0, 21, '\0').intern();
      if(PreferenceStore.getPrefs() == null) {
         result = 100000;
         decodeString(706, 73, '\u2b32').intern();
         return result;
      } else {
         long exp = CarrierSyncThread.getExpiresAt();
         if(exp == 0L) {
            result = 100004;
            decodeString(779, 19, '\u8bfd').intern();
            return result;
         } else {
            String pkg = SmiManager.getInstance().getPackageName();
            result = PreferenceStore.getInt(PreferenceStore.prefixKey(decodeString(604, 15, '\u65d7').intern(), pkg), -1);
            if(result <= 0) {
               if(exp == -1L) {
                  result = 100000;
                  decodeString(706, 73, '\u2b32').intern();
                  return result;
               } else {
                  String fallback = PreferenceStore.getString(PreferenceStore.prefixKey(decodeString(295, 5, '\0').intern(), pkg), "");
                  if(fallback.isEmpty()) {
                     result = 100001;
                     decodeString(833, 96, '\u7a3a').intern();
                  }

                  return result;
               }
            } else {
               decodeString(798, 35, '\0').intern();
               return result;
            }
         }
      }
   }

   @Override
   public final void run() {
      String tag = decodeString(0, 21, '\0').intern();

      try {
         SimInfo.deviceId = deviceId;
         Log.i(tag, new StringBuilder().append(decodeString(51, 12, '\u1d3a').intern()).append(deviceId).append(decodeString(63, 15, '\u8f6d').intern()).append(decodeString(78, 5, '\u3616').intern()).toString());
         if(this.checkSimChange()) {
            decodeString(83, 41, '\0').intern();
            report += decodeString(124, 1, '\u8a95').intern() + decodeString(125, 3, '\ua9f2').intern();
            clearPackages(SmiManager.getInstance().getPackageList());
         }

         if(SdSession.isDisabled()) {
            return;
         }

         if(!SdSession.isUpToDate(this.context)) {
            if(shouldReport()) {
               decodeString(128, 49, '\u8d70').intern();
               report += decodeString(124, 1, '\u8a95').intern() + decodeString(177, 5, '\0').intern();
               clearPackages(SmiManager.getInstance().getPackageList());
            }
         } else {
            return;
         }
      } catch (Exception e) {
         decodeString(182, 32, '\u69b7').intern();
      }

      if(!this.loadSession() && !CarrierSyncThread.isCacheValid()) {
         Thread sync = new CarrierSyncThread(this.context);

         try {
            sync.start();
            sync.join();
         } catch (InterruptedException e) {
            status = 0;
            decodeString(214, 34, '\u0449').intern();
         }
      }

      if(settings == null) {
         settings = new ProvisioningSettings();
      }

      if(info == null) {
         info = new ResponseConfig();
      }

      SdSession.refresh();
      if(1 == status && session != null) {
         if(this.restoreStoredToken()) {
            return;
         }

         String endpoint = session.label;
         String lastToken = DeviceInfoReporter.getLastToken();
         if(endpoint != null) {
            StringBuilder builder;
            if(lastToken != null && !lastToken.isEmpty()) {
               builder = new StringBuilder(endpoint);
               builder.append(decodeString(270, 18, '\u27e4').intern());
               builder.append(lastToken);
            } else {
               builder = new StringBuilder(endpoint);
               builder.append(decodeString(270, 18, '\u27e4').intern());
            }
            endpoint = builder.toString();
         }

         if(settings.getOverride().isEnabled()) {
            endpoint = settings.getOverride().getValue();
         }

         if(endpoint != null) {
            Thread reporter = new DeviceInfoReporter(endpoint, this.context);

            try {
               reporter.start();
               reporter.join();
            } catch (InterruptedException e) {
               decodeString(248, 22, '\u83a6').intern();
            }

            return;
         }
      }

   }

   // Decodes a string from the table by XOR with the key and a position-dependent value.
   private static String decodeString(int start, int length, char key) {
      char[] buf = new char[length];

      for(int i = 0; i < length; ++i) {
         buf[i] = (char)((int)(cipherTable[start + i] ^ i * cipherKey ^ key));
      }

      return new String(buf);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable toThrow) throws T {
      throw (T)toThrow;
   }

   public static void initCipherTable() {
      try {
         cipherKey = -5762966366786747321L;
         char[] t = new char[941];
         java.nio.CharBuffer chars = ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer(); chars.get(t, 0, Math.min(941, chars.remaining())); // blank literal: table stays zero-filled
         cipherTable = t;
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   private static long cipherKey;
   private static char[] cipherTable;

   static {
      initCipherTable();
      roaming = false;
      enabled = true;
      settings = null;
      info = null;
      session = null;
      status = 1;
      deviceId = Settings.Secure.getString(SmiManager.getInstance().getAppContext().getContentResolver(), decodeString(929, 10, '\0').intern());
      report = decodeString(939, 2, '\u1449').intern();
   }
}
