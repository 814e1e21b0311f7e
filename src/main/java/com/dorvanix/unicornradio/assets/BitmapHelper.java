package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for decoding and scaling bitmaps and for mapping content URIs to file paths.
 * Every decode first reads only the bounds and then decodes down-sampled, so a full-size bitmap is
 * never held in memory.
 */
public class BitmapHelper {
    private static final String TAG = BitmapHelper.class.getName();

    /**
     * Mark limit for the buffered network stream, 1 MiB. findScaleFactor must read the image
     * header within this many bytes, or the reset before the real decode fails.
     */
    private static final int MAX_READ_LIMIT_PER_IMG = 1024 * 1024;

    /**
     * Calculates the largest power-of-two sample size for which both halved raw dimensions
     * still exceed the requested dimensions. Down-sampling while decoding keeps memory use low.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int photoHeight = options.outHeight;
        final int photoWidth = options.outWidth;

        int inSampleSize = 1;

        // Images that already fit keep inSampleSize 1, so they are never enlarged.
        if (photoHeight > reqHeight || photoWidth > reqWidth) {
            final int halfHeight = photoHeight / 2;
            final int halfWidth = photoWidth / 2;
            // Example: a 4000x3000 photo with a 500x500 request gives halves of 2000x1500, and the
            // loop stops at 4, which decodes to 1000x750. The result is never smaller than the
            // request in either dimension.
            while ((halfHeight / inSampleSize > reqHeight) && (halfWidth / inSampleSize > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Opens the URI twice, because a content stream cannot be rewound after the bounds pass.
     * Each stream is closed after its pass. An unopenable URI throws FileNotFoundException.
     */
    public static Bitmap decodeSampledBitmapFromInputStream(Uri bitmapUri, int reqWidth, int reqHeight, Context context) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Rect mTmpRect = new Rect(0, 0, 0, 0);
        InputStream boundsStream = context.getContentResolver().openInputStream(bitmapUri);
        try {
            BitmapFactory.decodeStream(
                    boundsStream,
                    mTmpRect,
                    options
            );
        } finally {
            closeStream(boundsStream);
        }

        // If the bounds pass could not read the image, outWidth and outHeight are -1, so the
        // sample size stays 1.
        options.inSampleSize = BitmapHelper.calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared before the second pass, or decodeStream returns null again after filling
        // in only the bounds.
        options.inJustDecodeBounds = false;

        InputStream bitmapStream = context.getContentResolver().openInputStream(bitmapUri);
        try {
            return BitmapFactory.decodeStream(
                    bitmapStream,
                    mTmpRect,
                    options
            );
        } finally {
            closeStream(bitmapStream);
        }
    }

    private static void closeStream(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduces given image if it's dimensions are greater than {@param reqWidth}, {@param reqHeight}.
     *
     * @param imageFile image file
     * @param reqWidth  result image width
     * @param reqHeight result image height
     * @return bitmap
     */
    public static Bitmap decodeSampledBitmapFromResource(String imageFile, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A missing or unreadable file leaves the dimensions at -1, so the sample size is 1 and
        // the final decode returns null.
        BitmapFactory.decodeFile(imageFile, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imageFile, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int imageId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, imageId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, imageId, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(byte[] array, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A null array throws NullPointerException here, before any decode.
        BitmapFactory.decodeByteArray(array, 0, array.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(array, 0, array.length, options);
    }

    /**
     * Scales bitmap keeping original ratio (to avoid picture distortion)
     *
     * @param bitmap source bitmap
     * @param stW    maximum width limit
     * @param stH    maximum height limit
     * @return scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int stW, int stH) {
        // Fits the bitmap inside stW by stH and keeps the aspect ratio. Example: 800x400 into
        // 200x200 gives factor 0.25, so 200x100. Scaling up happens when both limits are larger
        // than the bitmap.
        final double widthRatio = (double) stW / (double) bitmap.getWidth(),
                heightRatio = (double) stH / (double) bitmap.getHeight();
        final double scaleFactor = Math.min(widthRatio, heightRatio);

        final int nw = (int) (bitmap.getWidth() * scaleFactor);
        final int nh = (int) (bitmap.getHeight() * scaleFactor);

        // Passing false disables bilinear filtering, which is faster but gives rougher edges.
        return Bitmap.createScaledBitmap(bitmap, nw, nh, false);
    }

    /**
     * The stream must be positioned at the start of the image. fetchAndRescaleBitmap resets it
     * after the bounds pass.
     */
    public static Bitmap scaleBitmap(int scaleFactor, InputStream bis) {
        // Decode the stream down-sampled by the given scale factor
        final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = false;

        bmOptions.inSampleSize = scaleFactor;

        return BitmapFactory.decodeStream(bis, null, bmOptions);
    }

    /**
     * Determines scale factor for scaling bitmap depending on actual width & storeWidth,
     * actual height & store height
     *
     * @param stW maximum width limit
     * @param stH maximum height limit
     * @param bis bitmap input stream
     * @return scale factor
     */
    public static int findScaleFactor(int stW, int stH, InputStream bis) {
        // Get the dimensions of the bitmap
        final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        // This consumes the header bytes of bis, so the caller has to reset the stream before
        // decoding.
        BitmapFactory.decodeStream(bis, null, bmOptions);
        final int photoW = bmOptions.outWidth;
        final int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        return Math.min(photoW / stW, photoH / stH);
    }

    /**
     * filepath must be an absolute URL. The connection has no timeout set, and the stream is
     * always closed, even when decoding throws.
     */
    public static Bitmap fetchAndRescaleBitmap(String filepath, int stW, int stH) throws IOException {
        final URL aURL = new URL(filepath);
        BufferedInputStream bis = null;
        try {
            final HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            bis = new BufferedInputStream(conn.getInputStream());

            // The mark has to be set before findScaleFactor reads the stream, so that reset can
            // rewind to the first byte.
            bis.mark(MAX_READ_LIMIT_PER_IMG);
            final int scaleFactor = BitmapHelper.findScaleFactor(stW, stH, bis);

            Log.d(TAG, "Scaling bitmap " + filepath + " by factor " + scaleFactor + " to support " + stW + "x" + stH + "requested dimension");

            // Throws IOException if the bounds pass read past MAX_READ_LIMIT_PER_IMG bytes.
            bis.reset();

            return BitmapHelper.scaleBitmap(scaleFactor, bis);
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * Resolves a content URI to a MediaStore DATA path. Document URIs such as "image:123" are
     * looked up by ID in external images. Any other URI is queried directly.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {

        Cursor cursor = null;
        try {
            // Stays empty on older platforms or when the URI is not a document URI, which sends
            // the lookup down the direct-query branch.
            String wholeID = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    wholeID = DocumentsContract.getDocumentId(contentUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String[] proj = {MediaStore.Images.Media.DATA};
            // Only image documents are handled by ID. Any other document ID falls through to
            // querying the URI itself.
            if (wholeID.contains("image:")) {
                // Separate the ID and the "image:" strings
                String id = wholeID.split(":")[1];

                // WHERE clause: only retrieve the row that matches the ID
                String sel = MediaStore.Images.Media._ID + "=?";

                // Execute a query
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj, sel, new String[]{ id }, null);

                // Get the column index
                int column_index = cursor.getColumnIndex(proj[0]);

                // Move to the first row in the Cursor; an ID with no row there gives null
                if (!cursor.moveToFirst()) {
                    return null;
                }

                return cursor.getString(column_index);
            } else {
                // Executes a query and returns the cursor when the activity shouldn't manage the cursor lifecycle
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor == null) {
                    return null;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                // Moves to the first row and returns false if the cursor is empty, which gives null
                if (!cursor.moveToFirst()) {
                    return null;
                }

                // Returns the value of the requested data
                return cursor.getString(column_index);
            }
        } finally {
            // The cursor is closed whichever branch returned.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
