package de.evrovel.deliveryinformation.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper class for common task which happen with an Image.
 * Single instance is forbidden.
 */
public final class ImageHelper {

    /**
     * The private constructor means the class cannot be instantiated. Only the static methods are
     * used.
     */
    private ImageHelper() {
    }

    private static final int ORIENTATION_ROTATE_90_DEGREE = 90;
    private static final int ORIENTATION_ROTATE_180_DEGREE = 180;
    private static final int ORIENTATION_ROTATE_270_DEGREE = 270;

    /**
     * Compress Quality for great pictures
     */
    public static final int COMPRESS_QUALITY = 100;

    /**
     * Returns a thumnail of given size: 64px width, 64px height
     *
     * @param path file path
     * @return a Bitmap containing Thumbnail
     */
    public static Bitmap getThumbnail(String path) {
        // Scales to exactly 64x64 without keeping the aspect ratio. With filter false the scaling
        // is unfiltered. Any exception, such as a missing file, yields null.
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            Bitmap out = Bitmap.createScaledBitmap(bitmap, 64, 64, false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            out.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, byteArrayOutputStream);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the image
     *
     * @param path file path
     * @return a Bitmap containing Image
     */
    public static Bitmap getImage(String path) {
        // Gives null if the file cannot be opened. decodeStream also gives null when the data
        // cannot be decoded.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param inputBitmap      drawn Bitmap input
     * @param outputFile       drawn Bitmap file output
     * @param contextReference reference to Context for AndroidX, used for contentProvider
     * @return rotated Bitmap
     */
    public static Bitmap rotatePicture(Bitmap inputBitmap, Context contextReference, File outputFile) {
        try {
            Uri photoUri = Uri.fromFile(outputFile);
            File filePhoto = new File(photoUri.getPath());
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's paths. The catch below then returns the input unrotated.
            Uri contentUri = FileProvider.getUriForFile(contextReference, "de.evrovel.deliveryinformation.DeliveryInformation.fileprovider", filePhoto);

            contextReference.getApplicationContext().getContentResolver().notifyChange(contentUri, null);
            // Orientation is read from outputFile's EXIF data but applied to inputBitmap, so both
            // must show the same picture.
            ExifInterface ei = new ExifInterface(outputFile.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;
            // Only the three plain rotations are handled. Mirrored, transposed and unknown values
            // leave rotate at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = ORIENTATION_ROTATE_90_DEGREE;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = ORIENTATION_ROTATE_180_DEGREE;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = ORIENTATION_ROTATE_270_DEGREE;
                    break;
                default:
            }
            if (rotate != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotate);
                // Returns a new bitmap. The input bitmap is left as it is.
                return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(),
                        inputBitmap.getHeight(), m, true);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(ImageHelper.class.getName(), e.getMessage());
        }
        return inputBitmap;
    }

    /**
     * Override the file if already present with the new image
     *
     * @param file   the file to override
     * @param bitmap the new image
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) throws IOException {
        // An existing file is replaced, not appended to.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, baos);
            byte[] bitmapdata = baos.toByteArray();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bitmapdata);
                out.flush();
            }
        }
    }
}
