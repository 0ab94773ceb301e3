/*
 * Abstract base activity whose creation step shows the general settings layout, which every
 * subclass inherits.
 */
package com.sydavo.core;

import android.app.Activity;
import android.os.Bundle;

import com.sydavo.pvlink.R;

public abstract class CoreSettings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_settings);
    }

}
