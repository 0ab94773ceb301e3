package com.sydavo.pvlink;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sydavo.core.StringFormatter;
import com.sydavo.core.utils.UIHelper;
import com.sydavo.pvlink.db.ResultsDataSource;
import com.sydavo.pvlink.model.CurveResults;
import com.sydavo.pvlink.model.Results;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * New measurement: while this screen is shown, a tag held to the phone is read block by block
 * through NfcV and parsed by NFCByteFormat. Save stores the result with its curve points.
 */
public class AddNewActivity extends Activity {

    private static final String LOGTAG = "PVAPP";

    /**
     * Curve of the tag read last, filled by NFCByteFormat.parseCurve; index k is the same point in
     * each list.
     */
    public static final ArrayList<Double> curveVData = new ArrayList<>();
    public static final ArrayList<Double> curveIData = new ArrayList<>();
    public static final ArrayList<Double> curveGData = new ArrayList<>();
    public static final ArrayList<Double> curvePData = new ArrayList<>();

    /**
     * ISO 15693 requests: flags (high data rate), then read single block with a one-byte block
     * number, or its extended form with two bytes (low first) for blocks from 256 on.
     */
    private static final byte NFCV_FLAGS = 0x02;
    private static final byte NFCV_READ_SINGLE_BLOCK = 0x20;
    private static final byte NFCV_EXT_READ_SINGLE_BLOCK = 0x30;
    private static final int NFCV_MAX_BLOCKS = 0x10000;

    private NfcAdapter m_nfcAdapter = null;
    private PendingIntent m_pendingIntent = null;

    /**
     * The measurement read from the tag, or null while none is read.
     */
    private Results m_result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new);

        m_nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Tags found while this screen is in front come back to it through onNewIntent.
        m_pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        readTag(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_nfcAdapter != null) {
            m_nfcAdapter.enableForegroundDispatch(this, m_pendingIntent,
                    new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                    new String[][]{{NfcV.class.getName()}});
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_nfcAdapter != null) {
            m_nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readTag(intent);
    }

    /**
     * Reads the tag's memory into one line of hex text per block until the tag reports an error
     * past its last block, then hands the lines to NFCByteFormat.
     */
    private void readTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }

        ArrayList<String> lines = new ArrayList<>();
        NfcV nfcV = NfcV.get(tag);
        try {
            nfcV.connect();
            for (int block = 0; block < NFCV_MAX_BLOCKS; block++) {
                byte[] response = nfcV.transceive(block < 256
                        ? new byte[]{NFCV_FLAGS, NFCV_READ_SINGLE_BLOCK, (byte) block}
                        : new byte[]{NFCV_FLAGS, NFCV_EXT_READ_SINGLE_BLOCK, (byte) block, (byte) (block >> 8)});
                // The first byte holds the response flags; an error ends the memory.
                if (response.length < 5 || response[0] != 0) {
                    break;
                }
                lines.add(String.format("%02X %02X %02X %02X", response[1], response[2], response[3], response[4]));
            }
            nfcV.close();
        } catch (IOException e) {
            Log.i(LOGTAG, "Tag read stopped: " + e.getMessage());
        }

        Results result = new Results();
        boolean notMeasurement;
        try {
            notMeasurement = new NFCByteFormat(result).parseToResult(lines.toArray(new String[0]), String.valueOf(lines.size()));
        } catch (IndexOutOfBoundsException e) {
            // Fewer blocks than the header of a measurement holds.
            notMeasurement = true;
        }
        if (notMeasurement) {
            m_result = null;
            UIHelper.displayText(this, R.id.measurement_data, getString(R.string.nfc_not_measurement));
            Toast.makeText(this, R.string.nfc_not_measurement, Toast.LENGTH_LONG).show();
        } else {
            m_result = result;
            UIHelper.displayText(this, R.id.measurement_data,
                    "Voc: " + result.Voc.get() + getString(R.string.field_v)
                    + "\nIsc: " + result.Isc.get() + getString(R.string.field_a)
                    + "\nVmpp: " + result.Vmpp.get() + getString(R.string.field_v)
                    + "\nImpp: " + result.Impp.get() + getString(R.string.field_a)
                    + "\n" + getString(R.string.label_irradiance) + ": " + result.Irr.get()
                    + "\n" + getString(R.string.label_tcell) + ": " + result.TempCell.get()
                    + "\n" + getString(R.string.label_tambient) + ": " + result.TempAmbient.get()
                    + "\n" + getString(R.string.label_fill_factor) + ": " + result.FillFactor.get()
                    + "\n" + getString(R.string.label_curve_points) + " " + curveVData.size());
        }
        findViewById(R.id.new_save).setEnabled(m_result != null);
    }

    /**
     * Stores the measurement with the identifiers entered and its curve, then returns to the list.
     */
    public void onSaveButtonPressed(View view) {
        m_result.uuid.set(UUID.randomUUID().toString());
        m_result.datetime.set(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m_result.stringID.set(UIHelper.getText(this, R.id.new_string_id));
        m_result.combiner.set(UIHelper.getText(this, R.id.new_combiner));
        m_result.site.set(UIHelper.getText(this, R.id.new_site));
        m_result.inverter.set(UIHelper.getText(this, R.id.new_inverter));
        m_result.ModuleNames.set(UIHelper.getText(this, R.id.new_module));
        m_result.NoOfModules.set(StringFormatter.getStaticDoubleFromString(UIHelper.getText(this, R.id.new_no_of_modules)).intValue());
        setLocation();

        ResultsDataSource datasource = new ResultsDataSource(this);
        datasource.open();
        datasource.create(m_result);
        for (int i = 0; i < curveVData.size(); i++) {
            CurveResults curveResult = new CurveResults();
            curveResult.pvresultId.set(m_result.uuid.get());
            curveResult.CV.set(curveVData.get(i));
            curveResult.CI.set(curveIData.get(i));
            curveResult.CG.set(curveGData.get(i));
            datasource.createCurve(curveResult);
        }
        datasource.close();

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Takes the last known fix, GPS before network; without one the location is "UNKNOWN".
     */
    private void setLocation() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        String locType = "UNKNOWN";
        try {
            location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locType = "GPS";
            if (location == null) {
                location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locType = "NET";
            }
        } catch (SecurityException e) {
            Log.i(LOGTAG, "No location permission");
        }
        if (location == null) {
            locType = "UNKNOWN";
        }
        m_result.locType.set(locType);
        m_result.locLAT.set(location != null ? location.getLatitude() : 0.0);
        m_result.locLNG.set(location != null ? location.getLongitude() : 0.0);
    }
}
