/*
 * Each instance holds a draft for one order: status, comment, names, photos and signature.
 * setApiOrder resets the draft only when the order id changes. saveOrderState applies the draft to
 * the order in the store at once. Outside demo mode it then queues a PendingUpload with a snapshot
 * of the draft and a JSON body, and flushes the static queue in the background. PendingUpload.send
 * posts the status, then each photo, then the signature, and remembers how far it got, so a retry
 * continues there. Every save that completes asks all geotracking controllers to re-check.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderStateControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.TextFieldConfiguration.TextFieldConfiguration;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.ApiStatus;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendClient;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The order state wizard: a draft status for one order, stored at once and uploaded with its photos
 * and signature.
 */
public class OrderStateController
{
    private long mNativeObject = 0;

    // Status uploads not yet (fully) on the server, oldest first; kept in memory only.
    private static final List<PendingUpload> sPendingUploads = Collections.synchronizedList(new ArrayList<>());

    private OrderStateControllerCallbackInterface mCallback;
    // The draft of the order being edited; setApiOrder keeps it for the same order.
    private long mPrimaryKey = -1;
    /**
     * The order as the store held it when the draft began. It is the fallback when the store no
     * longer has the order.
     */
    private ApiOrder mOldApiOrder;
    /**
     * Null until a row is chosen. The field configurations then default to VISIBLE and
     * saveOrderState does nothing.
     */
    private ApiStatus mSelectedStatus;
    private String mComment = "";
    private String mDriverRealName = "";
    private String mReceiverRealName = "";
    private final List<ApiAttachment> mAttachments = new ArrayList<>();
    /**
     * Null means no signature.
     */
    private String mSignaturePath;

    private long createNativeObject()
    {
        return 0;
    }

    private void setNativeObject(long nativeObject)
    {
        mNativeObject = nativeObject;
        initializeMember();
    }

    private void initializeMember()
    {

    }

    private long getNativeObject()
    {
        return mNativeObject;
    }

	public OrderStateController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	public int getStatusCount()
	{
		// Recomputed on every call from the store, so a row index stays valid only while the
		// store's statuses and the order are unchanged.
		return statuses().size();
	}

	// The status key; the app localises it.
	public String orderStatusNameAtIndex(long row)
	{
		return statuses().get((int) row).getStatusKey();
	}

	public void selectStatusAtIndex(long row)
	{
		// A row outside the current list throws IndexOutOfBoundsException.
		mSelectedStatus = statuses().get((int) row);
	}

	public void setComment(String comment)
	{
		mComment = comment == null ? "" : comment;
	}

	// "INVALID" or a missing file means no signature.
	public void setSignaturePath(String signaturePath)
	{
		// The file is checked when the path is set; one that exists only later still counts as no
		// signature.
		mSignaturePath = signaturePath != null && new File(signaturePath).isFile() ? signaturePath : null;
	}

	public TextFieldConfiguration getCommentTextFieldConfiguration()
	{
		// VISIBLE until a status is selected.
		return mSelectedStatus != null ? mSelectedStatus.getCommentTextFieldConfiguration() : TextFieldConfiguration.VISIBLE;
	}

	// The signature screen is the only way on to saveOrderState.
	public void applyOrderStatusButtonTapped()
	{
		// Example: with no status selected, or one not requiring a signature, the view gets true;
		// a status that requires one gives false.
		if (mCallback != null) mCallback.showSignatureView(mSelectedStatus == null || !mSelectedStatus.getIsSignatureRequired());
	}

	// Called on every resume of the wizard: the draft stays as long as the order does.
	public void setApiOrder(long orderId)
	{
		// The same id keeps the draft. A different id clears every draft field and takes a new
		// snapshot.
		if (orderId == mPrimaryKey) return;
		mPrimaryKey = orderId;
		// The snapshot stays as it was even after the local status is applied; getOldApiOrder
		// returns it.
		mOldApiOrder = DataStore.get().getOrder(orderId);
		mSelectedStatus = null;
		mComment = mDriverRealName = mReceiverRealName = "";
		mAttachments.clear();
		mSignaturePath = null;
	}

	public TextFieldConfiguration getDriverRealNameTextFieldConfiguration()
	{
		return mSelectedStatus != null ? mSelectedStatus.getDriverRealNameTextFieldConfiguration() : TextFieldConfiguration.VISIBLE;
	}

	public TextFieldConfiguration getReceiverRealNameTextFieldConfiguration()
	{
		return mSelectedStatus != null ? mSelectedStatus.getReceiverRealNameTextFieldConfiguration() : TextFieldConfiguration.VISIBLE;
	}

	public void shouldShowOrderState(ApiStatusInformation statusInformation)
	{
		if (mCallback != null) mCallback.shouldShowCurrentOrderState(statusInformation);
	}

	/**
	 * Stores the status on the order at once, then uploads it with its photos and signature in the
	 * background (nothing is sent in demo mode).
	 */
	public void saveOrderState()
	{
		// getApiOrder can be null only when neither the store nor the snapshot has the order.
		ApiOrder order = getApiOrder();
		if (order == null || mSelectedStatus == null) return;
		// Seconds, the unit used for the local status and the upload's date.
		long now = System.currentTimeMillis() / 1000;
		ApiAttachment signature = null;
		if (mSignaturePath != null) {
			signature = new ApiAttachment();
			signature.setTmpPath(mSignaturePath);
			signature.setPath(mSignaturePath);
		}
		// The order shows the new status before anything is uploaded.
		ApiStatusInformation information = ApiStatusInformation.create(mSelectedStatus.getStatusKey(), mComment, now,
				mSelectedStatus.getIsFinal(), mAttachments.toArray(new ApiAttachment[0]), signature);
		DataStore.get().applyLocalStatus(mPrimaryKey, information);

		// In demo mode the status is stored locally and nothing is queued.
		if (!DataStore.get().isDemoMode()) {
			PendingUpload upload = new PendingUpload();
			upload.mOrderId = order.getOrderId();
			upload.mLoadingOrder = order.isLoadingOrder();
			// A copy of the list, so photos added or removed afterwards do not change this upload.
			upload.mAttachments = new ArrayList<>(mAttachments);
			upload.mSignaturePath = mSignaturePath;
			// The upload keeps the callback current at save time and notifies it even after this
			// controller gets another one.
			upload.mCallback = mCallback;
			try {
				upload.mBody = new JSONObject()
						.put("statusId", mSelectedStatus.getId())
						.put("statusKey", mSelectedStatus.getStatusKey())
						.put("comment", mComment)
						.put("driverRealName", mDriverRealName)
						.put("receiverRealName", mReceiverRealName)
						.put("date", now)
						.put("latitude", mCallback != null ? mCallback.getLatitude() : 0)
						.put("longitude", mCallback != null ? mCallback.getLongitude() : 0)
						.put("velocity", mCallback != null ? mCallback.getVelocity() : 0)
						.put("bearing", mCallback != null ? mCallback.getBearing() : 0);
			} catch (Exception e) {
				// On a JSON error the save ends here: the local status stays applied, nothing is
				// queued and geotracking is not re-evaluated.
				return;
			}
			sPendingUploads.add(upload);
			flushPendingUploads();
		}
		// Runs in demo mode too.
		GeotrackingController.reevaluateAll();
	}

	public void setDriverRealName(String name)
	{
		mDriverRealName = name == null ? "" : name;
	}

	public void setReceiverRealName(String name)
	{
		mReceiverRealName = name == null ? "" : name;
	}

	public ApiOrder getApiOrder()
	{
		ApiOrder order = DataStore.get().getOrder(mPrimaryKey);
		// Falls back to the snapshot, so the wizard keeps working if the order leaves the store.
		return order != null ? order : mOldApiOrder;
	}

	public ApiOrder getOldApiOrder()
	{
		return mOldApiOrder;
	}

	// A CMR photo or a goods photo.
	public void addAttachment(String filePath, boolean isCmrAttachment)
	{
		ApiAttachment attachment = new ApiAttachment();
		attachment.setTmpPath(filePath);
		attachment.setPath(filePath);
		attachment.setIsCmrAttachment(isCmrAttachment);
		mAttachments.add(attachment);
		if (mCallback != null) mCallback.didAddAttachment(attachment);
	}

	public void removeAttachment(ApiAttachment apiAttachment)
	{
		for (int i = mAttachments.size() - 1; i >= 0; i--) {
			ApiAttachment attachment = mAttachments.get(i);
			// Removes every entry that is the same object or has the same tmp path. The callback
			// gets the object passed in, whether or not anything matched.
			if (attachment == apiAttachment || (attachment.getTmpPath() != null && attachment.getTmpPath().equals(apiAttachment.getTmpPath()))) {
				mAttachments.remove(i);
			}
		}
		if (mCallback != null) mCallback.didRemoveOrderAttachment(apiAttachment);
	}

    public void setOrderStateControllerCallback(OrderStateControllerCallbackInterface orderStateControllerCallbackInterface)
    {
        mCallback = orderStateControllerCallbackInterface;
    }

    public native void resetOrderStateControllerCallback();
    public native boolean existsOrderStateControllerCallback();

    public void deleteNativeObject()
    {
    }

    /**
     * Sends the queued status uploads in the background; a failed one stays queued for the next
     * call.
     */
    public static void flushPendingUploads()
    {
        CoreEnvironment.runInBackground(() -> {
            List<PendingUpload> uploads;
            synchronized (sPendingUploads) {
                // The copy is taken under the list's lock. Uploads added while this batch runs
                // wait for the next flush.
                uploads = new ArrayList<>(sPendingUploads);
            }
            for (PendingUpload upload : uploads) {
                try {
                    // Sent in queue order. Example: if A fails and B succeeds, the queue is left
                    // holding A, with its progress kept.
                    upload.send();
                    // PendingUpload has no equals, so this removes exactly the object sent.
                    sPendingUploads.remove(upload);
                } catch (Exception e) {
                    // stays queued
                }
            }
        });
    }

    // The statuses of the order's transport company that can be chosen for it.
    private List<ApiStatus> statuses()
    {
        List<ApiStatus> result = new ArrayList<>();
        ApiOrder order = getApiOrder();
        // An empty list when there is no order or the order has no shipper.
        if (order == null || order.getShipper() == null) return result;
        for (ApiStatus status : DataStore.get().getStatuses()) {
            // Example: for a loading order, a status of its company counts only if it is enabled
            // and available in loading orders.
            if (status.getTransportCompanyId() == order.getShipper().getPrimaryKey() && !status.getIsDisabled()
                    && (!order.isLoadingOrder() || status.getIsAvailableInLoadingOrder())) {
                result.add(status);
            }
        }
        return result;
    }

    // One saved status: POST the status, then each photo, then the signature; resumes where it failed.
    private static class PendingUpload
    {
        long mOrderId;
        boolean mLoadingOrder;
        JSONObject mBody;
        List<ApiAttachment> mAttachments;
        String mSignaturePath;
        OrderStateControllerCallbackInterface mCallback;
        /**
         * -1 until the status is posted. After that the server's id is kept, so a retry skips the
         * status POST.
         */
        long mStatusInformationId = -1;
        /**
         * The next file to send: photos at 0 to n-1, the signature at n.
         */
        int mNext = 0;

        void send() throws Exception
        {
            String statusPath = "/orders/" + mOrderId + "/status";
            if (mStatusInformationId < 0) {
                // The loading-order flag goes in the query string, the draft in the JSON body.
                mStatusInformationId = BackendClient.postJson(statusPath + "?loadingOrder=" + mLoadingOrder, mBody).getLong("id");
                notifyCallback(-1);
            }
            // Runs n + 1 times. Example: with two photos, mNext 0 and 1 send photos, 2 sends the
            // signature, 3 ends. An exception leaves mNext unchanged, so a retry resends that same
            // file.
            for (; mNext <= mAttachments.size(); mNext++) {
                boolean signature = mNext == mAttachments.size();
                String path = signature ? mSignaturePath : mAttachments.get(mNext).getTmpPath();
                // A missing path or file is skipped and counts as done.
                if (path == null || !new File(path).isFile()) continue;
                // The whole file is read into memory; its length is cast to int.
                byte[] bytes = new byte[(int) new File(path).length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
                    in.readFully(bytes);
                }
                boolean cmr = !signature && mAttachments.get(mNext).getIsCmrAttachment();
                // Each file is sent as image/jpeg; the query marks whether it is a CMR photo or
                // the signature.
                long id = BackendClient.postBytes(statusPath + "/" + mStatusInformationId + "/attachments?cmr=" + cmr + "&signature=" + signature,
                        bytes, "image/jpeg").getLong("id");
                // The uploaded file is the one the core would download for this id.
                File target = CoreEnvironment.attachmentFile(id);
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(bytes);
                }
                // The callback hears about each file only after it is posted and copied.
                notifyCallback(id);
            }
        }

        private void notifyCallback(final long attachmentId)
        {
            // The callback is read once, so the posted lambda uses a fixed reference.
            final OrderStateControllerCallbackInterface callback = mCallback;
            if (callback == null) return;
            CoreEnvironment.runOnMain(() -> {
                // -1 marks the status itself; any other value is an attachment id.
                if (attachmentId < 0) callback.didUploadOrderState();
                else callback.didUploadOrderStateAttachment(attachmentId);
            });
        }
    }
}
