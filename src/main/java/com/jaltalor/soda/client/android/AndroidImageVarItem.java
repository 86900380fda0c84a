/*
 * Shows a photo question on a form and keeps the captured photo as the response file of its
 * variable. When capture is supported, append adds placeholder items and buttons and records their
 * form slots. Later calls swap items into those slots with form.set to show or hide the delete
 * button, the backcheck button and the thumbnail. Taking a photo starts the Android camera
 * activity and registers this item as activity listener. onActivityResult finds the photo, then
 * scales, rotates and stores it as JPEG, and notify reloads it as a thumbnail. The delete button
 * removes the stored file, and the backcheck button downloads the photo from the server on a
 * background thread and shows it in a modal.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.client.micro.ui.ImageThumbnailCreator;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives button commands through ItemCommandListener and the camera result through
 * AndroidActivityListener; append must run first, in its supported branch, because the other
 * methods use the items and slot indices it creates.
 */
public class AndroidImageVarItem extends MicroVarItem implements
		ItemCommandListener, AndroidActivityListener {

	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on this code and
	 * returns at once for any other.
	 */
	public static final int ANDROID_ACTIVITY_PHOTO_CAPTURE = 1;
	/**
	 * Used as both the maximum width and height given to scaleDimensions when the variable
	 * reference has no positive max.
	 */
	private static final int DEFAULT_PHOTO_DIMENSION = -1;
	/**
	 * Name of the temp file under the data source root that the camera writes into; it is removed
	 * before each capture and after its bytes are copied.
	 */
	private static final String TEMPFILENAME = "temp.jpg";
	/**
	 * The three commands are default commands of their buttons; commandAction matches both the
	 * item and the command before acting.
	 */
	private Command cmdTakePhoto = new Command(Locale.get(148),
			Command.ITEM, 1);
	private Command cmdDelete = new Command(Locale.get(149),
			Command.ITEM, 1);
	private Command cmdViewBackcheckPhoto = new Command(Locale.get(182),
			Command.ITEM, 1);

	private StringItem m_imageText;
	private MicroFormQuestion m_form;
	private ImageItem m_image;

	private IconCustomItem m_btnDelete;
	private IconCustomItem m_btnViewBackcheckPhoto;

	private IconCustomItem m_btnSnapshot;

	private StringItem m_viewBackcheckPhotoDummy;
	private StringItem m_strDeleteDummy;

	/**
	 * Slot indices returned by form.append; the delete slot alternates between m_strDeleteDummy,
	 * which hides the button, and m_btnDelete.
	 */
	private int m_deleteIndex;
	private int m_viewBackcheckPhotoIndex;
	private int m_imageIndex;
	/**
	 * Set in commandAction just before the camera is launched and read back in onActivityResult.
	 */
	private String m_photoFilePath;
	private Response m_response;

	public AndroidImageVarItem(ClientContext client, SODAVar var) {
		super(client, var);
		// The response is fetched once here, and every response-file read, write and delete is
		// keyed on it plus the variable.
		m_response = getClientContext().getClientEngine().getResponse();
	}

	public void append(MicroFormQuestion form) {
		m_form = form;

		String label = m_var.getLabel();

		if (getClientContext().getMultiMediaManager().photoCaptureSupported()) {
			// some space for backcheck photo
			m_viewBackcheckPhotoDummy = new StringItem(null, "",
					StyleSheet.collapsedformtextStyle);
			// An empty collapsed item holds this slot so the backcheck button can be swapped in
			// later without reordering the form.
			m_viewBackcheckPhotoIndex = form.append(m_viewBackcheckPhotoDummy);
			m_btnViewBackcheckPhoto = new IconCustomItem(null, Locale
					.get(182), ImageCache.loadScaledImage("camera"),
					StyleSheet.iconbuttonStyle);
			m_btnViewBackcheckPhoto
					.setItemCommandListener(this);
			m_btnViewBackcheckPhoto
					.setDefaultCommand(cmdViewBackcheckPhoto);
			m_imageText = new StringItem(label, "",
					StyleSheet.defaultformtextStyle);
			m_imageIndex = form.append(m_imageText);
			// append snapshot button
			m_btnSnapshot = new IconCustomItem(null, Locale.get(148),
					ImageCache.loadScaledImage("camera"),
					StyleSheet.iconbuttonStyle);
			m_btnSnapshot.setItemCommandListener(this);
			m_btnSnapshot.setDefaultCommand(cmdTakePhoto);
			// The snapshot button is appended without keeping its index, so it stays in place;
			// only its text changes.
			form.append(m_btnSnapshot);
			// append delete button
			m_btnDelete = new IconCustomItem(Locale.get(149),
					ImageCache.loadScaledImage("cross"), StyleSheet.iconbuttonStyle);
			m_btnDelete.setItemCommandListener(this);
			// The delete button is not appended itself; the dummy below holds its slot until a
			// photo exists.
			m_btnDelete.setDefaultCommand(cmdDelete);
			// some space for disabled delete button
			m_strDeleteDummy = new StringItem(null, "",
					StyleSheet.collapsedformtextStyle);
			m_deleteIndex = form.append(m_strDeleteDummy);

			// make sure everything is set and enabled
			notify(m_var);
		} else {
			StringItem strItem = new StringItem(null, Locale.get(112),
					StyleSheet.fieldhelptextStyle);
			form.append(strItem);

			/* Set the missing value accordingly */
			m_var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
		}
	}

	/**
	 * Compares by identity; m_image is only set once resizedImage has placed a thumbnail.
	 */
	public boolean isVarItem(Item item) {
		return (item == m_btnDelete) || (item == m_btnSnapshot) || (item == m_imageText)
				|| (item == m_strDeleteDummy) || (item == m_image);
	}

	/**
	 * A missing code of 0 means the variable holds a photo, so the stored response file is read
	 * back and shown; any other code resets the item to the empty state.
	 */
	public void notify(SODAVar var) {
		if (var.getMissing() == 0) {
			ClientDataSource dataSource = getClientContext()
					.getClientDataSource();

			try {
				ClientFileConnection conn = null;
				InputStream in = null;
				
				if (dataSource.hasResponseFile(m_response, m_var.getVariable())) {
					Image image = null;

					try {
						conn = dataSource.openResponseFile(m_response, var
								.getVariable(), false);
						in = conn.openInputStream();
						// Both streams are closed in the finally block before updateImage runs, so
						// the image is fully decoded from the file first.
						image = Image.createImage(in);
					} finally {
						if (in != null) {
							in.close();
						}

						if (conn != null) {
							conn.close();
						}
					}

					// updateImage also handles a null image by updating only the text and buttons.
					updateImage(image);
				}
				else {
					// no stored photo file: reset the buttons
					if (m_response.getTaskType() != Task.TYPE_BACKCHECK) {
						// Outside backcheck, a value marked present without a file shows a failure
						// text and keeps delete enabled so the user can clear it.
						m_imageText.setText("Failed to capture photo.");
						m_form.set(m_imageIndex, m_imageText);
						m_form.set(m_deleteIndex, m_btnDelete); // make sure
																// remove button
																// is enabled
						m_btnSnapshot.setText(Locale.get(150));
					} else {
						// on backcheck, reset the view photo button
						m_form.set(m_viewBackcheckPhotoIndex,
								m_btnViewBackcheckPhoto);
						m_btnSnapshot.setText(Locale.get(150));
					}
				}
			} catch (Exception e) {
				// Reached by any failure opening, reading or decoding the stored file; the
				// snapshot button text is still changed as if a photo existed.
				m_imageText.setText("Failed to capture photo.");
				Log.e("SODA", "Error opening Photo file", e);
				m_form.set(m_imageIndex, m_imageText);
				m_btnSnapshot.setText(Locale.get(150));
			}
		} else {
			// no photo value
			m_imageText.setText("");
			// Putting the dummy back into the delete slot hides the delete button.
			m_form.set(m_imageIndex, m_imageText);
			m_form.set(m_deleteIndex, m_strDeleteDummy); // disable delete
															// button
			m_btnSnapshot.setText(Locale.get(148));
		}
	}
	
	/**
	 * Shows the loading state on the calling thread, then downloads and shows the photo on a new
	 * thread.
	 */
	private void displayImage() {

		Thread downloadPhotoThread = new Thread() {
			private Thread tempThread;

			public void run() {

				try {
					// Keeps a reference to the thread so the modal's listeners can join it.
					tempThread = this;
					// The URL is built from the device's service URL, the response and the
					// variable.
					String photoURI = MicroUtils.getResponseFileURL(
							getClientContext().getClientDevice()
									.getServiceURL(), m_response, m_var);

					String message = "";
					Image image = null;
					Image thumbnailImage = null;
					ByteArrayOutputStream buff = null;

					buff = new ByteArrayOutputStream();
					getClientContext().getSyncManager().downloadResource(
							photoURI, buff);

					image = Image.createImage(buff.toByteArray(), 0, buff
							.toByteArray().length);

					if (image != null) {

						// The size of the message
						// image should not exceed 40% of screen
						// Size
						ImageThumbnailCreator.Size maxThumbSize = new ImageThumbnailCreator.Size();
						// The thumbnail is held to 40% of each screen side; for an 800 by 480
						// screen the limit is 320 high and 192 wide.
						maxThumbSize.height = (int) (getClientContext()
								.getClientGUI().getScreenHeight() * 0.4);
						maxThumbSize.width = (int) (getClientContext()
								.getClientGUI().getScreenWidth() * 0.4);
						ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator
								.thumbnailSize(image, maxThumbSize);
						thumbnailImage = ImageUtils.resizeImage(image,
								thumbSize.width, thumbSize.height);
					}

					MicroFormMessage frm = new MicroFormMessage(
							getClientContext(), message, thumbnailImage);

					// Any command on the modal hides it and then waits for the download thread to
					// finish.
					m_form.showModal(frm, new CommandListener() {
						public void commandAction(Command c, Displayable d) {
							m_form.hideModal();
							try {
								tempThread.join();
							} catch (InterruptedException e) {
								Log.d("SODA",
										"Download photo thread is interrupted while release");
							}

						}
					});
				} catch (Exception e) {
					// Every exception, including a failed download or decode, ends here with a
					// fixed message and no image.
					MicroFormMessage frm = new MicroFormMessage(
							getClientContext(),
							"Error downloading captured media file from server",
							null);
					m_form.showModal(frm, new CommandListener() {
						public void commandAction(Command c, Displayable d) {
							m_form.hideModal();
							try {
								tempThread.join();
							} catch (InterruptedException e) {
								Log.d("SODA",
										"Download photo thread is interrupted while release");
							}

						}
					});
				}
			}
		};

		getClientContext().getClientGUI().displaySyncStart();
		downloadPhotoThread.start();
	}

	public void commandAction(Command c, Item item) {
		if (item == m_btnSnapshot && c == cmdTakePhoto) {
			AndroidMidlet midlet = (AndroidMidlet) getClientContext();
			// If no activity handles image capture, the variable is marked not supported and the
			// listener is removed.
			if (MicroUtils.isIntentAvailable(midlet._getMidletBridge(),
					MediaStore.ACTION_IMAGE_CAPTURE)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The temp path is the data source root plus TEMPFILENAME, converted to an Android
				// file path.
				m_photoFilePath = ((AndroidDataSource) getClientContext()
						.getClientDataSource()).getRoot()
						+ TEMPFILENAME;
				m_photoFilePath = AndroidDataSource
						.getAndroidFilePath(m_photoFilePath);
				File file = new File(m_photoFilePath);
				file.mkdirs();
				// Delete any previous temp file
				if (file.exists()) {
					// Removing any older file means a file at this path after the camera returns
					// must have been written by this capture.
					file.delete();
				}
				// The file URI is given as EXTRA_OUTPUT so the camera saves the full photo at the
				// temp path.
				Uri uri = Uri.fromFile(file);

				Log.v("SODA", "Intent photofilepath=" + m_photoFilePath);

				// Specify the filename as extra data for the intent
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Registered before starting so the result reaches onActivityResult, which removes
				// it again through stopListener.
				midlet._getMidletBridge().addActivityListener(this);
				midlet._getMidletBridge().startActivityForResult(intent,
						ANDROID_ACTIVITY_PHOTO_CAPTURE);
			} else {
				// Set the missing variable to disabled
				m_var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
				stopListener();
				m_form.append(Locale.get(112));
			}
		} else if (item == m_btnViewBackcheckPhoto
				&& c == cmdViewBackcheckPhoto) {
			displayImage();
		} else if (item == m_btnDelete && c == cmdDelete) {
			deletePhoto();
		}
	}

	public void itemStateChanged(Item i) {
	}

	/**
	 * Removes the stored file, logging an IOException rather than stopping, then marks the
	 * variable user-skipped; notify then takes its no-value branch and hides the delete button.
	 */
	protected void deletePhoto() {

		// deleting file from ResponseDataStore
		ClientDataSource dataSource = getClientContext().getClientDataSource();
		try {
			dataSource.deleteResponseFile(m_response, m_var.getVariable());

		} catch (IOException ioe) {
			Log.e("SODA", "Error deleting photo", ioe);
		}

		m_var.setMissing(GeneralConstants.MISSING_USER_SKIPPED);
		// refresh the UI for the missing value
		notify(m_var);
	}
	

	/**
	 * Enables delete and hides the backcheck button whether or not an image was given; only a
	 * non-null image gets a thumbnail.
	 */
	protected void updateImage(Image image) {

		m_imageText.setText(Locale.get(180));
		m_btnSnapshot.setText(Locale.get(150));

		m_form.set(m_deleteIndex, m_btnDelete); // enable delete button
		m_form.set(m_viewBackcheckPhotoIndex, m_viewBackcheckPhotoDummy); // disable backcheck
																// photo button

		if (image != null) {

			// resize bitmap
			ImageThumbnailCreator.Size maxThumbSize = new ImageThumbnailCreator.Size();
			// Same 40% screen limit as the backcheck thumbnail.
			maxThumbSize.height = (int) (getClientContext().getClientGUI()
					.getScreenHeight() * 0.4);
			maxThumbSize.width = (int) (getClientContext().getClientGUI()
					.getScreenWidth() * 0.4);

			ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(
					image, maxThumbSize);
			try {
				Image thumbnailImage = ImageUtils.resizeImage(image,
						thumbSize.width, thumbSize.height);

				// On success the thumbnail replaces the text in the image slot; on failure an
				// error text does.
				resizedImage(thumbnailImage);
			} catch (Exception e) {
				resizeError(e);
			}
		}
	}

	/**
	 * Handles only ANDROID_ACTIVITY_PHOTO_CAPTURE; any other request code returns without removing
	 * the listener.
	 */
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		Log.v("SODA", "onActivityResult: RequestCode=" + requestCode);

		switch (requestCode) {
		case ANDROID_ACTIVITY_PHOTO_CAPTURE:

			// Unregistered first so a single capture is handled once.
			stopListener();

			// Results other than RESULT_OK leave the variable and form unchanged.
			if (resultCode == Activity.RESULT_OK) {
				File photoFile = null;
				try {
					photoFile = new File(m_photoFilePath);
					// The photo is looked for at the temp path first, then at the URI returned in
					// the intent, and last as the newest image in the media store.
					if (photoFile.exists()) {
						Log.v("SODA", "Photo location at specified path: "
								+ m_photoFilePath);
					} else if (data != null && data.getData() != null) {
						
						Log.v("SODA", "Photo location found in Intent Data: "
								+ data.getDataString());

						// The temp file may not exist if the result is
						// returned in the intent data

						// Get from returned Uri
						photoFile = convertImageUriToFile(data.getData());
					} else {
						Log
								.v(
										"SODA",
										"Photo location NOT passed in Intent Data, attempting lookup in Image Store");
						// Or as a last resort lookup where the photo was
						// saved
						photoFile = getLastImageFromImageStore();
					}

					if (photoFile != null) {
						Log.v("SODA", "Found photo at: " + photoFile.getPath());
					} else {
						// With no photo found, the missing code becomes -10 and the item shows an
						// error without touching the stored file.
						m_var.setMissing(-10);
						m_imageText.setText("Error locating file from camera");
						m_form.set(m_imageIndex, m_imageText);
						return;
					}

					try {

						Log.v("SODA", "Saving file to response data storage....");
						// Read from photo temp file location
						// and copy to the datasource.

						ClientDataSource datasource = getClientContext()
								.getClientDataSource();

						// if the file exists delete it so we can re-copy
						if (datasource.hasResponseFile(m_response, m_var
								.getVariable())) {
							// Any earlier photo file is removed before writing, so the new one
							// replaces it.
							datasource.deleteResponseFile(m_response, m_var
									.getVariable());
						}

						// Detached as observer so the value and missing changes made during the
						// copy do not reach this item; it is re-attached in the finally block, and
						// notify is called once explicitly after the write.
						m_var.removeObserver(this);
						ClientFileConnection outputFile = null;
						OutputStream out = null;
						InputStream in = null;
						try {
							// The value "jpeg" is set before the response file is opened for
							// writing.
							m_var.setValue("jpeg", false);

							outputFile = datasource.openResponseFile(m_response,
									m_var.getVariable(), true);
							out = outputFile.openOutputStream();
							in = new FileInputStream(photoFile);

							Log.v("SODA", "Copy photo file to new storage location: " + m_var.getVariable().asString());

							// The variable's max, cast to int, caps both sides of the stored
							// photo; without a positive max the default is used.
							int maxDim = DEFAULT_PHOTO_DIMENSION;
							if (m_var.getVariableRef().getMax() > 0) {
								maxDim = (int) m_var.getVariableRef().getMax();
							}

							ImageThumbnailCreator.Size originalSize = new ImageThumbnailCreator.Size();
							ImageThumbnailCreator.Size maxSize = new ImageThumbnailCreator.Size();
							System.gc();

							// Get original bitmap info
							Bitmap sourceBitmap = BitmapFactory
									.decodeFile(photoFile.getPath());

							// If decodeFile returns null, this line throws and the outer catch
							// below marks the capture failed.
							originalSize.height = sourceBitmap.getHeight();
							originalSize.width = sourceBitmap.getWidth();
							Log.v("SODA", "Original photo size="
									+ originalSize.width + "w x "
									+ originalSize.height + "h");

							maxSize.height = maxDim;
							maxSize.width = maxDim;

							ImageThumbnailCreator.Size newSize = ImageThumbnailCreator
									.scaleDimensions(originalSize, maxSize);

							// A size different from the original means the photo is scaled to
							// newSize, rotated by its EXIF orientation and stored as JPEG at
							// quality 90.
							if (newSize.height != originalSize.height
									|| newSize.width != originalSize.width) {
								// scale the photo
								try {
									Log.v("SODA", "Scaling photo to size="
											+ newSize.width + "w x "
											+ newSize.height + "h");
									Bitmap destBitmap = Bitmap
											.createScaledBitmap(sourceBitmap,
													newSize.width,
													newSize.height, true);
									System.gc();

									// The matrix pivots on the centre of the scaled size, so the
									// rotated bitmap is built from the scaled one.
									Matrix mtx = rotateMatrix(
											photoFile.getPath(), newSize.width,
											newSize.height);

									// recreate
									destBitmap = Bitmap.createBitmap(destBitmap, 0, 0,
											newSize.width, newSize.height, mtx,
											true);

									Log
											.v("SODA",
													"Saving scaled image to JPEG");
									destBitmap.compress(
											Bitmap.CompressFormat.JPEG, 90, out);
									destBitmap.recycle();
									sourceBitmap.recycle();
									System.gc();

								} catch (Exception e) {
									// cannot scale, save image as original
									Log.e("SODA", "Error scaling photo.");
									Log.v("SODA", "Saving original image to JPEG");
									sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
									sourceBitmap.recycle();
									System.gc();
								}
							} else {

								Log.v("SODA", "No scaling required, but apply EXIF value.");

								Log.v("SODA", "Scaling photo to size="
										+ newSize.width + "w x "
										+ newSize.height + "h");

								// Photos within 1024 by 800 are re-encoded with the EXIF rotation
								// applied; for example 1024 by 768 is re-encoded, while 1280 by
								// 720 takes the else branch and its original bytes are copied.
								if (newSize.width  <= 1024 && newSize.height <= 800) {
									Matrix mtx = rotateMatrix(photoFile.getPath(), newSize.width,
											newSize.height);

									
									Bitmap destBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
											newSize.width, newSize.height, mtx,
											true);

									// createBitmap can hand back the source itself, so the source
									// is recycled only when a new bitmap was returned.
									if (destBitmap != sourceBitmap) {
										sourceBitmap.recycle();
									}
									
									System.gc();
									
									Log.v("SODA", "Saving scaled image to JPEG");
									destBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
									destBitmap.recycle();
									System.gc();
								}
								else {
									// copy the original file unchanged
									GeneralUtils.copyBytesFromStream(in, out, (int) photoFile.length());
									sourceBitmap.recycle();
									System.gc();
								
								}
							}
							// A missing code of 0 marks the photo as captured; this is only
							// reached if nothing above threw.
							m_var.setMissing(0);
						} finally {
							// Streams and the connection are closed in a nested try so the
							// observer is re-attached and the source file deleted even if a close
							// throws.
							try {
								if (out != null) {
									out.close();
								}

								if (in != null) {
									in.close();
								}

								if (outputFile != null) {
									outputFile.close();
								}
							} finally {
								m_var.addObserver(this);
								try {
									// the original file is no longer needed
									Log.v("SODA", "Delete original file: "
											+ photoFile.getPath());
									// Deletes the file the photo was read from, whichever of the
									// three lookups found it.
									photoFile.delete();
								} catch (Exception e) {
									Log.e("SODA", "Error: Failed to delete original file");
								}
								photoFile = null;
							}
						}
					} catch (Exception e) {
						// A failed save returns before notify, so the form shows the failure text
						// and not a thumbnail.
						m_var.setMissing(-10);
						m_imageText.setText("Failed to capture photo");
						m_form.set(m_imageIndex, m_imageText);
						Log.e("SODA", "Error saving photo.\n", e);
						return;
					}

					// notify observers of the new value
					notify(m_var);

				} catch (Exception e) {
					// Catches failures of the lookup itself, such as the URI query, and logs the
					// path if one was found.
					m_var.setMissing(-10);
					m_imageText.setText("Failed to capture photo");
					m_form.set(m_imageIndex, m_imageText);
					Log.v("SODA", "Failed to lookup photo file from camera. File: "
							+ (photoFile != null ? photoFile.getPath() : null));
				}

			}

			System.gc();
			break;
		default:
			return;
		}

	}

	/**
	 * Builds a rotation matrix from the EXIF orientation of the given file.
	 * 
	 * @param originalFilename
	 * @return
	 */
	private Matrix rotateMatrix(String originalFilename, int scaledWidth, int scaledHeight) {
		// Starts as identity, so orientations other than 90, 180 or 270, or an unreadable EXIF
		// block, leave the bitmap unrotated; a tag that parseInt rejects throws to the caller.
		Matrix mtx = new Matrix();

		try {
			ExifInterface exif = new ExifInterface(originalFilename);
			String orientString = exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = orientString != null ? Integer
					.parseInt(orientString)
					: ExifInterface.ORIENTATION_NORMAL;
			int rotationAngle = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;
			// The pivot is the centre of the scaled size; for 800 by 600 it is (400, 300).
			mtx.setRotate(rotationAngle, scaledWidth / 2,
					scaledHeight / 2);
		} catch (IOException e) {
			System.out.println("Cannot read EXIF META-DATA");
		}

		return mtx;

	}

	/**
	 * Reads the DATA column of the first row for the URI; with no row it returns null, which the
	 * caller treats as not found.
	 */
	private File convertImageUriToFile(Uri imageUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.ImageColumns.ORIENTATION, };

			AndroidMidlet midlet = (AndroidMidlet) getClientContext();
			cursor = midlet._getMidletBridge().getContentResolver().query(imageUri, proj, null, null, null);

			int file_ColumnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				return new File(cursor.getString(file_ColumnIndex));
			}

			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * In cases where a path is not passed in as a filepath command, or returned
	 * as data, then retrieve from the image store
	 * 
	 * @return
	 */
	private File getLastImageFromImageStore() {
		// Queries external images sorted by DATE_TAKEN descending and takes the first row's DATA
		// column, index 2 in the projection, or returns null when there are no rows.
		Cursor cursor = null;
		File file = null;
		
		try{
			String[] projection = {
			    MediaStore.Images.ImageColumns._ID,
			    MediaStore.Images.ImageColumns.DATE_TAKEN,
			    MediaStore.Images.ImageColumns.DATA
			};
			
			AndroidMidlet midlet = (AndroidMidlet) getClientContext();
			ContentResolver cr = midlet._getMidletBridge().getContentResolver();
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
			null, projection[1] + " DESC");
	
	
			/* Take the most recently taken photo; if several photos were taken
			     * at about the same time, the wrong one may be found.
			     */
			if (cursor.moveToFirst()) {
			    file = new File(cursor.getString(2));
			} else {
			    Log.v("SODA","getLastImageFromImageStore() photo not found");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return file;
	}

	/**
	 * This item offers no single input item, so null is returned.
	 */
	public Item getInputItem() {
		return null;
	}

	/**
	 * Removes this item from the bridge's activity listeners; it is called when capture is
	 * unsupported and again on each capture result.
	 */
	public void stopListener() {
		AndroidMidlet midlet = (AndroidMidlet) getClientContext();
		midlet._getMidletBridge().removeActivityListner(this);
	}

	/**
	 * The thumbnail replaces whatever occupies the image slot, and m_image is kept so isVarItem
	 * can recognise it.
	 */
	public void resizedImage(Image thumbnail) {
		
		m_image = new ImageItem(null, thumbnail, Item.LAYOUT_CENTER, null);
		m_form.set(m_imageIndex, m_image);
		m_form.repaint();
		
	}

	/**
	 * Shows a localized error text in the image slot in place of the thumbnail; the throwable is
	 * not used.
	 */
	public void resizeError(Throwable thr) {
		
		String str = Locale.get(178);
		m_form.set(m_imageIndex, new StringItem(null, str));

	}

}
