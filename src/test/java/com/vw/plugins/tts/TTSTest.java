/*
 * Tests the TTS plugin against Robolectric's TextToSpeech shadow. setUp captures the engine that
 * the plugin's constructor created, and each test drives initialization by calling the engine's
 * init listener with SUCCESS or ERROR. Calls made before a successful init are expected to report
 * NOT_INITIALIZED through the error callback. Every outcome is checked as "Callback: message"
 * entries in received().
 */
package com.vw.plugins.tts;

import static com.vw.plugins.UnityHost.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import com.vw.plugins.UnityHost;
import com.vw.plugins.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TTSTest {
    /**
     * Gives each test a real directory for synthesized files, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private TTS tts;
    private ShadowTextToSpeech engine;

    @Before
    public void createPlugin() {
        activity = UnityHost.launch(UnityPlayerActivity.class, null).get();
        tts = UnityHost.listen(new TTS(activity));
        tts.setInitCallback("OnInit");
        tts.setErrorCallback("OnError");
        tts.setFileCallback("OnFile");
        // This must run after new TTS(activity), since it returns the most recently constructed
        // engine.
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void speaksOnceInitialized() {
        // Languages are registered with the shadow before init, so that setLocale("it") and
        // getAvailableLocales can find them.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("it"));
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tts.setLocale("it");
        tts.setPitch(1.5f);
        tts.setSpeed(0.8f);
        tts.speak("ciao");

        assertEquals("ciao", engine.getLastSpokenText());
        assertEquals("it", tts.getLocale());
        assertEquals("it", engine.getCurrentLanguage().getLanguage());
        String[] locales = tts.getAvailableLocales();
        // Sorted so the check does not depend on the order in which the plugin lists locales.
        Arrays.sort(locales);
        assertArrayEquals(new String[] {"en", "it"}, locales);
        assertEquals(Arrays.asList("OnInit: "), received());
    }

    @Test
    public void synthesizesToFileNamedById() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Makes the shadow report success for the next synthesis and create the output file.
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        tts.synthesizeToFile("hello", "greeting", folder.getRoot().getPath());

        // The output file is the id plus ".wav" in the given directory, and the same id is echoed
        // in the OnFile message.
        assertEquals(new File(folder.getRoot(), "greeting.wav"), engine.getLastSynthesizeToFile());
        assertTrue(engine.getLastSynthesizeToFile().exists());
        assertEquals(Arrays.asList("OnInit: ", "OnFile: greeting"), received());
    }

    @Test
    public void errorsReachErrorCallback() {
        // Each of these three calls comes before init and yields one NOT_INITIALIZED.
        tts.speak("too early");
        tts.setLocale("en");
        tts.synthesizeToFile("too early", "id", folder.getRoot().getPath());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // No language is registered in this test, yet two NOT_SUPPORTED_LANGUAGE entries are
        // expected after OnInit, while only this one setLocale follows it.
        tts.setLocale("xx");
        // A failed init is reported as INITIALIZATION_ERROR.
        engine.getOnInitListener().onInit(TextToSpeech.ERROR);

        assertEquals(Arrays.asList("OnError: NOT_INITIALIZED", "OnError: NOT_INITIALIZED", "OnError: NOT_INITIALIZED",
                "OnInit: ", "OnError: NOT_SUPPORTED_LANGUAGE", "OnError: NOT_SUPPORTED_LANGUAGE",
                "OnError: INITIALIZATION_ERROR"), received());
    }

    @Test
    public void installDataOpensInstaller() {
        // Expected to start an activity with ACTION_INSTALL_TTS_DATA, so that the user can install
        // voice data.
        tts.installData();

        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
