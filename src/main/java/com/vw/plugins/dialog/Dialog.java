/*
 * Builds AlertDialogs for the plugin side and reports user choices through sendMessage to callback
 * names set beforehand with setClickCallback and setMultiChoiceCallback. Button presses and
 * cancels go to the click callback, and list picks go to the multi-choice callback as
 * "index,checked". The listeners read the callback fields when they fire, so changing a name also
 * redirects dialogs that are already open. Every dialog is shown through showDialog.
 */
package com.vw.plugins.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager.LayoutParams;

import com.vw.plugins.Plugin;

public class Dialog extends Plugin {
	
	// Callbacks
	private String clickCallback;
	private String multiChoiceCallback;
	
	// Listeners ---------------------------------------------------------------
	
	private OnClickListener clickListener = new OnClickListener() {
		// One listener serves every button of every dialog; id is the DialogInterface button
		// constant, so positive arrives as "-1", negative as "-2" and neutral as "-3".
		@Override
		public void onClick(DialogInterface dialog, int id) {
			sendMessage(clickCallback, id + "");
		}
	};
	
	/**
	 * Cancelling by back key or outside touch sends "9999" on the click callback, which cannot be
	 * confused with the button ids -1 to -3.
	 */
	private OnCancelListener cancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			sendMessage(clickCallback, "9999");
		}
	};
	
	/**
	 * Used for both plain and single-choice lists; it always appends ",true" so the message has
	 * the same shape as multi-choice messages, e.g. tapping the third item sends "2,true".
	 */
	private OnClickListener singleChoiceListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			sendMessage(multiChoiceCallback, id + ",true");
		}
	};
	
	private OnMultiChoiceClickListener multiChoiceListener = new OnMultiChoiceClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id, boolean checked) {
			// id is the item index and checked is its new state, e.g. unticking the first item
			// sends "0,false"; each toggle is reported as it happens, and the final confirm or
			// cancel arrives separately on the click callback.
			sendMessage(multiChoiceCallback, id + "," + checked);
		}
	};
	
	public Dialog(Activity a) {
		super(a);
	}

	// Callback ----------------------------------------------------------------
	
	public void setClickCallback(String callback) {
		this.clickCallback = callback;
	}
	
	public void setMultiChoiceCallback(String callback) {
		this.multiChoiceCallback = callback;
	}
	
	// Actions -----------------------------------------------------------------
	
	private AlertDialog.Builder getDialog(String title, boolean cancelable) {
		// List dialogs use this builder, which sets no message.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(cancelable);
		// With cancelable false, the back key and outside touches do not cancel, so "9999" is not
		// sent for them.
		builder.setOnCancelListener(cancelListener);
		builder.setTitle(title);
		return builder;
	}
	
	private AlertDialog.Builder getDialog(String title, String message, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(cancelable);
		builder.setOnCancelListener(cancelListener);
		builder.setMessage(message).setTitle(title);
		return builder;
	}
	
	public void showAlert(String title, String message, String positiveText, boolean cancelable) {
		AlertDialog.Builder builder = getDialog(title, message, cancelable);
		builder.setPositiveButton(positiveText, clickListener);
		AlertDialog dialog = builder.create();
		showDialog(dialog);
	}
	
	public void showAlert(String title, String message, String positiveText, String negativeText,
            boolean cancelable) {
		AlertDialog.Builder builder = getDialog(title, message, cancelable);
        builder.setPositiveButton(positiveText, clickListener);
        builder.setNegativeButton(negativeText, clickListener);
        AlertDialog dialog = builder.create();
        showDialog(dialog);
	}
	
	public void showAlert(String title, String message, String positiveText, String neutralText,
            String negativeText, boolean cancelable) {
		AlertDialog.Builder builder = getDialog(title, message, cancelable);
        builder.setPositiveButton(positiveText, clickListener);
        builder.setNeutralButton(neutralText, clickListener);
        builder.setNegativeButton(negativeText, clickListener);
        AlertDialog dialog = builder.create();
		showDialog(dialog);
	}
	
	public void showList(String title, String[] list, boolean cancelable) {
		AlertDialog.Builder builder = getDialog(title, cancelable);
		builder.setItems(list, singleChoiceListener);
		AlertDialog dialog = builder.create();
		showDialog(dialog);
    }
	
	public void showSingleChoiceList(String title, String[] list, int defaultItem,
			String positiveText, String negativeText, boolean cancelable) {
		AlertDialog.Builder builder = getDialog(title, cancelable);
        builder.setSingleChoiceItems(list, defaultItem, singleChoiceListener);
        builder.setPositiveButton(positiveText, clickListener);
        // A non-cancelable single-choice dialog gets no negative button; tapping an item only
        // moves the selection, so the dialog is closed through the positive button.
        if(cancelable)
        	builder.setNegativeButton(negativeText, clickListener);
		AlertDialog dialog = builder.create();
		showDialog(dialog);
    }
	
	public void showMultiChoiceList(String title, String[] list, boolean[] checked,
			String positiveText, String negativeText, boolean cancelable) {
		AlertDialog.Builder builder = getDialog(title, cancelable);
        builder.setMultiChoiceItems(list, checked, multiChoiceListener);
        builder.setPositiveButton(positiveText, clickListener);
        // Same rule as the single-choice list: the negative button is added only when the dialog
        // is cancelable.
        if(cancelable)
        	builder.setNegativeButton(negativeText, clickListener);
		AlertDialog dialog = builder.create();
		showDialog(dialog);
    }
	
	@SuppressLint("NewApi")
	private void showDialog(AlertDialog dialog) {
		// Order matters: the window is made non-focusable before show(), the activity's system UI
		// visibility flags (such as hidden bars) are copied onto the dialog's decor view once it
		// is shown, and only then is focus allowed again so the dialog can take key input.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog.getWindow().setFlags(
					LayoutParams.FLAG_NOT_FOCUSABLE,
					LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.show();
			dialog.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						context.getWindow()
								.getDecorView()
								.getSystemUiVisibility());
			dialog.getWindow().clearFlags(
					LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			dialog.show();
	}
}
