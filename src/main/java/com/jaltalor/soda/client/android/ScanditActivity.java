package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mirasense.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;
import com.mirasense.scanditsdk.interfaces.ScanditSDK;
import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;

public class ScanditActivity extends Activity implements ScanditSDKListener {


    public static final String sScanditSdkAppKey = "YOUR_SCANDIT_APP_KEY";
    private ScanditSDK mBarcodePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initializeAndStartBarcodeScanning();
    }

    @Override
    protected void onPause() {
        mBarcodePicker.stopScanning();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mBarcodePicker.startScanning();
        super.onResume();
    }

    public void initializeAndStartBarcodeScanning() {

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Hide the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            ScanditSDKAutoAdjustingBarcodePicker picker =
                    new ScanditSDKAutoAdjustingBarcodePicker(this,
                            sScanditSdkAppKey,
                            0);
            //Giving full screen to picker
            this.setContentView(picker);
            // Assign it to local variable for easy access
            mBarcodePicker = picker;

            // Register listener, in order to be notified about relevant events
            // (e.g. a successfully scanned bar code)
            mBarcodePicker.getOverlayView().addListener(this);


            // Set bar codes that we'd like to scan
            mBarcodePicker.set1DScanningEnabled(true);
            mBarcodePicker.set2DScanningEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
          setResult(2);
          finish();
        }
    }

    // Called when a bar code has successfully been scanned; returns the cleaned code to the caller.
    @Override
    public void didScanBarcode(String barcode, String symbology) {
        // Scanning is stopped before the result is built, so only one code is returned.
        mBarcodePicker.stopScanning();
        //remove the additional characters
        String resbarcode = "";
        for (int i = 0; i < barcode.length(); i++) {
          if (barcode.charAt(i) > 30) {
            resbarcode += barcode.charAt(i);
          }
        }
        Intent intent = new Intent();
        intent.putExtra("get.barcode", resbarcode);
        // Result code 1 carries the cleaned code under the "get.barcode" extra.
        setResult(1, intent);
        finish();
    }

    @Override
    public void didManualSearch(String entry) {
    }

    // Close the activity when the cancel button is pressed.
    @Override
    public void didCancel() {
        mBarcodePicker.stopScanning();
        // Cancel returns result code 3, the same as the back button.
        setResult(3);
        finish();
    }

    public void onBackPressed() {
      mBarcodePicker.stopScanning();
      setResult(3);
      finish();
    }

}
