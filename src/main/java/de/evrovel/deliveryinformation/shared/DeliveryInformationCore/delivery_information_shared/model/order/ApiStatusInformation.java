/*
 * Holds one status entry of an order: its key, comment, event and creation dates, final flag,
 * attachments and optional signature. create makes entries for statuses entered on the device.
 * fromJson reads both server answers and toJson's own output. toJson writes each attachment with
 * its current path and measured size, so a stored entry can be read back with its files. ApiOrder
 * uses isFinal to tell done orders from those in progress.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ApiStatusInformation {

	private long mNativeObject = 0;

	/**
	 * Stays 0 for entries from create; only fromJson sets it, from "id".
	 */
	private long mPrimaryKey = 0;
	private String mStatusName = "";
	private String mComment = "";
	private long mDate = 0;
	private long mCreatedDate = 0;
	private boolean mIsFinal = false;
	private final List<ApiAttachment> mAttachments = new ArrayList<>();
	private ApiAttachment mSignature = null;

	/**
	 * A status saved on this device (not yet known to the server).
	 */
	public static ApiStatusInformation create(String statusKey, String comment, long date, boolean isFinal, ApiAttachment[] attachments, ApiAttachment signature) {
		ApiStatusInformation info = new ApiStatusInformation();
		// A null key or comment becomes "", so toJson always writes both keys.
		info.mStatusName = statusKey == null ? "" : statusKey;
		info.mComment = comment == null ? "" : comment;
		info.mDate = date;
		// A local entry uses one timestamp for both the event date and its creation date.
		info.mCreatedDate = date;
		info.mIsFinal = isFinal;
		if (attachments != null) {
			// A null array leaves the list empty; otherwise the attachments keep their given
			// order.
			info.mAttachments.addAll(Arrays.asList(attachments));
		}
		info.mSignature = signature;
		return info;
	} //create

	/**
	 * Reads the status of an order as the backend sends it, or as toJson wrote it (with local
	 * file paths).
	 */
	public static ApiStatusInformation fromJson(JSONObject json) {
		ApiStatusInformation info = new ApiStatusInformation();
		info.mPrimaryKey = json.optLong("id");
		info.mStatusName = json.optString("statusKey");
		info.mComment = json.optString("comment");
		info.mDate = json.optLong("date");
		// Without "createdDate" the creation date equals the event date, e.g. an object with only
		// "date": 1700 gives 1700 for both.
		info.mCreatedDate = json.optLong("createdDate", info.mDate);
		info.mIsFinal = json.optBoolean("final");
		JSONArray attachments = json.optJSONArray("attachments");
		for (int i = 0; attachments != null && i < attachments.length(); i++) {
			info.mAttachments.add(ApiAttachment.fromJson(attachments.optJSONObject(i)));
		}
		// A full signature object takes priority. Otherwise a positive signatureId alone builds a
		// signature holding just that id, and an id of 0 or a missing id means no signature.
		if (json.optJSONObject("signature") != null) {
			info.mSignature = ApiAttachment.fromJson(json.optJSONObject("signature"));
		} else if (json.optLong("signatureId") > 0) {
			// The one-key object makes ApiAttachment.fromJson pick the download file for that id
			// as its path.
			info.mSignature = ApiAttachment.fromJson(new JSONObject(Collections.singletonMap("id", json.optLong("signatureId"))));
		}
		return info;
	} //fromJson

	/**
	 * Written to the store file for statuses saved on this device, read back by fromJson.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", mPrimaryKey).put("statusKey", mStatusName).put("comment", mComment).put("date", mDate)
				.put("createdDate", mCreatedDate).put("final", mIsFinal);
		JSONArray attachments = new JSONArray();
		for (ApiAttachment attachment : mAttachments) {
			attachments.put(attachmentJson(attachment));
		}
		json.put("attachments", attachments);
		if (mSignature != null) {
			json.put("signature", attachmentJson(mSignature));
		}
		return json;
	} //toJson

	private static JSONObject attachmentJson(ApiAttachment attachment) throws JSONException {
		String path = attachment.getPath();
		// An attachment without a path falls back to its temporary path, which fromJson later
		// reads back as the attachment's path.
		if (path == null || path.isEmpty()) {
			path = attachment.getTmpPath();
		}
		// The size is measured from the file at this moment, and is 0 if the file is missing. With
		// neither path set, "path" is written as "", which fromJson turns into the download file
		// for the id.
		return new JSONObject().put("id", attachment.getIdent()).put("cmr", attachment.getIsCmrAttachment())
				.put("size", path == null ? 0 : new File(path).length()).put("path", path == null ? "" : path);
	} //attachmentJson

	public ApiStatusInformation() {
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

	private long createNativeObject() { return 0; }
	private void initializeMember() {
	} //initializeMember


    public void deleteNativeObject() { }

			/// Member functions
		//member object
            public ApiAttachment getSignature() { return mSignature; }
	    	public native void addSignature(ApiAttachment signature);
            /**
             * Returns a new array on each call, so adding to or reordering it leaves the stored
             * list unchanged.
             */
            public ApiAttachment[] getAttachments() { return mAttachments.toArray(new ApiAttachment[0]); }
	    	public native void addApiAttachment(ApiAttachment apiAttachment);
        
		//member string
            public String getStatusName() { return mStatusName; }
            public String getOrderStateComment() { return mComment; }
        
		//member bool
            public native boolean isCurrentUserAuthor();
            public boolean isFinal() { return mIsFinal; }
        
		//member long
            public native long getPrimaryKey();
            /**
             * Dates here are epoch seconds.
             */
            public native long getCreatedDate();
            public long getDate() { return mDate; }
        
};//class
