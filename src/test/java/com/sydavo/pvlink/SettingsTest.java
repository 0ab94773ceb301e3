/*
 * Tests for the settings screen, driven through the real activities. The first test shows that a
 * language chosen in the settings is stored under the TinyDB key "Languages", takes effect on the
 * open screen at once, and is applied again by the GeneralSettings launcher when the process
 * restarts in English, which then starts the list just once. The other two tests show that Help,
 * from the list menu or the settings, opens a PDF copied from the assets through a FileProvider
 * content URI. The manual's language follows the app's choice, not the phone's.
 */
package com.sydavo.pvlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;

import com.sydavo.core.SettingsActivity;
import com.sydavo.core.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theChosenLanguageIsStoredAndAppliedOnceAtTheNextStart() {
        DataViewActivity list = TestUtil.register();
        shadowOf(list).clickMenuItem(R.id.menuorder_settings);
        // Opening the settings closes the list, so Back from the settings has to start a new list
        // rather than return to this one.
        assertTrue(list.isFinishing());
        SettingsActivity settings = TestUtil.next(list, SettingsActivity.class);

        ListPreference language = (ListPreference) settings.findPreference("Language");
        // The change listener is called directly instead of through the preference dialog. Android
        // only keeps the new value when the listener returns true.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "de"));
        assertEquals("de", new TinyDB(settings).getString("Languages"));
        // The settings activity that is already open gives German strings right after the change,
        // before any restart.
        assertEquals("Neu", settings.getString(R.string.menu_new));
        // The change also starts a new SettingsActivity, which TestUtil.next requires to be the
        // last activity started.
        SettingsActivity german = TestUtil.next(settings, SettingsActivity.class);
        // Back finishes the settings and starts a new list, which the next line checks.
        german.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(german.isFinishing());
        TestUtil.next(german, DataViewActivity.class);

        // A new process starts in the phone's language; the launcher applies the stored one.
        RuntimeEnvironment.setQualifiers("en");
        // Robolectric records started intents for the whole application, so the intents left from
        // the earlier steps are cleared. Without this, next(start, ...) could pick one of those
        // old intents instead of the one the launcher starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        GeneralSettings start = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        assertTrue(start.isFinishing());
        DataViewActivity german_list = TestUtil.next(start, DataViewActivity.class);
        // The launcher starts exactly one activity: the list, with no second screen after it.
        assertNull(shadowOf(start).getNextStartedActivity());
        // The resources were reset to English above, so German here can only come from the stored
        // choice.
        assertEquals("Neu", german_list.getString(R.string.menu_new));
    }

    @Test
    public void helpOpensTheHelpPdfCopiedFromTheAssetsThroughTheFileProvider() throws Exception {
        DataViewActivity list = TestUtil.register();
        shadowOf(list).clickMenuItem(R.id.menuorder_help);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The URI is made of the provider authority, the "files" path name and the copied file's
        // name.
        assertEquals("content://com.sydavo.pvlink.provider/files/PVLinkHelp-en.pdf", view.getData().toString());
        // Without the read grant, the app that views the PDF could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream asset = list.getAssets().open("PVLinkHelp-en.pdf");
        // The file in the app's files folder must match the asset byte for byte.
        assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(list.getFilesDir(), "PVLinkHelp-en.pdf").toPath()));

        shadowOf(list).clickMenuItem(R.id.menuorder_settings);
        SettingsActivity settings = TestUtil.next(list, SettingsActivity.class);
        Preference help = settings.findPreference("Help");
        // The Help preference in the settings must start a viewer for the same URI as the menu
        // item.
        help.getOnPreferenceClickListener().onPreferenceClick(help);
        assertEquals(view.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void helpOpensTheManualInTheLanguageChosenInTheSettings() {
        // A German phone; English is chosen in the app.
        RuntimeEnvironment.setQualifiers("de");
        // The default Locale is set as well, so the resources and Locale.getDefault both say
        // German.
        Locale.setDefault(Locale.GERMANY);
        DataViewActivity list = TestUtil.register();
        shadowOf(list).clickMenuItem(R.id.menuorder_settings);
        SettingsActivity settings = TestUtil.next(list, SettingsActivity.class);
        ListPreference language = (ListPreference) settings.findPreference("Language");
        language.getOnPreferenceChangeListener().onPreferenceChange(language, "en");
        SettingsActivity english = TestUtil.next(settings, SettingsActivity.class);
        Preference help = english.findPreference("Help");
        help.getOnPreferenceClickListener().onPreferenceClick(help);
        // The English manual is opened even though the phone is set to German.
        assertTrue(shadowOf(english).getNextStartedActivity().getData().toString().endsWith("/PVLinkHelp-en.pdf"));

        english.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DataViewActivity englishList = TestUtil.next(english, DataViewActivity.class);
        shadowOf(englishList).clickMenuItem(R.id.menuorder_help);
        // Back in a new list, the help menu still uses the language chosen in the app.
        assertTrue(shadowOf(englishList).getNextStartedActivity().getData().toString().endsWith("/PVLinkHelp-en.pdf"));
    }
}
