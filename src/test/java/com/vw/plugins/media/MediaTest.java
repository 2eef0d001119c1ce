/*
 * Exercises the Media plugin under Robolectric. Each test asks it for photos, reads back the
 * intent it started for a result, and answers with a simulated camera or gallery reply. It then
 * checks the decoded bytes that getFiles returns and the callback entries that UnityHost.received
 * collects. setUp registers three distinct callback names, so a photo taken, photos picked and a
 * cancel can each be told apart in received().
 */
package com.vw.plugins.media;

import static com.vw.plugins.UnityHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.vw.plugins.UnityHost;
import com.vw.plugins.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private Activity activity;
    private Media media;

    @Before
    public void createPlugin() {
        // launch returns an activity controller, and get gives the activity from which Media
        // starts the camera and gallery intents.
        activity = UnityHost.launch(UnityPlayerActivity.class, null).get();
        media = UnityHost.listen(new Media(activity));
        media.setTakePhotoCallback("OnPhoto");
        media.setPickPhotoCallback("OnPick");
        media.setCancelMediaCallback("OnCancel");
    }

    /**
     * Compresses a blank ARGB bitmap at quality 90, so a test controls only the pixel dimensions
     * of its fake photo.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Decodes the bytes and reports them as "WxH", so assertions check the pixel size Media
     * produced rather than comparing raw bytes.
     */
    private static String size(byte[] file) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void takePhotoGivesOneScaledJpeg() throws IOException {
        // Asks for a photo that fits within 1024 by 1024 pixels.
        media.takePhoto(1024, 1024);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app may write its photo only through a content URI it was granted.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // Writes a 4000x3000 JPEG to the URI Media handed out, as the camera app would.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(4000, 3000));
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(1, media.getFiles().length);
        // 4000x3000 scaled to fit 1024x1024 gives a factor of 1024/4000 = 0.256, and 3000 * 0.256
        // = 768, so the aspect ratio is kept.
        assertEquals("1024x768", size(media.getFiles()[0]));
        // Nothing may remain in the cache directory once the result has been handled.
        assertEquals(0, activity.getCacheDir().listFiles().length);
        // The callback carries an empty message, because the photo bytes are read through getFiles
        // instead.
        assertEquals(Arrays.asList("OnPhoto: "), received());
    }

    @Test
    public void pickPhotosGivesScaledJpegs() {
        // The third argument asks for several images, which shows up as EXTRA_ALLOW_MULTIPLE on
        // the intent.
        media.pickPhoto(100, 100, true);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The gallery answers with two images; the small one keeps its size.
        Uri wide = Uri.parse("content://gallery/1"), small = Uri.parse("content://gallery/2");
        shadowOf(activity.getContentResolver()).registerInputStream(wide, new ByteArrayInputStream(jpeg(400, 200)));
        shadowOf(activity.getContentResolver()).registerInputStream(small, new ByteArrayInputStream(jpeg(50, 40)));
        // A multiple selection arrives as ClipData items on the result intent, not as its data
        // URI.
        ClipData picked = ClipData.newRawUri("photos", wide);
        picked.addItem(new ClipData.Item(small));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, result);

        assertEquals(2, media.getFiles().length);
        // 400x200 scaled to fit 100x100 gives a factor of 0.25, so 100x50. The files follow the
        // order of the clip items.
        assertEquals("100x50", size(media.getFiles()[0]));
        assertEquals("50x40", size(media.getFiles()[1]));
        assertEquals(Arrays.asList("OnPick: "), received());
    }

    @Test
    public void resultNotOkSendsCancel() {
        media.pickPhoto(100, 100, false);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);

        // After a cancel, getFiles is null rather than an empty array.
        assertNull(media.getFiles());
        assertEquals(Arrays.asList("OnCancel: "), received());
    }
}
