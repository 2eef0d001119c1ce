package com.vw.plugins.tts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.speech.tts.TextToSpeech;

import com.vw.plugins.Plugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * A TTS plugin.
 */
public class TTS extends Plugin implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	
	private enum Error {
		INITIALIZATION_ERROR,
		NOT_INITIALIZED,
		NOT_SUPPORTED_LANGUAGE
	}
	
	private Locale locale = new Locale("en");
	private boolean initialized = false;
	private TextToSpeech tts;
	private String initCallback;
	private String errorCallback;
	private String synthesisToFileCallback;
	
	/**
	 * Creates and initializes the plugin instance. 
	 * 
	 * @param context An Activity instance.
	 */
	public TTS(Activity context) {
		super(context);
		tts = new TextToSpeech(context, this);
	}
	
	/**
	 * Sets the initialization callback function name.
	 * 
	 * @param callbackName Callback function name to invoke when plugin is initialized.
	 */
	public void setInitCallback(String callbackName) {
		initCallback = callbackName;
	}
	
	/**
	 * Sets the error callback function name.
	 * 
	 * @param callbackName Callback function name to invoke when an error happens.
	 */
	public void setErrorCallback(String callbackName) {
		errorCallback = callbackName;
	}
	
	/**
	 * Sets the file synthesized callback function name.
	 * 
	 * @param callbackName Callback function name to invoke when an utterance is completed.
	 */
	public void setFileCallback(String callbackName) {
		synthesisToFileCallback = callbackName;
	}
	
	private boolean isLanguageSupported(String locale) {
		Locale loc = new Locale(locale);
		return isLanguageSupported(loc);
	}
	
	private boolean isLanguageSupported(Locale locale) {
		int result = tts.isLanguageAvailable(locale);
		return result != TextToSpeech.LANG_NOT_SUPPORTED && result != TextToSpeech.LANG_MISSING_DATA;
	}
	
	/**
	 * Gets a list of locale codes supported by TTS plugin.
	 * 
	 * @return List of supported locale codes i.e. "en", "it", etc...
	 */
	public String[] getAvailableLocales() {
		Locale[] availableLocales = Locale.getAvailableLocales();
	    String[] result  = new String[availableLocales.length];
	    int index = 0;
	    for(Locale locale : availableLocales) {
	    	boolean found = false;
	    	for(String item : result) {
	    		if(item != null && item.equalsIgnoreCase(locale.getLanguage())) {
	    			found = true;
	    			break;
	    		}
	    	}
	    	if(isLanguageSupported(locale) && !locale.getLanguage().trim().isEmpty() && !found) {
	    		result[index] = locale.getLanguage();
	    		index++;
	    	}
	    }
	    return Arrays.copyOf(result, index);
	}
	
	/**
	 * Gets current selected locale.
	 * 
	 * @return Current selected locale.
	 */
	public String getLocale() {
		return locale.getLanguage();
	}
	
	/**
	 * Sets current selected locale.
	 */
	public void setLocale(String locale) {
		if(initialized) {
			if(isLanguageSupported(locale)) {
				stop();
				this.locale = new Locale(locale);
				Locale.setDefault(this.locale);
				Configuration config = new Configuration();
		        config.locale = this.locale;
		        context.getBaseContext().getResources().updateConfiguration(config, context.getBaseContext().getResources().getDisplayMetrics());
		        tts.setLanguage(this.locale);
			} else {
				sendMessage(errorCallback, Error.NOT_SUPPORTED_LANGUAGE.toString());
			}
		} else {
			sendMessage(errorCallback, Error.NOT_INITIALIZED.toString());
		}
	}
	
	/**
	 * Checks if engine is reading a text out loud.
	 * 
	 * @return {@code true} if engine is reading text out loud, {@code false} otherwise.
	 */
	public boolean isSpeaking() {
		return tts != null && tts.isSpeaking();
	}
	
	/**
	 * Speaks a particular text.
	 * 
	 * @param text Plain text to read out loud.
	 */
	public void speak(String text) {
		if(initialized) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} else {
			sendMessage(errorCallback, Error.NOT_INITIALIZED.toString());
		}
	}
	
	/**
	 * Stops speech synthesis.
	 */
	public void stop() {
		if(tts != null) {
			if(tts.isSpeaking()) {
				tts.stop();
			}
		}
	}
	
	/**
	 * Starts by launching data installer activity to get language resources.
	 */
	public void installData() {
		Intent installIntent = new Intent();
		installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		context.startActivity(installIntent);
	}
	
	/**
	 * Sets intonation.
	 * 
	 * @param pitch Pitch value.
	 */
	public void setPitch(float pitch) {
		if(initialized) {
			tts.setPitch(pitch);
		} else {
			sendMessage(errorCallback, Error.NOT_INITIALIZED.toString());
		}
	}
	
	/**
	 * Sets speed.
	 * 
	 * @param speed Speech rate value.
	 */
	public void setSpeed(float speed) {
		if(initialized) {
			tts.setSpeechRate(speed);
		} else {
			sendMessage(errorCallback, Error.NOT_INITIALIZED.toString());
		}
	}
	
	/**
	 * Converts a particular text to speech and saves it as a file on storage.
	 * 
	 * @param text Plain text to synthesize a file from.
	 * @param id Unique identifier for this resource, risk of overriding if same id is used.
	 * @param path Directory where the file should be saved.
	 */
	public void synthesizeToFile(String text, String id, String path) {
		if(initialized) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
			if(path.charAt(path.length()-1) != '/') {
				path += "/";
			}
			path += id +".wav";
			tts.synthesizeToFile(text, params, path);
		} else {
			sendMessage(errorCallback, Error.NOT_INITIALIZED.toString());
		}
	}
	
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setOnUtteranceCompletedListener(this);
			initialized = true;
			sendMessage(initCallback, "");
			setLocale(locale.getLanguage());
		} else {
			sendMessage(errorCallback, Error.INITIALIZATION_ERROR.toString());
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		sendMessage(synthesisToFileCallback, utteranceId);
	}
}
