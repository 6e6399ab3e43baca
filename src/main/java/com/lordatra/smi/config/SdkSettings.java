/*
 * Holds one SDK configuration as a mutable bean: each field gets a default from its initializer or
 * the constructor, and plain getters and setters read and replace it with no validation, so
 * callers see exactly the last value set. Integer fields carry counts, limits, seconds or minutes
 * as their names state, and the booleans toggle features. A static helper builds text by indexing
 * a three-letter alphabet, and the constructor calls it once per instance.
 */
package com.lordatra.smi.config;

import java.nio.charset.Charset;

public final class SdkSettings
{

	/**
	 * flag and forward are private and never reassigned here, so while flag stays true decode
	 * always takes the byte path at its end.
	 */
	private static boolean flag = true;
	private static boolean forward = true;
	/**
	 * With three entries, every computed index must land in 0..2 or decode throws
	 * ArrayIndexOutOfBoundsException; shift is then subtracted from the chosen char to give each
	 * output char.
	 */
	private static char[] alphabet = new char[]{'İ','ı','ħ'};
	private static int shift = 226;

	// Decodes an encoded string: each code (read back to front) indexes the alphabet, minus the shift.
	private static String decode(int[] _codes, String _arr, int offset, String padding){
		// ISO-8859-1 maps each char up to U+00FF to exactly one byte, but Java bytes are signed,
		// so chars from 0x80 upward arrive negative and the added offset lifts them back into
		// range: with offset 127, a byte of -126 selects index 1.
		byte[] bytes = padding != null ? padding.getBytes(Charset.forName("ISO-8859-1")) : null;
		char[] chars = _arr != null ? _arr.toCharArray() : null;
		if(!flag){
			// Only reached when flag is false; a null _arr fails here because chars is then null.
			if(forward){
				int len = chars.length;
				char[] updated = new char[len];
				for(int idx=0;idx<len;idx++){
					updated[idx] = (char)(alphabet[chars[len-1-idx]-offset]-shift);
				}
				return new String(updated);
			}
			// _codes is read only when flag and forward are both false; a null _codes fails at its
			// length.
			int len = _codes.length;
			char[] dataArr = new char[len];
			for(int idx=0;idx<len;idx++){
				dataArr[idx] = (char)(alphabet[_codes[len-1-idx]-offset]-shift);
			}
			return new String(dataArr);
		}
		// A null padding leaves bytes null, so this path fails with NullPointerException.
		int len = bytes.length;
		char[] updated = new char[len];
		for(int idx=0;idx<len;idx++){
			// Reading from the last byte first reverses the input: bytes [-127, -126] with offset
			// 127 yield alphabet[1] then alphabet[0], each minus shift.
			updated[idx] = (char)(alphabet[bytes[len-1-idx]+offset]-shift);
		}
		return new String(updated);
	}

	private boolean loaded = false;

	private boolean locationEnabled = true;

	private boolean locked = false;

	private boolean sticky = false;

	private boolean sorted = false;

	private boolean dirty = false;

	private boolean vpnMonitoringEnabled = false;

	/**
	 * Defaults are a 10-second request timeout and 2 retries; setRetries accepts any int,
	 * including zero or negative.
	 */
	private int requestTimeoutSeconds = 10;

	private int retries = 2;

	private int maxPages = 15;

	private int itemCount = 10;

	/**
	 * 720 minutes is 12 hours between sends, against 60 minutes, one hour, between uploads.
	 */
	private int sendIntervalMinutes = 720;

	private int uploadIntervalMinutes = 60;

	private int maxItems = 5;

	private int offset = 0;

	private int position = 0;

	private int syncDelayMinutes = 3;

	/**
	 * Field initializers run before the constructor body, so depth already holds
	 * DepthLevel.DEFAULT.value when the constructor starts.
	 */
	private int depth = DepthLevel.DEFAULT.value;

	private String path;

	private String dataId;

	private String title;

	private boolean highPriority;

	private LoadMode loadMode;

	private int revision;

	private int sessionThresholdSeconds;

	public SdkSettings() {
		decode(null, null, 127, "\u0083\u0081\u0082\u0081").intern();
		// Strings start empty rather than null and loadMode starts at LoadMode.DEFAULT, so getters
		// return non-null values until a setter stores null.
		this.path = "";
		this.dataId = "";
		this.title = "";
		this.highPriority = true;
		this.loadMode = LoadMode.DEFAULT;
		this.loaded = false;
		// revision starts at 5 and the session threshold at 8 seconds; setRevision and
		// setSessionThresholdSeconds overwrite them without bounds.
		this.revision = 5;
		this.sessionThresholdSeconds = 8;
	}

	public final void setMaxPages(final int maxPages) {
		this.maxPages = maxPages;
	}

	public final void setDataId(final String dataId) {
		this.dataId = dataId;
	}

	public final void setSticky(final boolean sticky) {
		this.sticky = sticky;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final String getPath() {
		return path;
	}

	public final int getPosition() {
		return position;
	}

	public final String getTitle() {
		return title;
	}

	public final void setSyncDelayMinutes(final int syncDelayMinutes) {
		this.syncDelayMinutes = syncDelayMinutes;
	}

	public final boolean isDirty() {
		return dirty;
	}

	public final LoadMode getMode() {
		return loadMode;
	}

	public final int getSessionThresholdSeconds() {
		return sessionThresholdSeconds;
	}

	public final void setItemCount(final int itemCount) {
		this.itemCount = itemCount;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final void setHighPriority(final boolean highPriority) {
		this.highPriority = highPriority;
	}

	public final boolean isLocationEnabled() {
		return locationEnabled;
	}

	public final int getUploadIntervalMinutes() {
		return uploadIntervalMinutes;
	}

	public final void setSessionThresholdSeconds(final int sessionThresholdSeconds) {
		this.sessionThresholdSeconds = sessionThresholdSeconds;
	}

	public final int getRevision() {
		return revision;
	}

	public final int getMaxItems() {
		return maxItems;
	}

	public final void setRequestTimeoutSeconds(final int requestTimeoutSeconds) {
		this.requestTimeoutSeconds = requestTimeoutSeconds;
	}

	/**
	 * Like the other String setters, setPath stores null as given, after which getPath returns
	 * null.
	 */
	public final void setPath(final String path) {
		this.path = path;
	}

	public final void setLocationEnabled(final boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	public final boolean isSticky() {
		return sticky;
	}

	public final int getOffset() {
		return offset;
	}

	public final void setDepth(final int depth) {
		this.depth = depth;
	}

	public final void setUploadIntervalMinutes(final int uploadIntervalMinutes) {
		this.uploadIntervalMinutes = uploadIntervalMinutes;
	}

	public final void setDirty(final boolean dirty) {
		this.dirty = dirty;
	}

	public final boolean isVpnMonitoringEnabled() {
		return vpnMonitoringEnabled;
	}

	public final int getSendIntervalMinutes() {
		return sendIntervalMinutes;
	}

	public final void setRevision(final int revision) {
		this.revision = revision;
	}

	public final String getDataId() {
		return dataId;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final int getSyncDelayMinutes() {
		return syncDelayMinutes;
	}

	public final void setRetries(final int retries) {
		this.retries = retries;
	}

	/**
	 * A null mode is stored as is, so getMode then returns null rather than LoadMode.DEFAULT.
	 */
	public final void setMode(final LoadMode mode) {
		this.loadMode = mode;
	}

	public final void setLocked(final boolean locked) {
		this.locked = locked;
	}

	public final boolean isHighPriority() {
		return highPriority;
	}

	public final void setSendIntervalMinutes(final int sendIntervalMinutes) {
		this.sendIntervalMinutes = sendIntervalMinutes;
	}

	public final void setSorted(final boolean sorted) {
		this.sorted = sorted;
	}

	public final boolean isSorted() {
		return sorted;
	}

	public final int getRequestTimeoutSeconds() {
		return requestTimeoutSeconds;
	}

	/**
	 * No check ties maxItems to maxPages or itemCount; callers must keep any relation between
	 * these limits themselves.
	 */
	public final void setMaxItems(final int maxItems) {
		this.maxItems = maxItems;
	}

	public final int getDepth() {
		return depth;
	}

	public final int getMaxPages() {
		return maxPages;
	}

	public final void setOffset(final int offset) {
		this.offset = offset;
	}

	public final void setLoaded(final boolean loaded) {
		this.loaded = loaded;
	}

	public final int getRetries() {
		return retries;
	}

	public final void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * VPN monitoring defaults to off, and this setter is the only way to turn it on.
	 */
	public final void setVpnMonitoringEnabled(final boolean vpnMonitoringEnabled) {
		this.vpnMonitoringEnabled = vpnMonitoringEnabled;
	}

	public final int getItemCount() {
		return itemCount;
	}
}
