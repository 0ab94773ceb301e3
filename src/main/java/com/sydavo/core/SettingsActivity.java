/*
 * Preference screen that loads its items from the settings XML and wires up two of them. Changing
 * the language applies the chosen locale to the app resources, stores it in TinyDB under
 * "Languages" and reopens this screen. Clicking help copies a PDF that matches the locale from
 * assets into private storage and hands it to a PDF viewer through a FileProvider URI. The back
 * key returns to the data view.
 */
package com.sydavo.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sydavo.pvlink.DataViewActivity;
import com.sydavo.pvlink.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class SettingsActivity extends PreferenceActivity {

    private Locale myLocale;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findPreference calls, because they can only return preferences
        // that this resource defines.
        addPreferencesFromResource(R.xml.settings);

        final Preference itemlanguage = this.findPreference("Language");
        // Only "en" and "de" change the locale and the stored value. Any other value is ignored
        // here, but returning true still lets the preference save it.
        itemlanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                TinyDB tinydb = new TinyDB(getApplicationContext());
                if (newValue.equals("en")) {
                    setLocale("en");
                    tinydb.putString("Languages","en");
                } else if (newValue.equals("de")) {
                    setLocale("de");
                    tinydb.putString("Languages","de");
                }
                return true;
            }

        });

        final Preference itemhelp = this.findPreference("Help");
        itemhelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AssetManager assetManager = getAssets();
                String filename="";
                String filename2="";

                // Any app language other than English gets the German help file.
                if (getResources().getConfiguration().locale.getLanguage().equals("en")) {
                    filename="-en";
                } else {
                    filename="-de";
                }

                // With an English locale the name is PVLinkHelp-en.pdf in the app's files
                // directory; the asset read below uses the same name.
                File file2 = new File(SettingsActivity.this.getFilesDir(), "PVLinkHelp" + filename + ".pdf");
                InputStream in = null;
                OutputStream out = null;
                try {
                    filename2 = "PVLinkHelp"+filename+".pdf";
                    in = assetManager.open(filename2);
                    // MODE_PRIVATE overwrites any earlier copy, so each click writes the asset
                    // afresh before the viewer starts.
                    out = openFileOutput(file2.getName(), Context.MODE_PRIVATE);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW);
                    // Gives the viewer app read access to the content URI, because the file itself
                    // sits in private storage.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Points at the file just written. The authority, the package name plus
                    // ".provider", must match a provider declared for the app, or getUriForFile
                    // throws and the generic catch below logs it.
                    File mFile = new File(getFilesDir()+"/PVLinkHelp"+filename+".pdf");
                    intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", mFile), "application/pdf");

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),
                            "Please install PDF Reader", Toast.LENGTH_SHORT).show();
                    Log.e("tag",e.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
                // Returns false on every path, so the click is never reported as consumed.
                return false;
            }
        });


    }

    /**
     * Copies until read returns -1 and writes only the bytes read, so a short last chunk carries
     * no stale buffer data. It neither flushes nor closes the streams; the caller does that.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Replaces the locale in the resource configuration, which changes later string lookups
     * through these resources. It then starts a fresh SettingsActivity so the titles load in the
     * new language.
     */
    public void setLocale(String lang) {
        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back opens the data view and finishes this screen, and the event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(getApplicationContext(), DataViewActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
