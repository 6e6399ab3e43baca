/*
 * Holds a class-wide, lazily created list of ScheduledTask objects that schedule fills and
 * clearPending empties. schedule first checks its key and value with isValidPair. It then treats
 * the requested time as absolute, moves a time that is not in the future forward by graceMillis,
 * and divides the remaining milliseconds by timeUnit to get a slot count. Strings are stored as
 * int arrays and rebuilt by decodeString, which needs keyTable, so the static initializer fills
 * the table before its first decode. Nearly every method rewrites the shared counter and index
 * fields with small mod-128 steps.
 */
package com.lordatra.smi.config;

import com.codec.cipher.StringCipher;
import com.lordatra.freezone.scheduling.ScheduledTask;

import java.util.ArrayList;

public final class ScheduleQueue {
 private static int[] keyTable;
 private static int counter = 1;
 private static long timeUnit;
 /**
  * Delay added to a time that is already due; divided by timeUnit it also gives the fallback slot
  * count, 60000 / 2 = 30000.
  */
 private static long graceMillis = 60000L;
 /**
  * Stays null until the first successful schedule call creates it, so clearPending has to handle
  * null.
  */
 private static ArrayList<ScheduledTask> pending = null;
 private static int index;

 static {
  // Must run first, because decodeString clones keyTable and would throw a NullPointerException on
  // the null field.
  initKeyTable();
  decodeString(new int[]{261817058, 651690036, 638556846, -1569900556}, 5).intern();
  // Divisor for the slot count in schedule; it is zero until this line runs.
  timeUnit = 2L;
  int nextTick = counter + 23;
  index = nextTick % 128;
  int nextMod = nextTick % 2;
 }

 // Accepts a non-empty value, or an empty value whose key matches the expected one.
 private static boolean isValidPair(String value, String key) {
  int next = index + 93;
  counter = next % 128;
  // The branch depends on the parity of index + 93; an even sum reaches the throw null at the end,
  // which raises a NullPointerException.
  if (next % 2 != 0) {
   if ((value != null ? 1 : 0) == 0 || value.isEmpty()) {
    if ((key != null ? 1 : 0) != 0 && (!key.isEmpty() ? 59 : 82) != 82) {
     int finalIndex = index + 1;
     counter = finalIndex % 128;
     int secondMod = finalIndex % 2;
     // An empty or null value passes only when the key equals this decoded string; a null or empty
     // key goes straight to return false.
     if ((!key.equals(decodeString(new int[]{1668792353, 727124461}, 1).intern()) ? 95 : 38) != 95) {
      int lastStep = counter + 111;
      index = lastStep % 128;
      int lastMod = lastStep % 2;
      return true;
     }
    }
    decodeString(new int[]{213550895, 1515653177, 526795651, 1192875983, 1687479905, 405317424, 664225692, 1157595217, -2144345551, -963109954, -803246041, -1937994075, -1247145425, -422303771, 383625163, -789249906, 1052087402, -363312391}, 34).intern();
    decodeString(new int[]{-362164558, 1577165753, 773111843, 1226834407, 752731498, -1202222615, 1854848997, 156743391}, 13).intern();
    return false;
   }
   int nextValid = counter + 111;
   index = nextValid % 128;
   int validMod = nextValid % 2;
   return true;
  }
  throw null;
 }

 public static void schedule(long timeMillis, String key, String value) {
  int nextStart = counter + 41;
  index = nextStart % 128;
  int startMod = nextStart % 2;
  if (!isValidPair(value, key)) {
   return;
  }
  long now = System.currentTimeMillis();
  long nowCheck = System.currentTimeMillis();
  // timeMillis is compared against the current clock, so it is an absolute time in milliseconds. A
  // time that is not in the future is pushed 60000 ms later.
  if ((timeMillis <= nowCheck ? 68 : 88) == 68) {
   int midIndex = counter + 119;
   index = midIndex % 128;
   int midMod = midIndex % 2;
   timeMillis += graceMillis;
  }
  // Example: a time 5000 ms in the past becomes 55000 ms ahead, giving 55000 / 2 = 27500 slots.
  long target = timeMillis - nowCheck;
  long slots = target / timeUnit;
  // Integer division can still give zero, for example 1 ms ahead gives 1 / 2 = 0; such counts fall
  // back to graceMillis / timeUnit = 30000.
  if ((slots <= 0L ? 18 : 15) != 15) {
   int idxStep = index + 13;
   counter = idxStep % 128;
   int idxMod = idxStep % 2;
   slots = graceMillis / timeUnit;
  }
  decodeString(new int[]{-155996978, -208494502, -142948488, 748530632, -2005778180, 137910670, -1624775133, -307126976}, 16).intern();
  decodeString(new int[]{986222247, -1076154050, 1115111551, 1022683867, -2005778180, 137910670, 2022505332, 1327360151, -1547530559, -8278694, -1026472950, 1592174276, 1854848997, 156743391}, 25).intern();
  decodeString(new int[]{-155996978, -208494502, -142948488, 748530632, -2005778180, 137910670, -1624775133, -307126976}, 16).intern();
  decodeString(new int[]{986222247, -1076154050, 1115111551, 1022683867, -2005778180, 137910670, -1624775133, -307126976}, 16).intern();
  boolean valid = now + slots != 0L;
  if (valid) {
   ScheduledTask task = new ScheduledTask((byte) 0);
   decodeString(new int[]{-942026771, 1324690982, 1219114327, -1511497927, -1058353752, -290178443}, 11).intern();
   // The list is created lazily here, and later calls reuse it.
   if (pending == null) {
    pending = new ArrayList<ScheduledTask>();
   }
   pending.add(task);
  } else {
   decodeString(new int[]{905976564, 169068286, 1656052184, 72400967, -565704245, 1722313976, -650724797, -851677902, 714264814, 1322314486, 97810829, 1614153824, -1826722981, 592359003, 30731031, -396906862, -81141610, 2004320204, 41741108, -76579451, 498407161, 1485497877, 1130561363, 1173990086}, 48).intern();
 }
 }

 // Decodes an encoded string: each pair of ints holds four chars, transformed with the key table.
 private static String decodeString(int[] box, int offset) {
  char[] buffer = new char[4];
  // Each int yields two chars, its high and low 16 bits, so box needs an even length, and output
  // holds box.length * 2 chars.
  char[] output = new char[box.length << 1];
  // Each call gets a fresh copy, so decryptBlock never receives the shared keyTable array itself.
  int[] keyCopy = keyTable.clone();
  int nextOffset = index + 97;
  counter = nextOffset % 128;
  int nextOffsetMod = nextOffset % 2;
  int i = 0;
  while (i < box.length) {
   int inc = counter + 65;
   index = inc % 128;
   int incMod = inc % 2;
   buffer[0] = (char) (box[i] >> 16);
   buffer[1] = (char) box[i];
   buffer[2] = (char) (box[i + 1] >> 16);
   buffer[3] = (char) box[i + 1];
   StringCipher.decryptBlock(buffer, keyCopy, false);
   output[i << 1] = buffer[0];
   output[(i << 1) + 1] = buffer[1];
   output[(i << 1) + 2] = buffer[2];
   output[(i << 1) + 3] = buffer[3];
   i += 2;
  }
  // offset is the count of decoded chars kept and must not exceed output.length; for example, four
  // ints give eight chars and offset 5 keeps the first five.
  String result = new String(output, 0, offset);
  int nextIdx = counter + 67;
  index = nextIdx % 128;
  int nextIdxMod = nextIdx % 2;
  return result;
 }

 public static void clearPending() {
  int step = counter + 13;
  index = step % 128;
  int stepMod = step % 2;
  ArrayList<ScheduledTask> local = pending;
  // A null list, before any schedule call, leaves nothing to clear; otherwise the same list is
  // emptied and kept for later adds.
  if ((local != null ? 1 : 0) != 0) {
   int idx = counter + 11;
   index = idx % 128;
   int idxMod2 = idx % 2;
   local.clear();
   int lastIndex = counter + 25;
   index = lastIndex % 128;
   int lastMod = lastIndex % 2;
 }
 }

 public static void initKeyTable() {
  // Replacing the table changes what every later decodeString call produces.
  keyTable = new int[]{-964718641, 921453440, 1617507903, -876195688, -1737567283, 215330754, -1315098224, -200644807, 604558330, -1808798142, -528243616, -175362229, 851841800, 1591112779, -1744639754, -1998352558, 1809165712, -1562948344};
 }


}
