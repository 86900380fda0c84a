/*
 * Builds and runs one questionnaire screen from a form descriptor. onShow walks the form's
 * components in order and appends question text, images, audio and video play buttons, and one
 * input item per variable, which it collects in m_varItems; it then adds the screen navigation
 * bars and the menu commands. The two commandAction methods route input: play buttons start the
 * media player, while next, back, selector and quit first stop editing and disable navigation,
 * then queue engine events or show dialogs whose callbacks enable navigation again. The shared
 * state (var items, play-button map, image cache, slider count) is filled by onShow and cleared by
 * onHide, so lookups such as findVarItem and setFocusedVar only find items while the form is
 * shown. Key handling adds back and next shortcuts and moves focus from a plain string item to the
 * next variable input.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BackEvent;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientEngine;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.DiscardResponseEvent;
import com.jaltalor.soda.client.FormEvent;
import com.jaltalor.soda.client.NextEvent;
import com.jaltalor.soda.client.SODAForm;
import com.jaltalor.soda.client.SODAFormText;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.SaveResponseEvent;
import com.jaltalor.soda.client.android.AndroidAudioVarItem;
import com.jaltalor.soda.client.android.AndroidBarcodeVarItem;
import com.jaltalor.soda.client.android.AndroidImageVarItem;
import com.jaltalor.soda.client.android.AndroidMediaPlayer;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.AndroidRemoteLaunchManager;
import com.jaltalor.soda.client.android.AndroidRemoteProperties;
import com.jaltalor.soda.client.android.AndroidVideoVarItem;
import com.jaltalor.soda.client.micro.ui.MediaPlayer;
import com.jaltalor.soda.client.micro.ui.MicroCatVarItem;
import com.jaltalor.soda.client.micro.ui.MicroDateVarItem;
import com.jaltalor.soda.client.micro.ui.MicroGPSVarItem;
import com.jaltalor.soda.client.micro.ui.MicroGridItem;
import com.jaltalor.soda.client.micro.ui.MicroOENVarItem;
import com.jaltalor.soda.client.micro.ui.MicroOETVarItem;
import com.jaltalor.soda.client.micro.ui.MicroRankVarItem;
import com.jaltalor.soda.client.micro.ui.MicroSetVarItem;
import com.jaltalor.soda.client.micro.ui.MicroSliderVarItem;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.AudioComponent;
import com.jaltalor.soda.common.project.FormComponent;
import com.jaltalor.soda.common.project.FormText;
import com.jaltalor.soda.common.project.ImageComponent;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.project.VideoComponent;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MicroFormQuestion 
    extends MicroClientForm
    implements CommandListener, ItemCommandListener
{
    /**
     * Supplies the components, the menu and screen visibility flags, and validation; it is set
     * once in the constructor and read by nearly every method.
     */
    private SODAForm m_form = null;   // form descriptor in project def
    
    /**
     * Commands are created once per instance, so the same objects can be removed by
     * disableNavigation, added again by enableNavigation, and matched by identity in
     * commandAction. Priorities 1 to 4 order them in the menu.
     */
    private Command cmdNext = new Command(Locale.get(147), Command.SCREEN, 1);
    private Command cmdBack = new Command(Locale.get(137), Command.BACK, 2);
    private Command cmdFormSelector = new Command(Locale.get(140), Command.SCREEN, 3);
    private Command cmdQuit = new Command(Locale.get(151), Command.SCREEN, 4);
    /**
     * Default command of every audio and video play button; commandAction(Command, Item)
     * recognises it by identity and looks up the pressed button's component.
     */
    private Command cmdPlay = new Command("Play", Command.ITEM, 12);
    /**
     * Screen buttons are created in onShow only when the matching show flag is set;
     * disableNavigation and enableNavigation test the same flags before touching them.
     */
    private StringItem btnNext;
    private StringItem btnBack;
    private StringItem btnSelector;

    /**
     * Maps each play button item to its audio or video component so a press can be turned back
     * into a file ID.
     */
    private Hashtable m_formMultiMediaButtons = new Hashtable();
    
    /**
     * Set by handleKeyPressed so that handleKeyReleased knows whether the superclass already
     * consumed the matching press.
     */
    private boolean keyPressedHandled = false;
    
    /**
     * Number of slider items built by the current onShow; reset to zero in onHide and read through
     * getNumSliders.
     */
    private int m_numSliders = 0;
    /**
     * Images loaded by loadProjectImage, keyed by Integer file ID; cleared in onHide.
     */
    private Hashtable m_imageCache = new Hashtable();
    /**
     * Created lazily by getMediaPlayer; stopEditing closes it and sets it back to null.
     */
    private MediaPlayer m_player = null;
    /**
     * Var items in display order. A grid is stored once even when it holds several variable rows.
     * findVarItem and getExistGrid search this list linearly.
     */
    private Vector m_varItems = new Vector();   
	
    /**
     * Only stores the descriptor; no UI is built until onShow.
     */
    public MicroFormQuestion(ClientContext context, SODAForm form) {
        super(context, StyleSheet.quesformStyle);
        m_form = form;
    }

    /**
     * Rebuilds the whole screen on every show, because onHide deletes all items. The order is menu
     * commands, one pass over the components, the navigation bars, the command listener, then
     * super.onShow.
     */
    @Override
	public void onShow() {
        if (m_form.showMenuNext()) {
            addCommand(cmdNext);
        }
        if (m_form.showMenuBack()) {
            addCommand(cmdBack);
        }
        if (m_form.showMenu()) {
            addCommand(cmdQuit);
        }

        // isFirstItem suppresses the separator before the first component. isLastItemText tells
        // the separator helpers whether the previous component was a text block.
        boolean isFirstItem = true;
        // An IOException from getComponents, which the separator helpers also call, stops the loop
        // over the remaining components. Items already appended stay, and the navigation bars
        // below are still added.
        try {
        	boolean isLastItemText = false;
            Enumeration iter = m_form.getComponents().elements();
            while (iter.hasMoreElements()) {
            	FormComponent component = (FormComponent) iter.nextElement();
            	// Type 1 components are cast to FormText and shown as question text. A separator
            	// goes before every text except the first, whatever the component count.
            	if (component.getComponentType() == 1) {
            		if (!isFirstItem) {
                		append("", StyleSheet.separatorhomeitemStyle);
            		}
            		isLastItemText = true;
	                SODAFormText text = m_form.getText((FormText) component);
	                StringItem strText = new StringItem(null, text.getLabel(), 
	                		StringItem.BUTTON, StyleSheet.questiontextStyle);
	                append(strText);
            	} else if (component.getComponentType() == 4) {
            		addNonVarItemSeparator(isFirstItem, isLastItemText);
            		isLastItemText = false;
            		try {
            			// Type 4 components are images limited to 90% of the screen width; for
            			// example a 480-pixel screen gives maxWidth 432, because the cast
            			// truncates. Any Throwable while loading is replaced by a text line, so
            			// one bad file does not stop the form from being built.
            			int fileID = ((ImageComponent) component).getFileID();
            			ProjectFile file = getClientContext().getClientEngine().
            			getProjectUI().getProjectFile(fileID);
            			int maxWidth = (int)(getMicroClientGUI().getScreenWidth() * .90);
            			append(ImageUtils.loadProjectFileImage(file, getClientContext().
            				getClientDataSource(), maxWidth), 
            				StyleSheet.imageitemquestionformprojectlogoStyle);
            		} catch (Throwable e) {
                		append("Failed to load image");
            		}
                } else if (component.getComponentType() == 3) {
            		addNonVarItemSeparator(isFirstItem, isLastItemText);
            		isLastItemText = false;
            		// Audio (type 3) and video (type 5) get a play button only when the multimedia
            		// manager reports playback support; otherwise a localized text is shown. The
            		// button is registered in m_formMultiMediaButtons so a press can be mapped
            		// back to its component.
            		if (getClientContext().getMultiMediaManager().audioPlaybackSupported()) {
            			IconCustomItem btnPlay = new IconCustomItem(Locale.get(136),
            					ImageCache.loadScaledImage("sound"), StyleSheet.iconbuttonStyle);
            			btnPlay.setItemCommandListener(this);
            			btnPlay.setDefaultCommand(cmdPlay);
            			m_formMultiMediaButtons.put(btnPlay, component);
            			append(btnPlay);
            		} else {
            			append(Locale.get(112));
            		}                	
                } else if (component.getComponentType() == 5) {
            		addNonVarItemSeparator(isFirstItem, isLastItemText);
            		isLastItemText = false;
            		if (getClientContext().getMultiMediaManager().videoPlaybackSupported()) {
            			IconCustomItem btnPlay = new IconCustomItem(Locale.get(167),
            					ImageCache.loadScaledImage("television"), StyleSheet.iconbuttonStyle);
            			btnPlay.setItemCommandListener(this);
            			btnPlay.setDefaultCommand(cmdPlay);
            			m_formMultiMediaButtons.put(btnPlay, component);
            			append(btnPlay);
            		} else {
            			append(Locale.get(112));
            		}                	
            	} else if (component.getComponentType() == 2) {
	                // Type 2 components reference a variable. The existing grid is looked up
	                // before the separator, so a display-style-10 variable that joins an existing
	                // grid gets no separator (isNotGrid is false).
	                VariableRef varRef = (VariableRef) component;
	                SODAVar var = m_form.getSODAVar(varRef);    
	                MicroGridItem gridItem = getExistGrid();
	                addVarItemSeparator(isFirstItem, isLastItemText, var,((gridItem == null) || 
	                		(varRef.getDisplayStyle() != 10)));
	                isLastItemText = false;
	                // Each variable type maps to an input item that appends itself to this form
	                // and is recorded in m_varItems for later lookup, focus and listener shutdown.
	                // An unmatched type adds nothing.
	                switch (var.getType()) {
	                case 1:
	                	MicroVarItem numericVarItem;
	                    // Display style 8 selects a slider item and increments m_numSliders; any
	                    // other style uses the MicroOENVarItem.
	                    if (var.getVariableRef().getDisplayStyle() == 8) {
	                    	numericVarItem = new MicroSliderVarItem(getClientContext(), var);
	                        m_numSliders++;
	                    } else {
	                    	numericVarItem = new MicroOENVarItem(getClientContext(), var);
	                    }	                    	
	                    numericVarItem.append(this);
	                    m_varItems.addElement(numericVarItem);
	                    break;
	                case 2:
	                    // Display style 9 selects the barcode item; other styles use the
	                    // MicroOETVarItem.
	                    if (var.getVariableRef().getDisplayStyle() == 9) {                    	
	                        AndroidBarcodeVarItem varBarcodeItem = new AndroidBarcodeVarItem(getClientContext(), var);
	                        varBarcodeItem.append(this);
	                        m_varItems.addElement(varBarcodeItem);	
	                    } else {
	                    	MicroOETVarItem varItem = new MicroOETVarItem(getClientContext(), var);
	                        varItem.append(this);
	                        m_varItems.addElement(varItem);
	                    }
	                    break;
	                case 3:
	                	MicroDateVarItem varItem = new MicroDateVarItem(getClientContext(), var);
	                    varItem.append(this);
	                    m_varItems.addElement(varItem);
	                    break;	
	                case 4:
	                	// With display style 10, the first such variable creates the MicroGridItem
	                	// and stores it in m_varItems; later ones of type 4 or 5 only add a row.
	                	// For example, three consecutive style-10 variables give one m_varItems
	                	// entry with three rows.
	                	if (varRef.getDisplayStyle() == 10) {
	                		if (gridItem == null) {
	                			gridItem = new MicroGridItem(getClientContext(), var);
	                			gridItem.append(this);
	                			gridItem.appendCatRow(var);
	                            m_varItems.addElement(gridItem);
	                		} else {
	                			gridItem.appendCatRow(var);
	                		}	                		
	                	} else {
	                		MicroCatVarItem varItem2 = new MicroCatVarItem(getClientContext(), var);
	                        varItem2.append(this);
	                        m_varItems.addElement(varItem2);
	                	}	                    
	                	break;
	                case 5:
                		if (varRef.getDisplayStyle() == 10) {
                			if (gridItem == null) {
                				gridItem = new MicroGridItem(getClientContext(), var);
                				gridItem.append(this);
                				gridItem.appendSetRow(var);
                	            m_varItems.addElement(gridItem);
                			} else {
                				gridItem.appendSetRow(var);
                			}	                		
                		} else {
                			MicroSetVarItem varItem3 = new MicroSetVarItem(getClientContext(), var);                        	
                            varItem3.append(this);
                            m_varItems.addElement(varItem3);
                		}
	                	break;
	                case 6:
	                	MicroRankVarItem varItem4 = new MicroRankVarItem(getClientContext(), var);                    	
                        varItem4.append(this);
                        m_varItems.addElement(varItem4);
	                	break;                    
	                case 7:
	                	MicroVarItem imageVarItem = new AndroidImageVarItem(getClientContext(), var);
	                    imageVarItem.append(this);
	                    m_varItems.addElement(imageVarItem);
	                    break;	
	                case 8:
	                	// When capture is unsupported, the variable is marked missing with
	                	// MISSING_NOT_SUPPORTED and a localized notice takes the place of the
	                	// input.
	                	if (getClientContext().getMultiMediaManager().audioCaptureSupported()) {	                    
		                    MicroVarItem audioVarItem = new AndroidAudioVarItem(getClientContext(), var);
		                    audioVarItem.append(this);
		                    m_varItems.addElement(audioVarItem);
	                	} else {
	                		var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
	                		append(Locale.get(112));
	                	}
	                    break;
	                case 9:
	                	if (getClientContext().getMultiMediaManager().videoCaptureSupported()) {	                    
		                    MicroVarItem videoVarItem = new AndroidVideoVarItem(getClientContext(), var);
		                    videoVarItem.append(this);
		                    m_varItems.addElement(videoVarItem);
	                	} else {
	                		var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
	                		append(Locale.get(112));
	                	}	                    
	                    break;	
	                case 10:
	                	MicroGPSVarItem varItem5 = new MicroGPSVarItem(getClientContext(), var);                    	
	                	varItem5.append(this);
	                	m_varItems.addElement(varItem5);
	                	break;	                   
	                }
            	}
            	// Cleared after the first component of any type, including components that
            	// appended nothing.
            	if (isFirstItem) {
            		isFirstItem = false;
            	}
            }
        } catch (IOException e) {
            // must be result of getComponents
            append("Failed to get components");
        }

        // Two-column bar with back on the left and next on the right. An empty StringItem fills a
        // hidden side so the other button keeps its column.
        Container navBar = new Container(false, StyleSheet.navbarcontainer2colStyle);
        if (m_form.showScreenBack()) {
        	// Languages other than "eng" get the small-font button styles; the wiring is the same
        	// in both branches.
        	if (Locale.LANGUAGE.compareTo("eng") == 0) {
        		btnBack = new StringItem(null, Locale.get(137), StringItem.BUTTON, StyleSheet.backbuttonStyle);
        		btnBack.setItemCommandListener(this);
        		btnBack.setDefaultCommand(cmdBack);
        		navBar.add(btnBack);
        	} else {
        		btnBack = new StringItem(null, Locale.get(137), StringItem.BUTTON, StyleSheet.backbuttonsmallfontStyle);
        		btnBack.setItemCommandListener(this);
        		btnBack.setDefaultCommand(cmdBack);
        		navBar.add(btnBack);
        	}
        } else {
            navBar.add(new StringItem(null, null));
        }
        
        if (m_form.showScreenNext()) {
        	if (Locale.LANGUAGE.compareTo("eng") == 0) {
        		btnNext = new StringItem(null, Locale.get(147), StringItem.BUTTON, StyleSheet.nextbuttonStyle);
        		btnNext.setItemCommandListener(this);
        		btnNext.setDefaultCommand(cmdNext);
        		navBar.add(btnNext);
        	} else {
        		btnNext = new StringItem(null, Locale.get(147), StringItem.BUTTON, StyleSheet.nextbuttonsmallfontStyle);
        		btnNext.setItemCommandListener(this);
        		btnNext.setDefaultCommand(cmdNext);
        		navBar.add(btnNext);
        	}
        } else {
            navBar.add(new StringItem(null, null));
        }
        
        append(UiAccess.cast(navBar));
        
        // The form selector button sits in its own bar below the navigation bar.
        if (m_form.showFormSelector()) {
        	Container gotoBar = new Container(false, StyleSheet.gotobuttonbarStyle);
        	if (Locale.LANGUAGE.compareTo("eng") == 0) {
	            btnSelector = new StringItem(null, Locale.get(140), StringItem.BUTTON,
	                    StyleSheet.formselectorbuttonStyle);
	            btnSelector.setItemCommandListener(this);
	            btnSelector.setDefaultCommand(cmdFormSelector);
	            gotoBar.add(btnSelector);
        	} else {
        		btnSelector = new StringItem(null, Locale.get(140), StringItem.BUTTON,
	                    StyleSheet.formselectorbuttonsmallfontStyle);
	            btnSelector.setItemCommandListener(this);
	            btnSelector.setDefaultCommand(cmdFormSelector);
	            gotoBar.add(btnSelector);
        	}
            append(UiAccess.cast(gotoBar));
        }

        // When launched remotely, the form's alias is passed to the remote launch manager each
        // time the form is shown.
        if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely){
            AndroidRemoteLaunchManager.packCurrentForm(m_form.getFormDef().getAlias());
        }

        // The listener is set only after all items exist; item commands forwarded by
        // commandAction(Command, Item) reach this same listener.
        setCommandListener(this);
        super.onShow();
	} 
	
    /**
     * With fewer than three components, every item except the first gets a separator. With three
     * or more, the separator is skipped after a text, so the text stays attached to what follows.
     * For example, with [text, image, audio] the image gets none and the audio gets one.
     */
    private void addNonVarItemSeparator(boolean isFirstItem, boolean isLastItemText) throws IOException {
    	if (m_form.getComponents().size() < 3) {
    		if (!isFirstItem) {
        		append("", StyleSheet.separatorhomeitemStyle);
    		}
    	} else if ((isLastItemText == false) && (isFirstItem == false)) {
    		append("", StyleSheet.separatorhomeitemStyle);
    	}
    }
    
    /**
     * Uses the same two cases, and a row joining an existing grid never gets a separator. With
     * three or more components, a variable right after a text gets a separator only if it has a
     * non-empty label of its own.
     */
    private void addVarItemSeparator(boolean isFirstItem, boolean isLastItemText, SODAVar var,
    		boolean isNotGrid) throws IOException {
    	if (m_form.getComponents().size() < 3) {
    		if ((!isFirstItem) && (isNotGrid)) {
        		append("", StyleSheet.separatorhomeitemStyle);
    		}
    	} else if (!isFirstItem) {
	    	if (isLastItemText) {
	    		if ((var.getLabel() != null) && (var.getLabel().length() > 0) && (isNotGrid)) {
	    			append("", StyleSheet.separatorhomeitemStyle);
	    		}
	    	} else {
	    		if (isNotGrid) {
	    			append("", StyleSheet.separatorhomeitemStyle);
	    		}	    		
	    	}
    	}
    }

    /**
     * Returns the first stored item whose variable has display style 10, cast to MicroGridItem, or
     * null when there is none.
     */
    private MicroGridItem getExistGrid() {
    	@SuppressWarnings("rawtypes")
		Enumeration itr = m_varItems.elements();
    	MicroVarItem item;
    	while (itr.hasMoreElements()) {
    		item = (MicroVarItem) itr.nextElement();
    		if (item.getVar().getVariableRef().getDisplayStyle() == 10) {
    			return (MicroGridItem) item;
    		}
    	}
    	return null;
    }
    
	/**
	 * Clears everything onShow built so the next onShow starts from an empty form. The media
	 * player is left alone here; stopEditing handles it.
	 */
	@Override
	public void onHide() {
        deleteAll();
        m_formMultiMediaButtons.clear();
        m_imageCache.clear();
        m_varItems.removeAllElements();
        m_numSliders = 0;
	}	

    /**
     * When the variable's label is empty, the first component's text is used instead, but only if
     * the form has more than one component and the first one is type 1. Otherwise the empty or
     * null label is returned. An IOException also leaves the original label.
     */
    public String getVarLabel(SODAVar var) {
        String label = var.getLabel();
        if (GeneralUtils.isStringEmpty(label)) {
            // label is empty, use question text instead
            try {
                if (m_form.getComponents().size() > 1) {
                    FormComponent component = (FormComponent) m_form.getComponents().elementAt(0);
                    if (component.getComponentType() == 1) {
                        SODAFormText text = m_form.getText((FormText) component);
                        label = text.getLabel();
                    }
                }
            } catch (IOException e) {
                // must be result of getComponents
            }
        }
        return label;
    }
    
    /**
     * Counts only sliders from the current display; it is zero after onHide.
     */
    public int getNumSliders() {
    	return m_numSliders;
    }

    /**
     * Style-10 variables are focused through their row inside the shared grid, and all others
     * through their own input item. Nothing happens when no item is found, for example after
     * onHide.
     */
    public void setFocusedVar(SODAVar var) {
    	if (var.getVariableRef().getDisplayStyle() == 10) {
    		MicroGridItem grid = getExistGrid();
    		if (grid != null) {
    			Item gridRowItem = grid.getRowVarItem(var);
    			if (gridRowItem != null) {
    	            UiAccess.focus(this, gridRowItem);		
    			}
    		}
    	} else {
    		MicroVarItem varItem = findVarItem(var);
    		if (varItem != null) {
                UiAccess.focus(this, varItem.getInputItem());		
    		}
    	}         
    }

    /**
     * Removes all menu commands and detaches the listener and default command from each shown
     * screen button, so presses do nothing while a command is being processed.
     */
    @Override
	public void disableNavigation() {
        removeAllCommands();  
        if (m_form.showScreenNext()) {
        	btnNext.setItemCommandListener(null);
        	btnNext.setDefaultCommand(null);
        }
        if (m_form.showScreenBack()) {
        	btnBack.setItemCommandListener(null);
        	btnBack.setDefaultCommand(null);
        }
        if (m_form.showFormSelector()) {
        	btnSelector.setItemCommandListener(null);
        	btnSelector.setDefaultCommand(null);
        }
    }

    /**
     * Reverses disableNavigation using the same flags as onShow. It is called from event onFinish
     * callbacks, from dialog cancel paths and directly after immediate outcomes.
     */
    @Override
	public void enableNavigation() {    	
    	if (m_form.showMenuNext()) {
            addCommand(cmdNext);
        }
        if (m_form.showMenuBack()) {
            addCommand(cmdBack);
        }
        if (m_form.showMenu()) {
            addCommand(cmdQuit);
        }
        if (m_form.showScreenNext()) {
        	btnNext.setItemCommandListener(this);
        	btnNext.setDefaultCommand(cmdNext);
        }
        if (m_form.showScreenBack()) {
        	btnBack.setItemCommandListener(this);
        	btnBack.setDefaultCommand(cmdBack);
        }
        if (m_form.showFormSelector()) {
        	btnSelector.setItemCommandListener(this);
        	btnSelector.setDefaultCommand(cmdFormSelector);
        }
    }

    /**
     * Runs before every menu or screen command. It closes any media player (the field is nulled
     * even if close fails), commits the focused text field through itemStateChanged, and then
     * stops every var item's listener.
     */
    private void stopEditing() {
    	// stop media player    	
    	if (m_player != null) {
    		try {
    			m_player.close();
    		} catch (IOException ioe) {
    			System.out.println("Error stoping media player " + ioe.getMessage());
    		} finally {
    			m_player = null;
    		}
    	}
    	// stop active text field
    	Item item = UiAccess.getFocusedItem(this);
    	if ((item != null) && 
    			(UiAccess.cast(item) instanceof MicroTextField)) {
    		MicroVarItem varItem = findVarItem(item);
    		varItem.itemStateChanged(item);
    	}  
    	// stop listeners
    	Enumeration iter = m_varItems.elements();
    	MicroVarItem varItem;
        while (iter.hasMoreElements()) {
        	varItem = (MicroVarItem) iter.nextElement();
        	varItem.stopListener();
        }
    }
    
    /**
     * Asks each var item whether it owns the given UI item; returns the first that does, or null.
     */
    public MicroVarItem findVarItem(Item item){
        Enumeration iter = m_varItems.elements();
        MicroVarItem varItem;
        while (iter.hasMoreElements()) {
        	varItem = (MicroVarItem) iter.nextElement();
            if (varItem.isVarItem(item)) {
                return varItem;
            }
        }
        return null;
    }
    
    /**
     * Matches by reference identity, not equals, so only the SODAVar instance used to build the
     * item is found.
     */
    public MicroVarItem findVarItem(SODAVar var){
        Enumeration iter = m_varItems.elements();
        MicroVarItem varItem;
        while (iter.hasMoreElements()) {
        	varItem = (MicroVarItem) iter.nextElement();
            if (varItem.getVar() == var) {
                return varItem;
            }
        }
        return null;
    }

    /**
     * The play command is resolved through the button map: audio plays as "audio/mpeg" and video
     * as "video/mpeg". Every other item command, such as a screen button, is forwarded to the
     * registered command listener, which onShow set to this form, so it ends up in
     * commandAction(Command, Displayable).
     */
    public void commandAction(Command c, Item item) {
    	if (c == cmdPlay) {
    		FormComponent component = (FormComponent) m_formMultiMediaButtons.get(item);
    		if (component.getComponentType() == 3) {
    			playProjectFile(((AudioComponent) component).getFileID(), "audio/mpeg");
    		} 
    		if (component.getComponentType() == 5) {
    			playProjectFile(((VideoComponent) component).getFileID(), "video/mpeg");
    		}    		
    	} else {
    		UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
    	}
    }
    
	@Override
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
		// Stores the superclass result so the release handler can skip keys whose press was
		// already consumed.
		keyPressedHandled =  super.handleKeyPressed(keyCode, gameAction);
		return keyPressedHandled;
	}
	
	@Override
    protected boolean handleKeyReleased(int keyCode, int gameAction){
		boolean handled = super.handleKeyReleased(keyCode, gameAction);
		
		// Acts only when neither the press nor the release was handled by the superclass; soft
		// keys are returned unhandled.
		if (!keyPressedHandled && !handled) {
		    if (UiAccess.isSoftKey(keyCode, gameAction, this)) {
		        return handled;
		    }
			// The super method failed to handle the navigation so we check it
			int index = UiAccess.getFocusedIndex(this);			
			Item currentItem = UiAccess.getFocusedItem(this);
			
			// Shortcuts are ignored while a text field has focus. Each one fires only if that
			// navigation is shown in the menu or on the screen, and it runs as if the command
			// itself had been issued.
			if (!(currentItem instanceof MicroTextField)) {
				// Back shortcut
				if (keyCode == 42) {
					if (m_form.showMenuBack() || m_form.showScreenBack()) {
						UiAccess.handleCommand(this, UiAccess.cast(cmdBack));
						return true;
					}
				}			
				// Next shortcut
				if (keyCode == 35) {
					if (m_form.showMenuNext() || m_form.showScreenNext()) {
						UiAccess.handleCommand(this, UiAccess.cast(cmdNext));
						return true;
					}						
				}
			}
			// When a StringItem has focus, the scan starts at it and runs downwards to the first
			// item that belongs to a var item. Focus moves to that item's input, and the key is
			// replayed there, first as a press and then as a release if the press was not handled.
			if (currentItem instanceof StringItem) {
				// Optimized tab order
				// Navigate down
				if (index < (size() - 1)) {				
					boolean navigated = false;
					for (int i = index; i < size(); i++) {
						if (navigated == false) {
							Item item = get(i);
			        		MicroVarItem varItem = findVarItem(item);
			        		if (varItem != null) {
			        			Item focusItem = varItem.getInputItem();			        			
			        			if (focusItem != null) {
			        				UiAccess.focus(this, focusItem);
			        				handled = UiAccess.handleKeyPressed
			        					(focusItem, keyCode, gameAction);
			        				if (!handled) {
			        					handled = UiAccess.handleKeyReleased
			        						(focusItem, keyCode, gameAction);
			        				}
			        			}
			        			return handled;
			        		}        		
						}
					}
				}				
			}
		}  else {
			// The press was consumed, so the release is reported as handled too.
			handled = true;
		}
		return handled;
	}
	
    /**
     * File ID 0 returns null without touching the cache. Otherwise the cached image is returned,
     * or the file is loaded, scaled for the screen DPI and cached under its ID. The stream and
     * connection are closed even if decoding fails, and an IOException propagates to the caller.
     */
    public de.belrovo.polish.android.lcdui.Image loadProjectImage(int fileID) throws IOException {
        de.belrovo.polish.android.lcdui.Image image = null;
        if (fileID != 0) {
            image = (de.belrovo.polish.android.lcdui.Image) m_imageCache.get(new Integer(fileID));
            if (image == null) {
                ClientDataSource dataSource = getClientContext().getClientDataSource();
                ProjectFile file = getClientContext().getClientEngine().
                    getProjectUI().getProjectFile(fileID);
                ClientFileConnection fconn = dataSource.openProjectFile(file, false);
                InputStream in = fconn.openInputStream();
                try {
                    image = de.belrovo.polish.android.lcdui.Image.createImage(in);
                    image = ImageUtils.scaleUserImageForDpi(image, 
                            getMicroClientDevice().getScreenDPI(), ImageUtils.HIGH_DPI_PROJECT_RESOURCE_IMAGE_SCALE_FACTOR);
                    m_imageCache.put(new Integer(fileID), image);
                } finally {
                    in.close();
                    fconn.close();
                }
            }
        }
        return image;
    }
    
    /**
     * Plays the project file in the media player and closes the file again. A failure is printed,
     * not thrown.
     */
    private void playProjectFile(int fileID, String contentType) {
    	// Any Throwable from the file lookup, opening or playback is caught here, so a media
    	// failure never reaches the command handler.
    	try {
    		ProjectFile projectFile = getClientContext().getClientEngine().
    		getProjectUI().getProjectFile(fileID);
    		ClientFileConnection file = getClientContext().getClientDataSource().
    		openProjectFile(projectFile, false);
    		try {
    			// The lazily created player is reused for every clip until stopEditing closes it.
    			MediaPlayer player = getMediaPlayer();
    			player.setMedia(file, contentType);
    			player.play();
    		} finally {
    			file.close();
    		}
    	} catch (Throwable e) {
    		System.out.println("Error playing " + contentType + " " + e.getMessage());
    	}
    }

    /**
     * Creates the Android player on first use; stopEditing closes it and clears the field.
     */
    public MediaPlayer getMediaPlayer() {
    	if (m_player == null) {
			// Instantiate a media player
    		m_player = new AndroidMediaPlayer();
    	}
		return m_player;
    }

	/**
	 * Every command first commits edits and disables navigation. Each branch must then enable
	 * navigation again, either directly or in an event or dialog callback, or the screen stays
	 * locked.
	 */
	public void commandAction(Command c, Displayable d) {
    	stopEditing();
        disableNavigation();

        // Next proceeds only when the form validates; the engine processes a NextEvent and its
        // onFinish enables navigation. A failed validation or an IOException enables it at once.
        if (c == cmdNext) {
        	try {
	            if (m_form.validate()) {
	            	getClientContext().getClientEngine().resetLastEditedTime();
                    getClientContext().getClientEngine().queueEvent(
	                    new NextEvent(new FormEvent.FormEventListener() {
                            public void onFinish() {
	                            enableNavigation();
	                        }
	                    }));
                } else {
	                enableNavigation();
	            }
        	} catch (IOException e) {
        		enableNavigation();
        	}
        }

        // The selector also needs a valid form; it then turns off the engine timeout and displays
        // the selector screen.
        if (c == cmdFormSelector) {
        	try {
	            if (m_form.validate()) {
	            	getClientContext().getClientEngine().disableTimeout();
                    MicroFormSelector selector = new MicroFormSelector(getClientContext());
                    getMicroClientGUI().display(selector);
                    enableNavigation();
	            } else {
	                enableNavigation();
	            }
        	} catch (IOException e) {
        		enableNavigation();
        	}
        }        
        
        else if (c == cmdBack) {
        	// Back is queued without validation, and its onFinish enables navigation again.
        	getClientContext().getClientEngine().resetLastEditedTime();
            getClientContext().getClientEngine().queueEvent(
                new BackEvent(new FormEvent.FormEventListener() {
                    public void onFinish() {
                        enableNavigation();
                    }
                }));
        }
        
        else if (c == cmdQuit) {
        	getClientContext().getClientEngine().resetLastEditedTime();
            final Response response = getClientContext().getClientEngine().getResponse();
            // A response whose task ID equals the device's demo task ID is discarded at once, with
            // no password and no menu.
            if (response.getTaskID() == getMicroClientDevice().getDemoTaskID()) {
            	// special case - response has not been saved yet - just throw it out
            	getClientContext().getClientEngine().queueEvent(
            	         new DiscardResponseEvent(1));
            } else {
	            // if there is a quit password, show a password dialog, otherwise just show
	            // our menu of options and quit
            	try {
	            	// A null quit password goes straight to the quit menu; otherwise a modal text
	            	// box asks for it. A wrong non-empty entry shows an error message, while an
	            	// empty entry or any other command only closes the modal.
	            	final String quitPassword = getClientContext().getClientDevice().
	            		getQuitPassword(response.getProjectID());
	            	if (quitPassword != null) {
	            		MicroFormTextBox input = new MicroFormTextBox(getClientContext(), 
	            				Locale.get(191), "");
	            		showModal(input, new CommandListener() {
	            			public void commandAction(Command c, Displayable d) {
	            				final MicroFormTextBox input = (MicroFormTextBox) d;
	            				String pw = input.getText();
	            				hideModal();
	            				if (c == input.getCmdOk()) {
	            					if (quitPassword.equals(pw)) {
	            						displayQuitMenu();
	            					} else {
	            						if (pw.length() > 0) {
	            							MicroFormMessage error = new MicroFormMessage(getClientContext(),
	            									Locale.get(190), ImageCache.getMessageErrorIcon());
	            							getMicroClientGUI().displayMessage(error, null);
	            						}
	            					}
	            				}
	            			}
	            		});
	            	} else {
	            			displayQuitMenu();
	            	}  
            	} catch (IOException e) { }
            	// Navigation is enabled as soon as the prompt or menu has been shown, not after
            	// the user answers.
            	enableNavigation();
            }
        	
        }
    }

	/**
	 * Chains three dialogs, each with three options and default index 2. The first saves with
	 * SaveResponseEvent(1) on option 0 or opens the second on option 1. The second saves with code
	 * 4 or opens the third, which discards on option 1. Each remaining choice restores menu
	 * visibility and enables navigation.
	 */
	private void displayQuitMenu() {
		String[] options = new String[] {Locale.get(153), Locale.get(154), Locale.get(164)};
		MicroFormDialog dialog = new MicroFormDialog(getClientContext(), 
				Locale.get(152), options, 2, ImageCache.loadScaledImage("help"));
		// Captured so the nested listeners can pass this form to menuVisibilityController.
		final Form question = this;
		getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener() {
		    @Override
		    public void onSelected(int option) {
		        // option: 0 save, 1 discard, or 2 cancel 
		        if (option == 0){
		        	getClientContext().getClientEngine().
		            queueEvent(new SaveResponseEvent(1, ClientEngine.MENU, true));
		        } else if (option == 1) {
			        getClientContext().getClientEngine().resetLastEditedTime();
			        String[] options =  new String[] {Locale.get(161), Locale.get(155), Locale.get(164)};
			        MicroFormDialog dialog = new MicroFormDialog(getClientContext(), 
			        		Locale.get(160), options, 2, ImageCache.loadScaledImage("help"));
			        getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener() {
		                @Override
		                public void onSelected(int option) {
		                    // option: 0 save, 1 discard, or 2 cancel 
		                    if (option == 0){
		                        getClientContext().getClientEngine().
		                        queueEvent(new SaveResponseEvent(4, ClientEngine.MENU, true));
		                    } else if (option == 1){
		                        // quit without saving
		                        getClientContext().getClientEngine().resetLastEditedTime();
                                String[] options = new String[]{Locale.get(157), Locale.get(159), Locale.get(164)};
		                        MicroFormDialog dialog = new MicroFormDialog(getClientContext(), 
		                                Locale.get(156), options, 2, ImageCache.loadScaledImage("help"));
		                        getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener() {
		                            @Override
		                            public void onSelected(int option) {
		                                // Only option 1 discards; any other choice returns to the
		                                // form.
		                                if (option == 1) {
		                                	getClientContext().getClientEngine().
		                                    queueEvent(new DiscardResponseEvent(1));
		                                } else {
                                            MicroUtils.menuVisibilityController((AndroidMidlet) getMicroClientGUI().getMIDlet(), question);      		                                    
		                                	enableNavigation();
		                                }
		                            }
                                });
		                    } else {
                                MicroUtils.menuVisibilityController((AndroidMidlet) getMicroClientGUI().getMIDlet(), question);      		                        
		                    	enableNavigation();
		                    }

		                }
		            });
		        } else {
                    MicroUtils.menuVisibilityController((AndroidMidlet) getMicroClientGUI().getMIDlet(), question);      		                        		            
		        	enableNavigation();
		        }
		        
		    }
		});
	}

	/**
	 * Reports no state by returning null; setState ignores its argument.
	 */
	@Override
	public byte[] getState() throws IOException {
		return null;
	}

	@Override
	public void setState(byte[] state) throws IOException {		
	}  
   
}
