/*
 * Runs ML Kit face detection on an image read from a URI. On success it paints over every detected
 * face in the given Bitmap with a grid of random, semi-transparent colors, then hands that same
 * bitmap to each registered FaceDetectionListener. Detection is asynchronous, so listeners must be
 * added before execute is called if they are to receive the outcome. A failure to read the URI, or
 * a detection error, is logged and reported through onFailure instead. The bitmap is drawn on in
 * place, so it must be mutable and use the same coordinates as the image at the URI.
 */
package de.evrovel.deliveryinformation.order_state_attachment_handling

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import de.evrovel.deliveryinformation.order_state_attachment_handling.interfaces.FaceDetectionListener
import java.io.IOException
import java.util.Random

class OrderStateAttachmentHandler {

    private val faceDetectionListenerList = ArrayList<FaceDetectionListener>()

    fun execute(context: Context, uri: Uri, bitmap: Bitmap) {
        try {
            val options = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .build()

            // fromFilePath reads the image right away, so an unreadable URI ends up in the
            // IOException branch synchronously rather than in the failure listener.
            val image = InputImage.fromFilePath(context, uri);

            val detector = FaceDetection.getClient(options)
            detector.process(image) // Start face detection
                .addOnSuccessListener(successListener(bitmap, context))
                .addOnFailureListener(failureListener())

        } catch (e: IOException) {
            Log.e(javaClass.name, e.toString())
            e.printStackTrace()
            notifyAllFailureListeners()
        }
    }

    private fun successListener(bitmap: Bitmap, context: Context): (List<Face>) -> Unit {
        return { faceList ->

            //Blur faces
            blurFaces(faceList, bitmap, context)

            //Call callbacks
            for(faceDetectionListener : FaceDetectionListener in  faceDetectionListenerList) {
                // Each listener gets the same bitmap object that was passed to execute, now with
                // the faces covered.
                faceDetectionListener.onSuccess(bitmap)
            }
        }
    }

    private fun blurFaces(faceList: List<Face>, bitmap: Bitmap, context: Context) {
        // Draw over the faces on a canvas associated with the image
        val canvas = Canvas(bitmap)

        // Cover each detected face with a 10x10 grid of random colored boxes
        for (face in faceList) {
            val boundingBox = calculateBoundingBox(face)

            val noOfColumns = 10
            val noOfRows = 10

            // Integer division drops the remainder: a box 105 pixels wide gives 10-pixel columns,
            // leaving the rightmost 5 pixels uncovered.
            val boxWidth = boundingBox.width() / noOfColumns
            val boxHeight = boundingBox.height() / noOfRows

            for (cols in 1..noOfColumns) {
                for (rows in 1..noOfRows) {

                    canvas.save();

                    val lpoint = boundingBox.left + (cols - 1) * boxWidth
                    val tpoint = boundingBox.top + (rows - 1) * boxHeight

                    var imageRect: Rect = Rect(lpoint, tpoint, lpoint + boxWidth, tpoint + boxHeight)

                    // Clipping limits drawPaint, which would otherwise fill the whole canvas, to
                    // this one cell.
                    canvas.clipRect(imageRect)

                    val paint = Paint()
                    // An opaque white base hides the face. The second paint, at alpha 100, then
                    // tints the cell with a random color whose channels each range from 0 to 254.
                    paint.setColor(Color.argb(255, 255, 255, 255))
                    canvas.drawPaint(paint)

                    val rnd = Random()
                    paint.setColor(
                        Color.argb(
                            100,
                            rnd.nextInt(255),
                            rnd.nextInt(255),
                            rnd.nextInt(255)
                        )
                    )
                    canvas.drawPaint(paint)

                    canvas.restore(); // restore previous canvas state (without clip rectange)
                }
            }
        }
    }

    private fun calculateBoundingBox(face: Face): Rect {
        val boundingBox = face.boundingBox

        // Widens each side by 10% of the box size, so a face box (50, 0, 150, 200) becomes (40,
        // -20, 160, 220); the edges may therefore fall outside the bitmap.
        val heightIncrease = (boundingBox.height() * 0.1f).toInt()
        val widthIncrease = (boundingBox.width() * 0.1f).toInt()

        val x = boundingBox.left - widthIncrease
        val x1 = boundingBox.right + widthIncrease

        val y = boundingBox.top - heightIncrease
        val y1 = boundingBox.bottom + heightIncrease

        boundingBox.set(x, y, x1, y1)

        return boundingBox
    }

    private fun failureListener(): (Exception) -> Unit {
        return { e ->
            Log.e(javaClass.name, e.toString())
            e.printStackTrace()
            notifyAllFailureListeners()
        }
    }

    private fun notifyAllFailureListeners() {
        for (listener in faceDetectionListenerList) {
            listener.onFailure()
        }
    }

    fun addListener(faceDetectionListener: FaceDetectionListener) {
        faceDetectionListenerList.add(faceDetectionListener)
    }

    fun removeListener(faceDetectionListener: FaceDetectionListener) {
        faceDetectionListenerList.remove(faceDetectionListener)
    }
}
