/*
 * Shows a GPS variable as a status label, a coordinate label and a capture button, and fills them
 * from a SODALocationProvider through listener callbacks. On a device with GPS support, append
 * uses the variable's min and max to configure the provider's accuracy and timeout; a variable
 * with no value starts capturing at once, and one with a value is displayed. While a capture runs,
 * the button's place in the form holds an empty placeholder, and m_capturing and m_timeout track
 * the capture. The callbacks update the variable and call notify, which redraws both labels and
 * puts the button back once capturing has stopped. Without GPS support, the variable is marked not
 * supported and only a label is shown.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALocationListener;
import com.jaltalor.soda.client.SODALocationProvider;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.response.GPSVariable;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroGPSVarItem extends MicroVarItem implements SODALocationListener {

        private StringItem m_gpsDataLabel;
        private StringItem m_gpsLabel;
        private IconCustomItem m_btnCapture;
        private MicroFormQuestion m_form;
        /**
         * Fallbacks used when the variable's max or min is zero or negative; max also falls back
         * when it is infinite.
         */
        private static final long DEFAULT_MAX_TIMEOUT = 300;
        private static final float DEFAULT_MIN_ACCURACY = 50.0f;

    private Command cmdCaptureLocation = new Command(Locale.get(126), Command.ITEM, 1);
    private SODALocationProvider m_locationProvider;
    private boolean m_capturing = false;
    private boolean m_timeout = false;
    private boolean m_supported = true;

    /**
     * Takes the capture button's place in the form while a capture runs.
     */
    private StringItem m_captureDummy;
    /**
     * Form positions recorded in append, so that later set calls can replace the items in place.
     */
    private int m_captureIndex;
    private int m_gpsIndex;
    private int m_gpsDataIndex;

    public MicroGPSVarItem(ClientContext context, SODAVar variable) {
        super(context, variable);
        m_supported = getClientContext().getMultiMediaManager().gpsCaptureSupported();
        if(m_supported){
            m_locationProvider = getClientContext().getMultiMediaManager().createLocationProvider();
        }
    }

    public void append(MicroFormQuestion form) {
        m_form = form;
        String label = m_var.getLabel();
        
        if(m_supported){
                m_gpsLabel = new StringItem(label, null, StyleSheet.defaultformtextStyle);
                m_gpsIndex = m_form.append(m_gpsLabel);
                
                m_gpsDataLabel = new StringItem("", null, StyleSheet.defaultformtextlighterStyle);
                m_gpsDataIndex = m_form.append(m_gpsDataLabel);
                
                m_btnCapture = new IconCustomItem(null, Locale.get(126), ImageCache.loadScaledImage("world"), StyleSheet.iconbuttonStyle);
                m_btnCapture.setDefaultCommand(cmdCaptureLocation);
                m_btnCapture.setItemCommandListener(this);
                m_captureDummy = new StringItem(null, "", StyleSheet.collapsedformtextStyle);

                // For example, a min of 0 and a max of 120 configure the provider with 50 and 120.
                double minAccuracy = m_var.getVariableRef().getMin();
                if(minAccuracy <= 0) {
                	minAccuracy = DEFAULT_MIN_ACCURACY;
                }
                double maxTimeout = m_var.getVariableRef().getMax();
                if(maxTimeout <= 0 || maxTimeout == Double.POSITIVE_INFINITY) {
                	maxTimeout = DEFAULT_MAX_TIMEOUT;
                }
                
                m_locationProvider.setConfiguration((float) minAccuracy, (long) maxTimeout);

                // With no value yet, capture starts straight away and the placeholder goes where
                // the button would be.
                if(m_var.getMissing() != 0){
                    m_captureIndex = form.append(m_captureDummy);
                    m_capturing = true;
                    m_timeout = false;
                    m_gpsLabel.setText(Locale.get(323));
                    m_form.set(m_gpsIndex, m_gpsLabel);
                    m_locationProvider.captureLocation(this);
                }
                else{
                    // Not capturing, so notify puts the button into the recorded slot.
                    m_captureIndex = m_form.append(m_btnCapture);
                    m_capturing = false;
                    m_timeout = true;
                    this.notify(m_var);
                }                
        }
        else{
                m_gpsLabel = new StringItem(label, Locale.get(119), StyleSheet.fieldhelptextStyle);
                m_var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
                m_gpsIndex = m_form.append(m_gpsLabel);
        }        
    }

    public boolean isVarItem(Item item) {
        return (item == m_btnCapture || item == m_gpsLabel);
    }

    public void notify(SODAVar var) {
        if(var.getMissing() == 0){
            GPSVariable gpsVar = var.getVariable().asGPSVariable();
            // The status text depends on m_timeout, which is passed through to the provider.
            m_gpsLabel.setText(m_locationProvider.formatGPSStatus(gpsVar, m_timeout));
            m_gpsDataLabel.setText(m_locationProvider.formatGPSCoordinate(gpsVar));
        }
        else{
            m_gpsLabel.setText(Locale.get(120));
            m_gpsDataLabel.setText("");
        }
        // The button goes back into its slot only after capturing has stopped.
        if(!m_capturing)
            m_form.set(m_captureIndex, m_btnCapture);
    }

    public void commandAction(Command c, Item item) {
        // Presses are ignored while a capture is already running.
        if(c == cmdCaptureLocation && m_capturing == false && m_supported){
            m_gpsLabel.setText(Locale.get(323));
            m_gpsDataLabel.setText("");
            m_capturing = true;
            m_timeout = false;
            m_form.set(m_captureIndex, m_captureDummy);
            m_locationProvider.captureLocation(this);
        }
    }

    public void itemStateChanged(Item item) {
    }

    public Item getInputItem() {
        return null;
    }

/**
 * Runs under the form's paint lock while the variable and labels change. Each fix stores the value
 * and clears the missing code. m_capturing stays true, so the button remains hidden until a
 * timeout or an error ends the capture.
 */
public void locationUpdate(GPSVariable gpsvar) {
    synchronized(UiAccess.getPaintLock(m_form)){
        m_var.getVariable().setValue(gpsvar);
        m_var.setMissing(0);
        this.notify(m_var);
    }
}

/**
 * Value with zero coordinates and -1 accuracy and altitude fields, stored together with a non-zero
 * missing code.
 */
private GPSVariable getErroredGPSVar(){
    GPSVariable errv = new GPSVariable();
    errv.setLatitude(0.0);
    errv.setLongitude(0.0);
    errv.setAccuracy(-1);
    errv.setAltitude(-1);
    errv.setAltitudeAccuracy(-1);
    return errv;        
}

    public void locationTimeout() {
        synchronized(UiAccess.getPaintLock(m_form)){
            m_capturing = false;
            m_timeout = true;
            // An earlier fix survives a timeout; only a variable still without a value gets the
            // error value and missing code -8.
            if(m_var.getMissing() != 0){
                m_var.getVariable().setValue(getErroredGPSVar());
                m_var.setMissing(-8);
            }
            this.notify(m_var);
        }
    }

    public void locationError(String message) {
        synchronized(UiAccess.getPaintLock(m_form)){
            System.out.println(message);
            m_capturing = false;
            // Unlike a timeout, an error replaces any earlier fix.
            m_var.getVariable().setValue(getErroredGPSVar());
            m_var.setMissing(-10);
            this.notify(m_var);
        }
    }

	@Override
	public void stopListener() {
		// Only a running capture is cancelled. As on timeout, a stored fix is kept; otherwise the
		// variable is marked as skipped by the user.
		if(m_capturing){
			m_locationProvider.cancelCapture();
			if(m_var.getMissing() != 0){
                m_var.getVariable().setValue(getErroredGPSVar());
                m_var.setMissing(GeneralConstants.MISSING_USER_SKIPPED);
			}
		}
	}
}
