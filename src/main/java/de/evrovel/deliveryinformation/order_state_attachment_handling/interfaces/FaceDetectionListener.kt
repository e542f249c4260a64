/*
 * Callback for face detection results: success delivers a Bitmap, failure carries no data.
 */
package de.evrovel.deliveryinformation.order_state_attachment_handling.interfaces

import android.graphics.Bitmap

interface FaceDetectionListener {

    fun onSuccess(bitmap: Bitmap)
    fun onFailure()

}
