/*
 * Shows stored test results as a list from ResultsDataSource, filtered by a view mode (my results,
 * all, pass, fail) and sorted by string ID or site, and lets the user add, export, import, clear,
 * bookmark and delete them. The static resultView and orderView outlive each instance, so onCreate
 * and onCreateOptionsMenu rebuild orderQuery and the menu ticks from them. Every reload goes
 * through refreshDisplay, which picks the query from resultView and installs a new list adapter.
 * The data source is opened in onCreate and onResume and closed in onPause, so callbacks that may
 * run in between reopen it before querying. On first launch a helper dialog appears and its close
 * button starts featureCheck's chain of location and NFC prompts, while later launches start that
 * chain at once.
 */
package com.sydavo.pvlink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.sydavo.core.SettingsActivity;
import com.sydavo.core.SummaryReport;
import com.sydavo.core.TinyDB;
import com.sydavo.pvlink.db.ModuleDatabase;
import com.sydavo.pvlink.db.ModuleDatabaseDBOpenHelper;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.file.ResultsExporter;
import com.sydavo.pvlink.file.ResultsImporter;
import com.sydavo.pvlink.model.ModuleParameters;
import com.sydavo.pvlink.model.Results;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataViewActivity extends ListActivity {
	/**
	 * View modes stored in resultView; refreshDisplay maps each to a data source query, and a
	 * value outside 1 to 4 leaves results unchanged.
	 */
	private static final int MY_RESULTS = 1;
    private static final int ALL_RESULTS =2;
    private static final int FAIL_RESULTS =3;
    private static final int PASS_RESULTS =4;
    /**
     * Bit flags OR-ed into m_featureChecked, so featureCheck asks about each feature at most once
     * per activity instance.
     */
    private static final int FEATURE_GPS =1;
    private static final int FEATURE_NFC =2;

    /**
     * IDs for the entries added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int MENU_ADD_ID=1003;
    private static final int MENU_DELETE_ID=1002;
    private static final int MENU_REMOVE_ID=1004;

    /**
     * Where-clauses for findFiltered: a FillFactor of 60 lands in the pass view and 59.9 in the
     * fail view.
     */
    private final String passResultQuery = "FillFactor >= 60";
    private final String failResultQuery = "FillFactor < 60";
    /**
     * Sort clause used by every query; rebuilt from orderView in onCreate and onCreateOptionsMenu
     * and set directly by the order menu items.
     */
    private String orderQuery = "stringID ASC";

    /**
     * Module descriptions filled by getModuleInfo and saved to TinyDB under "nameAutoComplete".
     */
    ArrayList<String> NameAutoComplete;
    ArrayList<ModuleParameters> AllModules;
    private SharedPreferences m_settings = null;
    private Resources m_resources = null;

    public static final String LOGTAG = "PVAPP";
    /**
     * Static, so a later instance of this activity starts with the filter chosen in an earlier
     * one.
     */
    private static int resultView = ALL_RESULTS;
    TinyDB tinydb;

    final String orderQueryModule = "Description ASC";
    private static final int ORDER_STRINGID = 1;
    private static final int ORDER_SITE = 2;
    /**
     * Static like resultView, so the chosen sort also carries over to later instances.
     */
    private static int orderView = ORDER_STRINGID;
    private ListView listView;
    private ResultsDataSource datasource;
    /**
     * Rows currently shown, in adapter order, so a list position indexes straight into it.
     */
    private List<Results> results;
    /**
     * Set in onCreateContextMenu for the long-pressed row and read when a context item is chosen.
     */
    private int contextMenuPos;
    private Menu m_menu;

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult.
     */
    private static final int RESULT_DETAIL_ACTIVITY   = 1001;
    private static final int ADD_RESULT_ACTIVITY      = 1002;
    private static final int FILE_EXPORT_COMPLETE     = 1003;
    private static final int FILE_CHOOSER             = 6384;

    /**
     * Bits of FEATURE_GPS and FEATURE_NFC already asked about; starts at zero for each new
     * instance.
     */
    private int m_featureChecked = 0;

    private Context m_Context = null;

    /**
     * Web address opened in a browser on the first-run path only.
     */
    private static final String AMAZON_STORE =  "http://signup.example";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_view);
        m_Context = this;

        // Opened before refreshDisplay queries it below; onPause closes it and onResume reopens
        // it.
        datasource = new ResultsDataSource(this);
        datasource.open();

        listView = (ListView)findViewById(android.R.id.list);
        // Long-presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        m_resources = getResources();

        // Rebuild the sort clause from the static orderView, which an earlier instance may have
        // changed.
        switch (orderView) {
            case ORDER_STRINGID:
                orderQuery = "stringID ASC";
                break;
            case ORDER_SITE:
                orderQuery = "site ASC";
                break;
            default:
                break;
        }

        refreshDisplay();
        Log.i(LOGTAG, "On Create");

        m_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // SETTINGS_HELPER is used as a bit set; bit 1 marks the helper as shown, so this branch
        // runs once until the preference is cleared.
        int isHelper = m_settings.getInt("SETTINGS_HELPER", 0);
        if (isHelper == 0) {
            LayoutInflater inflator = getLayoutInflater();

            View v = inflator.inflate(R.layout.helper_listview, null);
            // The translucent theme lets the helper layout lie over the list.
            AlertDialog.Builder alertHelper = new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Translucent);

            alertHelper.setView(v);
            SharedPreferences.Editor editor = m_settings.edit();
            // Re-read and OR in bit 1 so any other bits in the stored value are kept.
            isHelper = m_settings.getInt("SETTINGS_HELPER", 0);
            isHelper |= 1;
            editor.putInt("SETTINGS_HELPER", isHelper);
            editor.apply();

            // Hide the new button on devices without NFC
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if(nfcAdapter == null) {
                RelativeLayout newBtn = (RelativeLayout) v.findViewById(R.id.newbutton_Layout);
                if(newBtn != null) newBtn.setVisibility(View.GONE);
            }

            alertHelper.setTitle(m_Context.getString(R.string.string_helper));
            // Not cancelable, so featureCheck starts only when the close button is pressed.
            alertHelper.setCancelable(false);
            alertHelper.setPositiveButton(m_Context.getString(R.string.string_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    featureCheck();
                }
            });

            AlertDialog alert = alertHelper.create();
            alert.show();

            // Runs while the dialog is showing; the module list is loaded only on this first-run
            // path.
            getModuleInfo();

            Uri webAddress = Uri.parse(AMAZON_STORE);

            Intent gotoAmazon = new Intent(Intent.ACTION_VIEW, webAddress);
            // The browser opens right after the helper dialog is shown.
            startActivity(gotoAmazon);

        } else {
            // Later launches go straight to the location and NFC prompts.
            featureCheck();
        }
    }

    /**
     * Reads every module sorted by description from the module database, closes the helper, then
     * stores the descriptions in TinyDB; with zero or one module an empty list is stored.
     */
    private void getModuleInfo() {
        tinydb = new TinyDB(getApplicationContext());
        ModuleDatabaseDBOpenHelper dbhelper = new ModuleDatabaseDBOpenHelper(getApplicationContext());
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        // The list is read while the database is still open, before close below.
        AllModules = ModuleDatabase.findAllModules(orderQueryModule, db);

        dbhelper.close();
        // Collect module descriptions for name auto-completion, skipping the first entry
        NameAutoComplete = new ArrayList<>();
        for (int i = 1; i < AllModules.size(); i++) {
            String name = AllModules.get(i).description.get();
            NameAutoComplete.add(name);
        }

        tinydb.putListString("nameAutoComplete", NameAutoComplete);
    }

    /**
     * Shows at most one prompt per call; each button sets its feature bit and calls featureCheck
     * again, so the location prompt leads into the NFC prompt. Example with both off on a first
     * launch: the location prompt shows, No sets bit 1, the rerun skips location and shows the NFC
     * prompt, No sets bit 2, and the next rerun shows nothing.
     */
    private void featureCheck() {
        // Check for the location information and NFC features
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Location prompt only when both GPS and network providers are off, this instance has not
        // asked yet, and SETTINGS_WARNING was never set, so it appears once until preferences are
        // cleared.
        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !((m_featureChecked & FEATURE_GPS) != 0) &&
                !m_settings.getBoolean("SETTINGS_WARNING", false)) {
            AlertDialog.Builder alertLocation = new AlertDialog.Builder(this);
            alertLocation.setTitle(getApplicationContext().getString(R.string.nfc_gps_locator_off));
            alertLocation.setMessage(getApplicationContext().getString(R.string.nfc_turn_on));
            alertLocation.setCancelable(false);
            alertLocation.setPositiveButton(getApplicationContext().getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    DataViewActivity.this.startActivity(intent);
                    // The flag makes the rerun below skip this prompt and move on to NFC.
                    m_featureChecked |= FEATURE_GPS;
                    featureCheck();
                }
            });

            alertLocation.setNegativeButton(getApplicationContext().getString(R.string.string_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    m_featureChecked |= FEATURE_GPS;
                    featureCheck();
                }
            });

            AlertDialog alert = alertLocation.create();
            alert.show();
            // Recorded as soon as the prompt is shown, whatever the user answers.
            SharedPreferences.Editor editor = m_settings.edit();
            editor.putBoolean("SETTINGS_WARNING", true);
            editor.apply();

        } else if (nfcAdapter != null && !nfcAdapter.isEnabled() && !((m_featureChecked & FEATURE_NFC) != 0)) {
            AlertDialog.Builder alertNFC = new AlertDialog.Builder(this);
            alertNFC.setTitle(m_Context.getString(R.string.nfc_nfc_is_off));
            alertNFC.setMessage(m_Context.getString(R.string.nfc_turn_on));
            alertNFC.setCancelable(false);
            alertNFC.setPositiveButton(m_Context.getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                    m_featureChecked |= FEATURE_NFC;
                    featureCheck();
                }
            });

            alertNFC.setNegativeButton(getApplicationContext().getString(R.string.string_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    m_featureChecked |= FEATURE_NFC;
                    featureCheck();
                }
            });

            AlertDialog alert = alertNFC.create();
            alert.show();
        }

    }


	/**
	 * For Back, super.onKeyDown is not called, so the activity's own back handling does not run
	 * and only the dialog decides what happens.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK)
		{
				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
				
				Resources resources = getResources();
				
				alert.setTitle(resources.getString(R.string.exit_app));
				alert.setMessage(resources.getString(R.string.are_you_sure));
				alert.setCancelable(false);
				alert.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {	
				// Yes finishes the activity, then kills the process and exits, so nothing after
				// these calls runs.
				finish();
				moveTaskToBack(true);
               android.os.Process.killProcess(android.os.Process.myPid());
               System.exit(0);
			    }});
				alert.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}});
				
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				
				// Every other key falls through to the superclass below.
				return false;
		}
	
		return super.onKeyDown(keycode, event);
	}

	
	/**
	 * Ticks the current filter and sort from the static fields; the highlighted filter icon is
	 * used for every view but all.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.data_view_menu, menu);
		m_menu = menu;
        switch(resultView)
        {
            case MY_RESULTS:
                m_menu.findItem(R.id.menufilter_bookmarks).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
                m_menu.findItem(R.id.menu_filter).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_filter_on));
                break;
            case PASS_RESULTS:
                m_menu.findItem(R.id.menufilter_pass).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
                m_menu.findItem(R.id.menu_filter).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_filter_on));
                break;

            case FAIL_RESULTS:
                m_menu.findItem(R.id.menufilter_fail).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
                m_menu.findItem(R.id.menu_filter).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_filter_on));
                break;

            case ALL_RESULTS:
                m_menu.findItem(R.id.menufilter_all).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
                m_menu.findItem(R.id.menu_filter).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_filter));
                break;

        }
        // Also resets orderQuery so it matches orderView.
        switch(orderView)
        {
            case ORDER_SITE:
                orderQuery = "site ASC";
                m_menu.findItem(R.id.menuorder_sitename).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));

                break;

            case ORDER_STRINGID:
                orderQuery = "stringId ASC";
                m_menu.findItem(R.id.menuorder_assetid).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
                break;

        }

        // Devices without NFC get no New item, matching the helper button hidden in onCreate.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(nfcAdapter == null) {
            MenuItem newView = m_menu.findItem(R.id.menu_new);
            if(newView != null) newView.setVisible(false);
        }

        return true;
	}
	
	
	
	/**
	 * Works in two passes: the first clears the ticks of the group the item belongs to, the second
	 * applies the choice, reloads through refreshDisplay and ticks the new entry. Example:
	 * choosing Pass while on All clears all four filter ticks and resets the filter icon, then
	 * sets PASS_RESULTS, reloads rows with FillFactor >= 60 and ticks Pass with the highlighted
	 * filter icon.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) {
        case R.id.menufilter_bookmarks:
		case R.id.menufilter_all:
		case R.id.menufilter_pass:
		case R.id.menufilter_fail:
			m_menu.findItem(R.id.menufilter_bookmarks).setIcon(null);
			m_menu.findItem(R.id.menufilter_all).setIcon(null);
			m_menu.findItem(R.id.menufilter_fail).setIcon(null);
			m_menu.findItem(R.id.menufilter_pass).setIcon(null);
			// Reset here; each filter case except All sets the highlighted icon again below.
			m_menu.findItem(R.id.menu_filter).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_filter));
			break;

		case R.id.menuorder_assetid:
		case R.id.menuorder_sitename:
			m_menu.findItem(R.id.menuorder_assetid).setIcon(null);
			m_menu.findItem(R.id.menuorder_sitename).setIcon(null);
			break;

			default:
				break;
	    }
	    
	    
	    switch (item.getItemId()) {
        case R.id.menufilter_bookmarks:
            resultView = MY_RESULTS;
    		refreshDisplay();
            m_menu.findItem(R.id.menufilter_bookmarks).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
            m_menu.findItem(R.id.menu_filter).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_filter_on));
            break;

		case R.id.menufilter_all:		
			results= datasource.findAll(orderQuery);
            resultView = ALL_RESULTS;
			refreshDisplay();
			m_menu.findItem(R.id.menufilter_all).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
			break;

            
		case R.id.menufilter_pass:
			resultView = PASS_RESULTS;
			refreshDisplay();
			m_menu.findItem(R.id.menufilter_pass).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
            m_menu.findItem(R.id.menu_filter).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_filter_on));
			break;

		case R.id.menufilter_fail:
			resultView = FAIL_RESULTS;
			refreshDisplay();
			m_menu.findItem(R.id.menufilter_fail).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
            m_menu.findItem(R.id.menu_filter).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_filter_on));
			break;

		case R.id.menuorder_assetid:
			// Sort changes keep the current filter, since refreshDisplay reads resultView.
			orderQuery = "stringID ASC";
			orderView = ORDER_STRINGID;
			
			refreshDisplay();
			m_menu.findItem(R.id.menuorder_assetid).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
			break;
		case R.id.menuorder_sitename:
			orderQuery = "site ASC";
			orderView = ORDER_SITE;

			refreshDisplay();
			m_menu.findItem(R.id.menuorder_sitename).setIcon(ContextCompat.getDrawable(m_Context, R.drawable.ic_tick));
			
			break;
		case R.id.menu_new:
            Intent i = new Intent(this, AddNewActivity.class);
            // The reply from AddNewActivity comes back as ADD_RESULT_ACTIVITY and refreshes the
            // list.
            i.putExtra("StartedUsingPhone", true);
            startActivityForResult(i, ADD_RESULT_ACTIVITY);
			break;
			
		case R.id.menu_export:
			{
				// The listed results and their photos are zipped into the app's external files folder
				// and offered for sharing.
				String zipName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + ResultsExporter.EXPORT_IDENTIFIER + ".zip";
				// Exports the results list as currently loaded, so the active filter decides what
				// goes into the file; a null name means nothing is shared.
				String zipFileName = new ResultsExporter().exportResults(this, zipName, results);
				if (zipFileName != null) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("application/zip");
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// The file is shared through the package's FileProvider authority, with read
					// permission granted to the receiving app.
					sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(zipFileName)));
					startActivityForResult(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)), FILE_EXPORT_COMPLETE);
				}
			}
			break;

		case R.id.menu_import:
			{
				// Any openable file type; the chosen Uri returns as FILE_CHOOSER and goes to
				// importFile.
				Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
				chooser.setType("*/*");
				chooser.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(Intent.createChooser(chooser, getString(R.string.menu_import)), FILE_CHOOSER);
			}
			break;

		case R.id.menudbase_clear:
			{
				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
						
				alert.setTitle(m_Context.getString(R.string.menu_clear_dbase));
				alert.setMessage(m_Context.getString(R.string.string_you_sure));
				alert.setCancelable(false);
				alert.setPositiveButton(m_Context.getString(R.string.string_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {	
							// After clearing, switch to the all view so the list shows the now
							// empty table.
							datasource.removeAllResults();
							results = datasource.findAll(orderQuery);
							resultView = ALL_RESULTS;
							refreshDisplay();
						}});

				alert.setNegativeButton(m_Context.getString(R.string.string_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}});

				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			}
			break;
		case R.id.menuorder_help:
			AssetManager mgr = getAssets();
			File file = null;
			// Any locale whose language code does not contain "en" gets the -de help file; for
			// example "fr" opens PVLinkHelp-de.pdf.
			String addString = "-en";
			if (!getResources().getConfiguration().locale.getLanguage().contains("en")) {
				addString = "-de";
			}
			// The PDF is copied from the assets into private file storage so FileProvider can
			// serve it as a file.
			file = new File(getFilesDir(), "PVLinkHelp" + addString + ".pdf");

			try {
				final InputStream in = mgr.open("PVLinkHelp" + addString + ".pdf");
				// openFileOutput writes into getFilesDir under the same name, so the File built
				// above points at this copy.
				final OutputStream out = openFileOutput(file.getName(), Context.MODE_PRIVATE);
				copyFile(in,out);

				in.close();
				out.flush();
				out.close();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				file = new File(getFilesDir()+"/PVLinkHelp" + addString +".pdf");
				Uri uriForFile;
				uriForFile = FileProvider.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", file);

				intent.setDataAndType(uriForFile, "application/pdf");
				startActivity(intent);

			} catch (ActivityNotFoundException e) {
				// Raised when no installed app can view a PDF.
				Toast.makeText(getApplicationContext(), "Please install PDF Reader", Toast.LENGTH_SHORT).show();
				Log.d("tag",e.getMessage());
			} catch (Exception e) {
				// Other failures, such as a missing asset, are only logged.
				Log.d("tag",e.getMessage());
			}

			break;
			
		case R.id.menuorder_settings:
			{
				Intent iSettings = new Intent(this, SettingsActivity.class);
				startActivity(iSettings);
				// This activity finishes when settings open, so it is not left behind settings on
				// the back stack.
				finish();
			}
			break;

		default:
			break;
		}	
		// The superclass result is returned for every item.
		return super.onOptionsItemSelected(item);
	}
 




	/**
	 * Reloads results for the current resultView and orderQuery and installs a new adapter, so
	 * callers set those fields first; an unknown view value keeps the previous list but still
	 * rebuilds the adapter.
	 */
	private void refreshDisplay()
	{
        switch(resultView)
        {
            case MY_RESULTS:
                results= datasource.findMyResults(orderQuery);
                resultView = MY_RESULTS;
                break;
                
            case ALL_RESULTS:
                results= datasource.findAll(orderQuery);
                resultView = ALL_RESULTS;
                break;
                
            case PASS_RESULTS:
                results = datasource.findFiltered(passResultQuery, orderQuery);
                resultView = PASS_RESULTS;
                break;
                
            case FAIL_RESULTS:
                results = datasource.findFiltered(failResultQuery, orderQuery);
                resultView = FAIL_RESULTS;
                break;
        
        }

	    setListAdapter(new ResultListAdapter(this, results));
	}


    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so callers
     * close both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * ResultsImporter goes by the extension of a file path, so the chosen content is first copied
     * into the cache folder under its display name. The new results are stored, their curves are
     * stored by the importer.
     */
    private void importFile(Uri uri) {
        // The last Uri segment is the fallback when the provider returns no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName keeps only the final segment of the name, so the copy lands directly in the
        // cache folder.
        File file = new File(getCacheDir(), new File(name).getName());
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            copyFile(in, out);
            in.close();
            out.close();
        } catch (IOException e) {
            Log.d(LOGTAG, "Import not read: " + e.getMessage());
            return;
        }

        // Reopened because this runs from onActivityResult, which comes before onResume, after
        // onPause closed the source.
        datasource.open();
        SummaryReport summaryReport = new SummaryReport(this);
        List<Results> imported = new ResultsImporter().importResults(this, file.getPath(), datasource, summaryReport);
        // A null list means nothing was imported; the report shows whenever a list comes back,
        // even an empty one.
        if (imported != null) {
            for (Results result : imported) {
                datasource.create(result);
            }
            summaryReport.show(this);
        }
        refreshDisplay();
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Paired with onPause so the database is open only while this screen is in front.
        datasource.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        datasource.close();
    }

    /**
     * Opens the detail screen for the tapped row, passing the current view mode, and finishes this
     * instance.
     */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Results s = results.get(position);

        Intent i = new Intent(this, ResultDetailActivity.class);
        i.putExtra(".model.Results", s);
        i.putExtra("resultView", resultView);
        startActivityForResult(i, RESULT_DETAIL_ACTIVITY);
        finish(); 
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we are responding to
		switch ( requestCode ) {
		case RESULT_DETAIL_ACTIVITY:
			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				// reload my results and update the view
				datasource.open();
				results = datasource.findMyResults(orderQuery);
				refreshDisplay();
				resultView = MY_RESULTS;
			}
			break;
    	case ADD_RESULT_ACTIVITY:
    		// Refresh the list
    		datasource.open();
    		refreshDisplay();
    		break;

		case FILE_CHOOSER:
			// A cancelled chooser or a reply without data is ignored.
			if (resultCode == Activity.RESULT_OK && data != null) {
				importFile(data.getData());
			}
			break;
    		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Offers Remove in the my-results view and Add in the others, plus Delete in every view.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row's adapter id is kept and later used as an index into results.
		contextMenuPos = (int) info.id;
	
		if (resultView == MY_RESULTS)
		{
			menu.add(0, MENU_REMOVE_ID, 0, R.string.menu_delete);
		}
		else
		{
			menu.add(0, MENU_ADD_ID, 0, R.string.menu_add);
		}		
        menu.add(0, MENU_DELETE_ID, 0, R.string.delete);
	}

	/**
	 * Looks up the row from contextMenuPos; Delete asks for confirmation first, while Add and
	 * Remove act at once.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		Results s = results.get(contextMenuPos);
		
		switch (item.getItemId()) {
        case MENU_DELETE_ID:
        	
        	final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
			alert.setTitle(m_resources.getString(R.string.delete));
			alert.setMessage(m_resources.getString(R.string.are_you_sure));
			alert.setCancelable(false);
			alert.setPositiveButton(m_resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				// The row is looked up again when Yes is pressed; on success the list is reloaded
				// for the current view.
				if (datasource.removeFromResults(results.get(contextMenuPos)))
				{
					datasource.open();
					switch(resultView)
					{
						case MY_RESULTS:
							results = datasource.findMyResults(orderQuery);
							break;
	                        
						case ALL_RESULTS:
							results = datasource.findAll(orderQuery);
							break;
	                        
						case PASS_RESULTS:
							results = datasource.findFiltered(passResultQuery, orderQuery);
							break;
							
						case FAIL_RESULTS:
							results = datasource.findFiltered(failResultQuery, orderQuery);
							break;
					
					}
					refreshDisplay();
				}
			}});
        	
			alert.setNegativeButton(m_resources.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}});
			
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
        	
            break;
        case MENU_ADD_ID:
        	// Adding to my results does not change the rows shown, so the list is not refreshed.
        	if (datasource.addToMyResults(s))
        	{
        		Log.i(LOGTAG, "Results added");
        	}
        	else
        	{
        		Log.i(LOGTAG, "Results not added");
        	}
            break;
        case MENU_REMOVE_ID:
        	// On success the list is reloaded from my results.
        	if (datasource.removeFromMyResults(s))
        	{
        		Log.i(LOGTAG, "Results deleted");
        		datasource.open();
        		results = datasource.findMyResults(orderQuery);
        		refreshDisplay();
        		resultView = MY_RESULTS;
        	}
        	else
        	{
        		Log.i(LOGTAG, "Results not deleted");
        	}
            break;
		}
		return super.onContextItemSelected(item);
	}

    /**
     * Nothing beyond the superclass; the data source is closed in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
