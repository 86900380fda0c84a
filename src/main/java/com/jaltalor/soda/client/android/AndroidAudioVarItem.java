/*
 * Builds an audio question's rows on a form and keeps them in step with the variable. append lays
 * out placeholder rows, and notify swaps buttons into those rows by the missing code and by
 * whether a response file is stored. A recording goes through the bridge: recordAudio registers
 * this item as an activity listener, and onActivityResult, matched on request code 2, unregisters
 * it, stores the stream, sets the value and missing 0, then calls notify. Playback hands the
 * stored file to the form's media player, and delete removes the file and resets missing to
 * not-asked.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.Cleanup;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Form item for an audio variable. The recording is made by the device's sound recorder (started
 * for a result), kept as the variable's response file (the value is its extension), played back
 * and deleted. A backcheck response (task type 800) with no recording offers the server's copy
 * for download instead.
 */
public class AndroidAudioVarItem extends MicroVarItem implements ItemCommandListener, AndroidActivityListener {

	/**
	 * Request code of the recording activity. It differs from the barcode scan's 3, so each
	 * listener drops the other's results.
	 */
	public static final int ANDROID_ACTIVITY_AUDIO_CAPTURE = 2;

	private MicroFormQuestion m_form;
	private StringItem m_infoText;
	/**
	 * Positions of the placeholder rows. notify puts the real items in and takes them out at these
	 * indexes with form.set, so the rows around them keep their places.
	 */
	private int m_infoIndex;
	private int m_playIndex;
	private int m_deleteIndex;
	/**
	 * Collapsed empty rows that hold the delete and play slots while those buttons are hidden.
	 */
	private StringItem m_strDeleteDummy;
	private StringItem m_strPlayDummy;
	private IconCustomItem m_btnDelete;
	private IconCustomItem m_btnCapture;
	private IconCustomItem m_btnPlay;
	private Command cmdCaptureAudio = new Command(Locale.get(169), Command.ITEM, 1);
	private Command cmdDelete = new Command(Locale.get(131), Command.ITEM, 1);
	private Command cmdPlay = new Command(Locale.get(136), Command.ITEM, 1);
	private Response m_response;
	/**
	 * Used only for backcheck responses with no stored recording. It is built up front so notify
	 * can reuse it each time.
	 */
	private AndroidDownloadItem downloadBackcheckItem;
	private StringItem m_downloadDummy;
	private int m_downloadIndex;

	public AndroidAudioVarItem(ClientContext ctx, SODAVar var) {
		super(ctx, var);
		m_response = ctx.getClientEngine().getResponse();
		downloadBackcheckItem = new AndroidDownloadItem(ctx, var, AndroidDownloadItem.DOWNLOAD_TYPE_AUDIO);
	}

	/**
	 * The same slots as the video item: download, info text, record button, play, delete.
	 */
	public void append(MicroFormQuestion form) {
		m_form = form;
		if (getClientContext().getMultiMediaManager().audioCaptureSupported()) {
			// Slot for the backcheck download item, left empty until notify needs it.
			m_downloadDummy = new StringItem(null, "", StyleSheet.collapsedformtextStyle);
			m_downloadIndex = form.append(m_downloadDummy);

			m_infoText = new StringItem(m_var.getLabel(), "", StyleSheet.defaultformtextStyle);
			m_infoIndex = form.append(m_infoText);
			// The record button is appended directly and always stays on the form; only its text
			// changes between 169 and 170.
			m_btnCapture = new IconCustomItem(null, Locale.get(169),
					ImageCache.loadScaledImage("sound"), StyleSheet.iconbuttonStyle);
			m_btnCapture.setItemCommandListener(this);
			m_btnCapture.setDefaultCommand(cmdCaptureAudio);
			form.append(m_btnCapture);
			m_btnPlay = new IconCustomItem(Locale.get(136),
					ImageCache.loadScaledImage("control_play_blue"), StyleSheet.iconbuttonStyle);
			m_btnPlay.setItemCommandListener(this);
			m_btnPlay.setDefaultCommand(cmdPlay);
			// Play and delete start as empty placeholders; notify places the buttons themselves.
			m_strPlayDummy = new StringItem(null, "", StyleSheet.collapsedformtextStyle);
			m_playIndex = form.append(m_strPlayDummy);
			m_btnDelete = new IconCustomItem(Locale.get(131),
					ImageCache.loadScaledImage("cross"), StyleSheet.iconbuttonStyle);
			m_btnDelete.setItemCommandListener(this);
			m_btnDelete.setDefaultCommand(cmdDelete);
			m_strDeleteDummy = new StringItem(null, "", StyleSheet.collapsedformtextStyle);
			m_deleteIndex = form.append(m_strDeleteDummy);
			// Draws the first state from the variable's current missing code.
			notify(m_var);
		}
		else {
			form.append(new StringItem(null, Locale.get(112), StyleSheet.fieldhelptextStyle));
			// Without capture support the question is closed as not supported and the buttons stay
			// null, so notify returns at once.
			m_var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
		}
	}

	public boolean isVarItem(Item item) {
		return item == m_btnDelete || item == m_btnCapture || item == m_infoText
				|| item == m_strDeleteDummy || item == m_strPlayDummy || item == m_btnPlay;
	}

	public Item getInputItem() {
		// There is no single input item: the answer comes only through the buttons.
		return null;
	}

	/**
	 * Missing 0 with a stored file shows play and delete; with none, a backcheck response shows
	 * the download, any other the failure text. Any other missing code shows only the record
	 * button.
	 */
	public void notify(SODAVar var) {
		// Null when append found no audio support, or before append has run.
		if (m_btnCapture == null)
			return;
		if (var.getMissing() == 0) {
			ClientDataSource ds = getClientContext().getClientDataSource();
			try {
				m_btnCapture.setText(Locale.get(170));
				if (ds.hasResponseFile(m_response, m_var.getVariable())) {
					m_form.set(m_playIndex, m_btnPlay);
					m_form.set(m_deleteIndex, m_btnDelete);
					m_infoText.setText("");
					m_form.set(m_downloadIndex, m_downloadDummy);
				}
				else if (m_response.getTaskType() != Task.TYPE_BACKCHECK) {
					m_infoText.setText("Failed to capture audio");
					m_form.set(m_infoIndex, m_infoText);
					m_form.set(m_deleteIndex, m_btnDelete);
				}
				else {
					((AndroidMidlet) getClientContext()).getDownloadManager().isInQueue(downloadBackcheckItem,
							m_response.getResponseID(), m_var);
					downloadBackcheckItem.checkFileExists();
					downloadBackcheckItem.append(m_form, m_downloadIndex);
				}
			}
			catch (Exception e) {
				Log.e("SODA", "Error opening audio file.", e);
				m_infoText.setText("Failed to capture audio");
				m_form.set(m_infoIndex, m_infoText);
			}
		}
		else {
			// Unanswered: play and delete are hidden by putting their placeholders back.
			m_infoText.setText("");
			m_form.set(m_deleteIndex, m_strDeleteDummy);
			m_btnCapture.setText(Locale.get(169));
			m_form.set(m_playIndex, m_strPlayDummy);
		}
	}

	public void commandAction(Command c, Item item) {
		if (item == m_btnCapture && c == cmdCaptureAudio) {
			recordAudio();
		}
		else if (item == m_btnDelete && c == cmdDelete) {
			deleteAudio();
		}
		else if (item == m_btnPlay && c == cmdPlay) {
			playAudio();
		}
	}

	public void itemStateChanged(Item item) {
	}

	/**
	 * Starts the sound recorder; the result comes to onActivityResult.
	 */
	private void recordAudio() {
		AndroidMidlet midlet = (AndroidMidlet) getClientContext();
		// Starts the recorder only if some app takes the record intent. The listener is added
		// before the activity starts, so the result has a receiver.
		if (MicroUtils.isIntentAvailable(midlet._getMidletBridge(), MediaStore.Audio.Media.RECORD_SOUND_ACTION)) {
			Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
			midlet._getMidletBridge().addActivityListener(this);
			midlet._getMidletBridge().startActivityForResult(intent, ANDROID_ACTIVITY_AUDIO_CAPTURE);
		}
		else {
			// No recorder: the listener is dropped and the unsupported text is appended at the end
			// of the form.
			stopListener();
			m_form.append(Locale.get(112));
		}
	}

	protected void playAudio() {
		ClientDataSource ds = getClientContext().getClientDataSource();
		try {
			// Opens the stored file for reading (false) and gives it to the form's player; a
			// failure is only printed.
			m_form.getMediaPlayer().setMedia(ds.openResponseFile(m_response, m_var.getVariable(), false), null);
			m_form.getMediaPlayer().play();
		}
		catch (Exception e) {
			System.out.println("Error playing audio");
		}
	}

	protected void deleteAudio() {
		ClientDataSource ds = getClientContext().getClientDataSource();
		try {
			ds.deleteResponseFile(m_response, m_var.getVariable());
		}
		catch (IOException e) {
			System.out.println("Error deleting audio");
		}
		// Missing is reset even when the deletion failed, then the rows are redrawn.
		m_var.setMissing(GeneralConstants.MISSING_NOT_ASKED);
		notify(m_var);
	}

	/**
	 * A recording (RESULT_OK with its content URI) is copied into the response file; its
	 * extension comes from its MIME subtype, or from the URI's name when the type is unknown. A
	 * recording that cannot be read or stored sets missing -10. Other results change nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 2 are handled, and the listener is removed before anything
		// else.
		if (requestCode != ANDROID_ACTIVITY_AUDIO_CAPTURE)
			return;
		stopListener();
		// A cancelled recording leaves the value and the stored file as they were.
		if (resultCode != Activity.RESULT_OK)
			return;

		InputStream in = null;
		try {
			Uri audioUri = data.getData();
			ContentResolver cr = ((AndroidMidlet) getClientContext())._getMidletBridge().getContentResolver();
			in = cr.openInputStream(audioUri);
			String mimetype = cr.getType(audioUri);
			// Example: type audio/amr gives amr; with no type, a path ending in take.3gp gives
			// 3gp. A path with no dot gives the whole path, since lastIndexOf returns -1.
			String extension = mimetype != null ? mimetype.substring(mimetype.lastIndexOf("/") + 1)
					: audioUri.getPath().substring(audioUri.getPath().lastIndexOf(".") + 1);

			ClientDataSource ds = getClientContext().getClientDataSource();
			// Any earlier recording is removed before the new one is written.
			if (ds.hasResponseFile(m_response, m_var.getVariable())) {
				ds.deleteResponseFile(m_response, m_var.getVariable());
			}
			// The extension is set before the file is opened, without notify; the redraw waits
			// until the copy is done and missing is 0.
			m_var.setValueWithoutNotify(extension, false);
			ClientFileConnection storageFile = ds.openResponseFile(m_response, m_var.getVariable(), true);
			OutputStream out = storageFile.openOutputStream();
			try {
				GeneralUtils.copyStream(in, out);
			}
			finally {
				// The output stream and the file connection are closed even when the copy fails.
				Cleanup.close(out);
				storageFile.close();
			}
			m_var.setMissing(0);
			notify(m_var);
		}
		catch (Throwable t) {
			// Any failure, from opening the URI to the copy, sets missing -10 and shows the
			// failure text. When it happens after the value was set, the new extension stays in
			// the value.
			m_var.setMissing(-10);
			m_infoText.setText("Failed to capture audio");
			m_form.set(m_infoIndex, m_infoText);
			Log.e("SODA", "Error saving audio", t);
		}
		finally {
			// The input is closed on every path, including when opening failed and in is still
			// null.
			Cleanup.close(in);
		}
	}

	/**
	 * Unregisters from the bridge. It is called for each result with code 2 and when no recorder
	 * exists.
	 */
	public void stopListener() {
		AndroidMidlet midlet = (AndroidMidlet) getClientContext();
		midlet._getMidletBridge().removeActivityListner(this);
	}
}
