/*
 * Models one file attached to a status entry: a server id, a CMR flag, a display size, a local
 * path and an optional temporary path. fromJson fills it from a server object. readableSize turns
 * byte counts into short text, both while parsing and when the size getters measure files on
 * demand.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

public class ApiAttachment {

	private long mNativeObject = 0;

	private long mIdent;
	private String mPath;
	private String mSize;
	private String mTmpPath;
	private boolean mIsCmrAttachment;

	/**
	 * A server attachment {"id","cmr","size"(bytes)}, optionally with a local "path";
	 * without one, the path is the file the core downloads the attachment to.
	 */
	public static ApiAttachment fromJson(JSONObject json) {
		ApiAttachment attachment = new ApiAttachment();
		attachment.mIdent = json.optLong("id");
		attachment.mIsCmrAttachment = json.optBoolean("cmr");
		// The size is formatted once when the key is present. When it is absent the size stays
		// null, and getSize measures the file at mPath instead, giving "" if that is not a regular
		// file.
		attachment.mSize = json.has("size") ? readableSize(json.optLong("size")) : null;
		String path = json.optString("path");
		// optString returns "" for a missing key, so any attachment without a path gets the
		// absolute path of CoreEnvironment's file for its id.
		attachment.mPath = path.isEmpty() ? CoreEnvironment.attachmentFile(attachment.mIdent).getAbsolutePath() : path;
		return attachment;
	} //fromJson

	/**
	 * File size as text, e.g. 12345 gives "12 KB".
	 */
	private static String readableSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		if (bytes < 1024 * 1024) {
			// Rounds to whole kilobytes, half up: 1536 bytes is 1.5, shown as "2 KB".
			return Math.round(bytes / 1024.0) + " KB";
		}
		// Locale.US keeps a dot as the decimal mark, e.g. 1572864 bytes gives "1.5 MB".
		return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
	} //readableSize

	public ApiAttachment() {
		mNativeObject = createNativeObject();
		initializeMember();
	} //constructor

	private void setNativeObject(long nativeObject) {
		mNativeObject = nativeObject;
		initializeMember();
	} //setNativeObject

	private long getNativeObject() {
		return mNativeObject;
	} //getNativeObject

	@Override
	protected void finalize() throws Throwable {
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	} //finalize

	private long createNativeObject() {
		return 0;
	} //createNativeObject
	private void initializeMember() {
	} //initializeMember


    public void deleteNativeObject() {
    }

			/// Member functions
		//member string
            public String getSize() { return mSize != null ? mSize : (mPath != null && new File(mPath).isFile() ? readableSize(new File(mPath).length()) : ""); }
            public native String getTitle();
            public String getTmpPath() { return mTmpPath; }
            /**
             * File.length is 0 for a file that does not exist, so a temporary path with no file
             * behind it shows "0 B".
             */
            public String getTmpPathSize() { return mTmpPath != null ? readableSize(new File(mTmpPath).length()) : ""; }
            public String getPath() { return mPath; }
            public void setTmpPath(String value) { mTmpPath = value; }
	    	public void setPath(String value) { mPath = value; }
        
		//member bool
            public boolean getIsCmrAttachment() { return mIsCmrAttachment; }
	    	public void setIsCmrAttachment(boolean value) { mIsCmrAttachment = value; }
        
		//member long
            public long getIdent() { return mIdent; }
	    	public native long getLocalIdent();
	    	public native void setLocalIdent(long value);
        
};//class
