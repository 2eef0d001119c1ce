/*
 * Captures a photo with the camera app or picks images from a content picker, then turns each
 * result into JPEG bytes no larger than the requested bounds. takePhoto and pickPhoto store the
 * size bounds and launch an activity; the host later passes the result to onActivityResult, which
 * decodes and scales the images through the getScaledBitmapData overloads into the files array.
 * The page is then told through a named callback, carrying an empty message, and reads the bytes
 * with getFiles. A result must follow the call that started it, because the bounds and the camera
 * temp path live in fields shared between the two steps.
 */
package com.vw.plugins.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.vw.plugins.Plugin;
import com.vw.plugins.intent.IntentCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.UUID;

public class Media extends Plugin {
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a camera result
     * (0) from a picker result (1).
     */
    private static final int TAKE_PHOTO = 0;
    private static final int PICK_PHOTO = 1;

    /**
     * One JPEG byte array per returned image, replaced on every successful result. A slot can be
     * null when that image could not be read, and the whole array stays null when decoding fails
     * before it is built.
     */
    private byte[][] files = null;
    private String pickPhotoCallback;
    private String takePhotoCallback;
    private String cancelMediaCallback;

    /**
     * Path of the camera's output file, set by takePhoto and read, then deleted, when the
     * TAKE_PHOTO result arrives.
     */
    private String tempCameraFilePath;

    /**
     * Bounds from the latest takePhoto or pickPhoto call, applied only when the result comes back,
     * so a second call before then changes the bounds used for the first.
     */
    private int maxWidth;
    private int maxHeight;

    public Media(Activity context) {
        super(context);
    }

    public void setTakePhotoCallback(String callback) {
        this.takePhotoCallback = callback;
    }

    public void setPickPhotoCallback(String callback) {
        this.pickPhotoCallback = callback;
    }

    public void setCancelMediaCallback(String callback) {
        this.cancelMediaCallback = callback;
    }

    public byte[][] getFiles() {
        return this.files;
    }

    /**
     * Creates an empty JPEG file in the cache directory for the camera to fill, then launches the
     * capture activity. If the file can't be created, only a log entry results and no activity
     * starts.
     */
    public void takePhoto(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        Uri imageUri = null;
        try {
            File image = File.createTempFile(
                    UUID.randomUUID().toString(),
                    ".jpg",
                    context.getCacheDir()
            );
            // Opens the file for writing by other apps so a camera writing through the plain path
            // can fill it; a failure is logged and the launch still goes ahead.
            if (!image.setWritable(true, false)) {
                logException(new Exception("Couldn't set temporary file writable."));
            }

            // imageUri stays null when createTempFile throws, which sends control to the else
            // branch below.
            imageUri = Uri.fromFile(image);
        } catch (Exception e) {
            logException(e);
        }

        if (imageUri != null) {
            tempCameraFilePath = imageUri.getPath();

            String[] keys = {
                    MediaStore.EXTRA_OUTPUT
            };
            String[] values = {
                    tempCameraFilePath
            };

            // The path goes in as the EXTRA_OUTPUT value; on API 24 and later it is replaced just
            // below.
            Intent intent = IntentCreator.create(
                    MediaStore.ACTION_IMAGE_CAPTURE,
                    keys,
                    values,
                    -1
            );
            // From API 24 a file URI may not leave the app, so the camera gets a content URI for
            // the same file and the right to write it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", new File(tempCameraFilePath)));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // The photo is not read here; its bytes are produced in onActivityResult under
            // TAKE_PHOTO.
            context.startActivityForResult(intent, TAKE_PHOTO);
        } else {
            logException(new Exception("Couldn't write a temporary file."));
        }
    }

    /**
     * Opens a picker for any image type. The multiple flag is only passed on API 18 and later;
     * below that the keys stay empty and the picker returns a single image.
     */
    public void pickPhoto(int maxWidth, int maxHeight, boolean multiple) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        String[] keys = {}, values = {};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            keys = new String[] {
                    Intent.EXTRA_ALLOW_MULTIPLE
            };
            values = new String[] {
                    multiple ? "true" : "false"
            };
        }

        Intent intent = IntentCreator.create(
                "",
                Intent.ACTION_GET_CONTENT,
                "image/*",
                keys,
                values,
                -1
        );
        context.startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            // Cleared first so a failed decode leaves null rather than the previous result's
            // bytes.
            this.files = null;

            byte[] imageData;

            switch (requestCode) {
                case TAKE_PHOTO:
                    // If decoding throws, the catch below skips both the file deletion and the
                    // callback, so the page gets no message.
                    try {
                        imageData = getScaledBitmapData(
                                tempCameraFilePath,
                                maxWidth,
                                maxHeight
                        );

                        this.files = new byte[1][];
                        files[0] = imageData;

                        // The temporary file is only needed until its bytes are in memory, so it
                        // is removed after decoding.
                        File tempFile = new File(tempCameraFilePath);
                        if (!tempFile.delete()) {
                            logException(new Exception("Couldn't delete temporary file."));
                        }

                        sendMessage(takePhotoCallback, "");
                    } catch (Exception e) {
                        logException(e);
                    }

                    break;
                case PICK_PHOTO:
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A multi-image pick returns its URIs in ClipData and leaves getData
                            // null; a single pick uses getData.
                            if (intent.getData() == null) {
                                ClipData data = intent.getClipData();

                                // The array is sized up front, and each item has its own try, so a
                                // failing image leaves a null slot while the rest are still
                                // decoded and the callback is still sent.
                                this.files = new byte[data.getItemCount()][];

                                for (int i = 0; i < data.getItemCount(); i++) {
                                    try {
                                        Uri imageUri = data.getItemAt(i).getUri();
                                        imageData = getScaledBitmapData(
                                                imageUri,
                                                maxWidth,
                                                maxHeight
                                        );
                                        files[i] = imageData;
                                    } catch (Exception e) {
                                        logException(e);
                                    }
                                }

                                sendMessage(pickPhotoCallback, "");
                            } else {
                                imageData = getScaledBitmapData(
                                        intent.getData(),
                                        maxWidth,
                                        maxHeight
                                );

                                this.files = new byte[1][];
                                files[0] = imageData;

                                sendMessage(pickPhotoCallback, "");
                            }
                        } else {
                            imageData = getScaledBitmapData(
                                    intent.getData(),
                                    maxWidth,
                                    maxHeight
                            );

                            this.files = new byte[1][];
                            files[0] = imageData;

                            sendMessage(pickPhotoCallback, "");
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                    break;
            }
        } else {
            sendMessage(cancelMediaCallback, "");
        }
    }

    /**
     * Reads the image through the content resolver. Any failure, including an undecodable stream
     * whose null bitmap reaches the scaling step, is logged and returns null instead of throwing.
     */
    private byte[] getScaledBitmapData(Uri uri, int maxWidth, int maxHeight) {
        byte[] data;

        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

            data = getScaledBitmapData(
                    bitmap,
                    maxWidth,
                    maxHeight
            );
        } catch (Exception e) {
            data = null;
            logException(e);
        }

        return data;
    }

    /**
     * decodeFile yields null for an unreadable file, and the Bitmap overload then throws, so
     * unlike the Uri version this one passes failures to its caller.
     */
    private byte[] getScaledBitmapData(String filePath, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        return getScaledBitmapData(
            bitmap,
            maxWidth,
            maxHeight
        );
    }

    /**
     * Shrinks only when a side exceeds its bound. For example, 4000x3000 with bounds 1000x1000
     * gives min(0.25, 0.333) = 0.25, producing 1000x750. Smaller images are never enlarged.
     */
    private byte[] getScaledBitmapData(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            float scaleWidth;
            float scaleHeight;

            // Uniform scale so the image fits within maxWidth x maxHeight
            scaleWidth = Math.min(
                    maxWidth / (float)bitmap.getWidth(),
                    maxHeight / (float)bitmap.getHeight()
            );
            // The same factor on both axes keeps the aspect ratio, so the tighter bound decides
            // the size.
            scaleHeight = scaleWidth;

            Matrix matrix = new Matrix();
            matrix.postScale(
                    scaleWidth,
                    scaleHeight
            );
            // The final true asks for filtering, which smooths the downscaled pixels.
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true
            );
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Every image is re-encoded as JPEG at quality 100, including ones already within bounds.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }
}
