/*
 * Robolectric tests of the Launcher plug-in and IntentCreator against a shadow package manager.
 * Tests install a notes package or a store activity, call Launcher, and read back the intents the
 * activity started, oldest first, since each started() call takes the next one. Other tests check
 * how IntentCreator builds extras, data, type and flags from parallel key and value arrays, and
 * which intent data the launcher reads after launch, after a new intent and after a pause.
 */
package com.vw.plugins.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.vw.plugins.UnityHost;
import com.vw.plugins.UnityPlayerActivity;
import com.vw.plugins.intent.IntentCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Empty keys and values, for intents without extras.
     */
    private static final String[] NONE = {};

    private ActivityController<UnityPlayerActivity> controller;
    private Launcher launcher;

    /**
     * Keeps the controller so that started() and installNotes() use the same activity.
     */
    private Launcher launch(Intent intent) {
        controller = UnityHost.launch(UnityPlayerActivity.class, intent);
        return launcher = new Launcher(controller.get());
    }

    private Intent started() {
        // Each call removes the intent it returns, so successive calls read the started intents in
        // order.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** Installs a package with a launcher activity and one that receives shared text. */
    private void installNotes() {
        ShadowPackageManager pm = shadowOf(controller.get().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The label that getAppName returns.
        info.applicationInfo.nonLocalizedLabel = "Notes";
        pm.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "org.example.notes.Main");
        ComponentName share = new ComponentName(info.packageName, "org.example.notes.Share");
        pm.addActivityIfNotPresent(main);
        pm.addActivityIfNotPresent(share);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Gives Main the MAIN and LAUNCHER filter; launch() below starts Main.
        pm.addIntentFilterForActivity(main, launcherFilter);
        IntentFilter shareFilter = new IntentFilter(Intent.ACTION_SEND);
        shareFilter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception, which is turned into a test failure.
            shareFilter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(share, shareFilter);
    }

    @Test
    public void installedApps() {
        launch(null);
        installNotes();

        assertTrue(launcher.hasAppInstalled("org.example.notes"));
        assertFalse(launcher.hasAppInstalled("org.example.absent"));
        assertEquals("Notes", launcher.getAppName("org.example.notes"));
        // An unknown package has no name, so the result is null.
        assertNull(launcher.getAppName("org.example.absent"));
        // Only the Share activity takes SEND with text/plain, and its package is returned once.
        assertArrayEquals(new String[] {"org.example.notes"},
                launcher.queryIntentActivities(Intent.ACTION_SEND, "text/plain", NONE, NONE, 0));
        // Launching starts the launcher activity, Main.
        assertTrue(launcher.launch("org.example.notes"));
        assertEquals("org.example.notes.Main", started().getComponent().getClassName());
        // An absent package gives false.
        assertFalse(launcher.launch("org.example.absent"));
    }

    @Test
    public void storePages() {
        launch(null);

        // Robolectric starts any intent unless it checks for an activity that takes it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no store activity, the market intent finds no taker, so install returns false.
        assertFalse(launcher.install("org.example.notes"));
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details");
        shadowOf(controller.get().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // A store activity that takes VIEW with the market scheme lets install succeed.
        shadowOf(controller.get().getPackageManager()).addIntentFilterForActivity(store, market);
        assertTrue(launcher.install("org.example.notes"));
        // Read before search, because search starts the next intent.
        Intent details = started();
        launcher.search("notes");

        assertEquals(Intent.ACTION_VIEW, details.getAction());
        // The package name goes after details?id=.
        assertEquals("market://details?id=org.example.notes", details.getDataString());
        // The query goes after search?q=.
        assertEquals("market://search?q=notes", started().getDataString());
    }

    @Test
    public void launchIntentForms() {
        launch(null);

        // The action, extras and flags form: extra k gets the value v.
        assertTrue(launcher.launchIntent("org.example.OPEN", new String[] {"k"}, new String[] {"v"}, 0));
        assertEquals("v", started().getStringExtra("k"));
        // The URI, action, extras and flags form: the URI becomes the intent's data.
        assertTrue(launcher.launchIntent("geo:1,2", Intent.ACTION_VIEW, NONE, NONE, Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent view = started();
        assertEquals("geo:1,2", view.getDataString());
        // The given flags are set exactly.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags());
        // An empty URI string sets only the type and leaves no data.
        assertTrue(launcher.launchIntent("", Intent.ACTION_SEND, "text/plain", NONE, NONE, -1));
        Intent send = started();
        assertEquals("text/plain", send.getType());
        assertNull(send.getData());
        // A URI with a type sets both.
        assertTrue(launcher.launchIntent("content://com.example.files/levels/7.png", Intent.ACTION_VIEW, "image/png",
                NONE, NONE, -1));
        Intent image = started();
        assertEquals("image/png", image.getType());
        assertEquals("content://com.example.files/levels/7.png", image.getDataString());
        // Wraps the SEND intent, with its text extra, in a chooser.
        assertTrue(launcher.launchChooser("Share", Intent.ACTION_SEND, "text/plain",
                new String[] {Intent.EXTRA_TEXT}, new String[] {"hello"}, 0));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The inner intent is the chooser's EXTRA_INTENT.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void intentCreatorExtrasAndFlags() {
        // There are five keys but four values, so the unpaired last key is skipped.
        Intent intent = IntentCreator.create("ACTION",
                new String[] {Intent.EXTRA_ALLOW_MULTIPLE, Intent.EXTRA_STREAM, "output", "name", "unpaired"},
                new String[] {"TRUE", "/tmp/a.jpg", "/tmp/b.jpg", "value"}, -1);

        // EXTRA_ALLOW_MULTIPLE reads TRUE as a boolean true.
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The EXTRA_STREAM and output values become file URIs built from their paths.
        assertEquals(Uri.fromFile(new File("/tmp/a.jpg")), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.fromFile(new File("/tmp/b.jpg")), intent.getParcelableExtra("output"));
        assertEquals("value", intent.getStringExtra("name"));
        assertFalse(intent.hasExtra("unpaired"));
        // Flags of -1 leave the flags at 0.
        assertEquals(0, intent.getFlags());
        Uri level = Uri.parse("content://com.example.files/levels/7.png");
        // The Uri form sets both the data and the type.
        Intent view = IntentCreator.create(level, Intent.ACTION_VIEW, "image/png", NONE, NONE, -1);
        assertEquals(level, view.getData());
        assertEquals("image/png", view.getType());
        // yes is not read as true, so the extra is false.
        assertFalse(IntentCreator.create("ACTION", new String[] {Intent.EXTRA_ALLOW_MULTIPLE},
                new String[] {"yes"}, 0).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
    }

    @Test
    public void intentData() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://start")));
        // getIntentData reads the launch intent's data; with no new intent yet, getNewIntentData
        // gives an empty string.
        assertEquals("game://start", launcher.getIntentData());
        assertEquals("", launcher.getNewIntentData());

        // The activity keeps a new intent as its own, so both read it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/2")));
        assertEquals("game://level/2", launcher.getIntentData());
        assertEquals("game://level/2", launcher.getNewIntentData());
    }

    @Test
    public void newIntentDataIsClearedOnPause() {
        launch(null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/2")));
        // Pausing clears the new intent's data back to an empty string.
        controller.pause();

        assertEquals("", launcher.getNewIntentData());
    }
}
