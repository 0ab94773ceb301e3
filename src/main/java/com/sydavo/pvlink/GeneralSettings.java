/*
 * Applies the stored language and then either forwards straight to DataViewActivity, when
 * registration was completed earlier, or keeps this registration screen open. On devices without
 * NFC it warns in a dialog that only viewing is possible. onRegisterButtonPressed is the other
 * half of the flow: it adds sample results to an empty database, stores the username and flags in
 * the default SharedPreferences, and opens the data view. The SETTINGS_SETUP flag it writes is
 * what onCreate reads on every later start.
 */
package com.sydavo.pvlink;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.multidex.MultiDex;

import com.sydavo.core.CoreSettings;
import com.sydavo.core.TinyDB;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.dummyResults.badCurve;
import com.sydavo.pvlink.dummyResults.goodCurve;
import com.sydavo.pvlink.model.Results;

import java.util.ArrayList;
import java.util.Locale;

public class GeneralSettings extends CoreSettings {
	

	/**
	 * Last locale applied by setLocale; no other method shown here reads it.
	 */
	Locale myLocale;

	/**
	 * Default SharedPreferences and a single editor, both created in onCreate; every write goes
	 * through m_editor and is committed synchronously with commit().
	 */
	SharedPreferences m_settings = null;
	private SharedPreferences.Editor m_editor = null;

	public static final String SETTINGS_WARNING = "SETTINGS_WARNING";
	
	private static final String SETTINGS_USERNAME = "SETTINGS_USERNAME";
	private static final String SETTINGS_SETUP	= "SETTINGS_SETUP";
	public static final String SETTINGS_HELPER = "SETTINGS_HELPER";
	private static final String SETTINGS_LANGUAGE = "SETTINGS_LANGUAGE";
	/**
	 * The helper flags are powers of two, so they can be combined in the int stored under
	 * SETTINGS_HELPER; registration resets that int to 0.
	 */
	public static final int HELPER_LISTVIEW = 1;
	public static final int HELPER_ADDVIEW = 2;
	public static final int HELPER_DATAVIEW = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// MultiDex is installed before super.onCreate so classes outside the primary dex can be
		// loaded during the rest of creation.
		MultiDex.install(getApplicationContext());
		
		super.onCreate(savedInstanceState);
		m_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		m_editor = m_settings.edit();
		
		//set the Language thru tinydb
		TinyDB tinydb = new TinyDB(getApplicationContext());
		String lang = tinydb.getString("Languages");
		
		
		// Only "en" and "de" change the locale; any other stored value leaves the current
		// configuration in place.
		if(lang.equals("en")) {
			setLocale("en");
		} else if(lang.equals("de")) {
			
			setLocale("de");
		}
		
		// With setup done, the warning flag is reset and the data view replaces this activity;
		// finish() keeps Back from returning to registration.
		if((m_settings!=null) && m_settings.getBoolean(SETTINGS_SETUP, false))  {
			m_editor.putBoolean(SETTINGS_WARNING,false);
 			m_editor.commit();

			startActivity(new Intent(GeneralSettings.this, DataViewActivity.class));
			finish();
		} else {
			//check for nfc
			NfcAdapter mAdapter  = NfcAdapter.getDefaultAdapter(this);
			// A null adapter means the device has no NFC; the OK listener is empty, so pressing it
			// only closes this non-cancelable dialog and the screen stays usable.
			if(mAdapter == null)  {
				AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSettings.this);
				builder.setTitle(getResources().getString(R.string.string_nfc_not_supported2));
				builder.setMessage(getResources().getString(R.string.string_viewing_only));
				builder.setCancelable(false);
				builder.setPositiveButton(getResources().getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			}
		}
		
	}
	/**
	 * Updates the resource configuration, so the screens started after it load in the new locale.
	 */
	public void setLocale(String lang) {

		myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}
	public void onRegisterButtonPressed(View view) {
		//check if it's the first launch

		ResultsDataSource datasource = new ResultsDataSource(this);
		datasource.open();

		ArrayList<Results> results = null;
		String orderQuery = "stringID ASC";

		// The whole list is read only to test whether it is empty, so the sample curves are added
		// once, on a database with no results, and are not duplicated by a later registration.
		results = new ArrayList<>(datasource.findAll(orderQuery));
		datasource.close();

		if(results.size()<1) {
			//first launch so adding the two dummy results

			new goodCurve(getApplicationContext());
			new badCurve(getApplicationContext());

		}
		//collect username from the edittext
		EditText usernameEditText = (EditText)findViewById(R.id.usernameEditText);
		m_editor.putString(SETTINGS_USERNAME, usernameEditText.getText().toString());
		// SETTINGS_SETUP set to true makes the next onCreate go straight to DataViewActivity.
		m_editor.putBoolean(SETTINGS_SETUP, true);
		m_editor.putInt(SETTINGS_HELPER, 0);
		m_editor.putBoolean(SETTINGS_WARNING, false);
		// This int under SETTINGS_LANGUAGE is stored apart from the TinyDB "Languages" string that
		// onCreate actually uses to pick the locale.
		m_editor.putInt(SETTINGS_LANGUAGE,1);
		m_editor.commit();
		//hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null) imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		//open dataviewactivity
		startActivity(new Intent(GeneralSettings.this, DataViewActivity.class));
		// Finishing removes registration from the back stack, the same as the skip path in
		// onCreate.
		finish();
	}


}
