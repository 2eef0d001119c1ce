/*
 * A runnable walkthrough without assertions. It launches UnityPlayerActivity, creates Device,
 * Launcher and Dialog plug-ins with it as Unity's scripts would, and prints what each call returns
 * or starts. It then launches MagicFaceActivity with one camera, feeds it a frame with a bright
 * square, and prints the 2D tracking result. Last, it prints every message
 * UnityPlayer.UnitySendMessage received, which includes the dialog click.
 */
package com.vw.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;

import com.rennoro.magicface.MagicFaceActivity;
import com.vw.plugins.device.Device;
import com.vw.plugins.dialog.Dialog;
import com.vw.plugins.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The start: does Unity's part and no more. Run with `mvn test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        UnityPlayerActivity activity = UnityHost.launch(UnityPlayerActivity.class, null).get();

        // Unity's scripts create plug-ins with the running activity and call them.
        Device device = UnityHost.listen(new Device(activity));
        System.out.println("Device.getPackageName: " + device.getPackageName());
        System.out.println("Device.getConfigurationOrientation: " + device.getConfigurationOrientation());

        Launcher launcher = UnityHost.listen(new Launcher(activity));
        // A flags value of -1 leaves the intent's flags at 0, as LauncherTest checks.
        launcher.launchIntent("https://example.org/", Intent.ACTION_VIEW, new String[0], new String[0], -1);
        System.out.println("Launcher.launchIntent started: " + shadowOf(activity).getNextStartedActivity());

        Dialog dialog = UnityHost.listen(new Dialog(activity));
        dialog.setClickCallback("OnDialogClick");
        dialog.showAlert("Quit?", "Leave the game?", "Yes", "No", true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the click's callback message reaches Unity before the messages
        // are read.
        UnityHost.idle();

        // The device has a camera; the face tracker follows a bright square.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Launching again clears the plug-ins registered above from PluginProxy.
        MagicFaceActivity face = UnityHost.launch(MagicFaceActivity.class, null).get();
        face.rennoroMagicFaceInitializeVideoCapture(0, false);
        byte[] frame = new byte[320 * 240 * 3 / 2];
        // A 40 x 40 square at x 140..179 and y 100..139 of the 320 x 240 Y plane, with luminance
        // 255.
        for (int y = 100; y < 140; y++) {
            Arrays.fill(frame, y * 320 + 140, y * 320 + 180, (byte) 255);
        }
        // The grabber's camera field is read by reflection.
        shadowOf((Camera) ReflectionHelpers.getField(face.mCameraFrameGrabber, "mCamera")).invokePreviewCallback(frame);
        System.out.println("MagicFaceActivity.rennoroMagicFaceTrackNonRigidFaces2D: "
                + Arrays.toString(face.rennoroMagicFaceTrackNonRigidFaces2D(1, 2, 1)));
        face.rennoroMagicFaceReleaseVideoCapture();

        System.out.println("UnitySendMessage received: " + UnityHost.received());
    }
}
