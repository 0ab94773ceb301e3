/*
 * Counts imported and skipped items during an import and shows the totals in a dialog that cannot
 * be cancelled. Callers reset the counters, increment them as items are handled, then call show.
 * The counters start at zero and keep their values until reset.
 */
package com.sydavo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydavo.pvlink.R;

public class SummaryReport {

    final Context context;
    /**
     * The inc methods update these counters and reset sets them back to zero.
     */
    int imported;
    int skipped;

    public SummaryReport(Context context) {
        this.context = context;
    }

    public void reset(){
        this.imported = 0;
        this.skipped = 0;
    }

    public void incImported(){
        imported++;
    }

    public void incSkipped(){
        skipped++;
    }

    public int getImportedCount(){
        return this.imported;
    }
    public int getSkippedCount(){
        return this.skipped;
    }

    /**
     * Inflates the summary layout with the activity's inflater and fills the two count fields. The
     * dialog itself is built on the stored context with a translucent theme.
     */
    public void show(Activity activity){
                AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Translucent);

                LayoutInflater mi = activity.getLayoutInflater();
                View view = mi.inflate(R.layout.summary_report,null);
                builder.setView(view);
                builder.setTitle("Import Summary Report");
                // The back key cannot close the dialog, so the close button is the only way out.
                builder.setCancelable(false);

                TextView count = (TextView)view.findViewById(R.id.import_count);
                count.setText(String.valueOf(imported));
                count = (TextView)view.findViewById(R.id.skipped_count);
                count.setText(String.valueOf(skipped));

                // The listener does nothing, because AlertDialog buttons dismiss the dialog on
                // their own.
                builder.setPositiveButton(context.getString(R.string.string_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
    }


}
