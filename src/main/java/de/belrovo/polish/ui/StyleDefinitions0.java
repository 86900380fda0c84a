/*
 * Builds every named Style that StyleSheet keeps in static fields, then indexes them by name in
 * StyleSheet.stylesByName. The work is split over initStyles0, initStyles1 and initStyles2, which
 * build 100, 100 and 11 styles; initStyles2 then ends with 211 put calls, one per style. Each
 * Style gets a name, an int, a background, a border and two arrays of equal length: short keys,
 * and the objects written at the same indexes. Many styles store references to other styles read
 * back from StyleSheet fields, so the methods must run in the order 0, 1, 2. A field read before
 * it is assigned is still null and would be stored as null. Backgrounds held in StyleSheet fields
 * are passed by reference, so one instance is shared by every style that names it.
 */
package de.belrovo.polish.ui;

import de.belrovo.polish.ui.backgrounds.BorderedRoundRectBackground;
import de.belrovo.polish.ui.backgrounds.RoundRectBackground;
import de.belrovo.polish.ui.backgrounds.SimpleBackground;
import de.belrovo.polish.ui.borders.BottomBorder;
import de.belrovo.polish.ui.borders.RoundRectBorder;
import de.belrovo.polish.ui.borders.SimpleBorder;
import de.belrovo.polish.ui.borders.TopBorder;
import de.belrovo.polish.ui.texteffects.ShadowTextEffect;

/*
 * Creates the style instances held by StyleSheet and registers them by name.
*/
class StyleDefinitions0 {

	/**
	 * Builds the first 100 styles: the default style, the plain and browser styles, labelstyle,
	 * title and most of the focused variants. The only Style fields it reads back are
	 * labelstyleStyle and labelstylenewlineStyle. Both are assigned earlier in this same method,
	 * so it does not depend on the other two methods. It does read the background and border
	 * fields of StyleSheet, which must already hold their values when it runs.
	 */
	protected static final void initStyles0(){
		// The default style gets empty arrays of length 0, while the image item styles below pass
		// null for both arrays. Its background and border are whatever
		// StyleSheet.defaultBackground and defaultBorder hold at the moment this line runs.
		StyleSheet.defaultStyle = new Style(
			"default"
			,0
			,StyleSheet.defaultBackground
			,StyleSheet.defaultBorder
			,(short[])new short[0]
			,(Object[])new Object[0]
		);

		// One of five styles built with int 3, no background, no border and null key and value
		// arrays. The others are imageitemprocessing, imageitemdialog, imageitemsplash and
		// imageitemquestionformprojectlogo.
		StyleSheet.imageiteminviteStyle = new Style(
			"imageiteminvite"
			,3
			,null
			,null
			,(short[])null
			,(Object[])null
		);

		// Keys -4 and 145 each pair with a Dimension of 10 and false. The SimpleBackground wraps a
		// Color created here, so this style shares no background instance with any other style.
		StyleSheet.verticalspace10Style = new Style(
			"verticalspace10"
			,0
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)-4
				,(short)145
			}
			,(Object[])new Object[]{
				new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
			}
		);

		// One key, 227, paired with a Dimension of 0 built with true. No other style in this file
		// uses key 227.
		StyleSheet.collapsedformtextStyle = new Style(
			"collapsedformtext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)227
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,true
				)
			}
		);

		// A single key -17 paired with a Color of 0 and false. The same key and value pair recurs
		// in many later text styles, for example middlealignedtext and labelstyle.
		StyleSheet.infoStyle = new Style(
			"info"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)-17
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
			}
		);

		// Same shape as imageiteminvite: int 3, no background or border, and null arrays rather
		// than empty ones.
		StyleSheet.imageitemprocessingStyle = new Style(
			"imageitemprocessing"
			,3
			,null
			,null
			,(short[])null
			,(Object[])null
		);

		// Key 4 paired with Integer 4. Other containers use the same key with other counts, such
		// as lookupcontainer with 2 and responsesearchcontainer with 3, so only the Integer
		// differs between them.
		StyleSheet.numberfieldcontainerStyle = new Style(
			"numberfieldcontainer"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					4
				)
			}
		);

		// Unlike the other image item styles built with int 3, this one carries arrays. Keys -5
		// and -4 are each paired with a Dimension of 10 and false.
		StyleSheet.imagelogoStyle = new Style(
			"imagelogo"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)-5
				,(short)-4
			}
			,(Object[])new Object[]{
				new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
			}
		);

		// Key 209 paired with Style.FALSE is the pattern shared by the browser styles and
		// rssdescriptionalert. Most browser styles that carry more keys keep 209 and FALSE at
		// index 0; browserinputfoc is the exception and puts them at index 1.
		StyleSheet.browseroptionitemStyle = new Style(
			"browseroptionitem"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Passes StyleSheet.formBackgroundBackground by reference, the same instance many form
		// styles share, while its SimpleBorder is new. Key -6 pairs with a Dimension of 5 and key
		// 32713 with a Dimension of 20. Keys 116 and 471 pair with TRUE and FALSE, the same
		// pairing used by messageform, dialogform and the entry forms.
		StyleSheet.inviteformStyle = new Style(
			"inviteform"
			,4147
			,StyleSheet.formBackgroundBackground
			,new SimpleBorder(
				0
				,2
			)
			,(short[])new short[]{
				(short)-6
				,(short)32713
				,(short)116
				,(short)471
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Int 49 appears only here. Key -3 pairs with a Dimension of 20 and key -17 with a Color
		// of 0, so editing one array means editing the other at the same index.
		StyleSheet.middlealignedtextStyle = new Style(
			"middlealignedtext"
			,49
			,null
			,null
			,(short[])new short[]{
				(short)-3
				,(short)-17
			}
			,(Object[])new Object[]{
				new Dimension(
					20
					,false
				)
				,new Color(
					0
					,false
				)
			}
		);

		// Keys -14, -17 and -15 pair with Integer 1, Color 0 and Integer 0, a run that recurs in
		// title and button styles. Keys -5 and -4 add Dimensions of 5 and 8.
		StyleSheet.defaultcenterheadertextStyle = new Style(
			"defaultcenterheadertext"
			,2051
			,null
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-5
				,(short)-4
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					8
					,false
				)
			}
		);

		// Holds the only Color in this file built with a true flag, the -1 paired with key 16. The
		// BorderedRoundRectBackground is created here, so it is not shared with the button styles
		// that use the same class.
		StyleSheet.menuStyle = new Style(
			"menu"
			,0
			,new BorderedRoundRectBackground(
				16777215
				,8
				,8
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)16
				,(short)-17
				,(short)-15
				,(short)32713
				,(short)-6
			}
			,(Object[])new Object[]{
				new Color(
					-1
					,true
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					2
					,false
				)
			}
		);

		// Carries only the key 209 and FALSE pair, like the other plain browser styles.
		StyleSheet.browsertextStyle = new Style(
			"browsertext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Another int-3 image item style with null arrays.
		StyleSheet.imageitemdialogStyle = new Style(
			"imageitemdialog"
			,3
			,null
			,null
			,(short[])null
			,(Object[])null
		);

		// The key 209 and FALSE pair again. Its sibling browserchoicegroupmultiple is built with
		// the same values as a separate instance.
		StyleSheet.browserchoicegroupexclusiveStyle = new Style(
			"browserchoicegroupexclusive"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Another int-3 image item style with null arrays and no background or border.
		StyleSheet.imageitemsplashStyle = new Style(
			"imageitemsplash"
			,3
			,null
			,null
			,(short[])null
			,(Object[])null
		);

		// Adds key -16 with Integer 32 after the usual 209 and FALSE pair. Key -16 appears nowhere
		// else in this file.
		StyleSheet.browsertextcodeStyle = new Style(
			"browsertextcode"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
				,(short)-16
			}
			,(Object[])new Object[]{
				Style.FALSE
				,new Integer(
					32
				)
			}
		);

		// Key 4 paired with Integer 2; the int is 0, where numberfieldcontainer uses 2049.
		StyleSheet.lookupcontainerStyle = new Style(
			"lookupcontainer"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
			}
		);

		// Same content as browserchoicegroupexclusive, but a distinct Style object.
		StyleSheet.browserchoicegroupmultipleStyle = new Style(
			"browserchoicegroupmultiple"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Int 2099 with the shared form background. Key 226 pairs with a Dimension of 30 built
		// with true. gridcontainer uses the same key with 100 and girdcolumngap with 3.
		StyleSheet.gridheaderitemStyle = new Style(
			"gridheaderitem"
			,2099
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)4
				,(short)226
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Dimension(
					30
					,true
				)
			}
		);

		// Key 467 pairs with a Dimension of 50 built with true. gridrowheaderimage uses the same
		// key with 90 and int 2097 instead of 2099.
		StyleSheet.gridheaderimageStyle = new Style(
			"gridheaderimage"
			,2099
			,null
			,null
			,(short[])new short[]{
				(short)467
			}
			,(Object[])new Object[]{
				new Dimension(
					50
					,true
				)
			}
		);

		// Key 4 paired with Integer 3, the same arrays as taskdetailscontainer,
		// datefieldcontainerfocused and timeeditorcontainerfocused. Each is still a separate
		// instance.
		StyleSheet.responsesearchcontainerStyle = new Style(
			"responsesearchcontainer"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
			}
		);

		// Same arrays as browseroptionitem, but built with int 2049 instead of 0.
		StyleSheet.browseroptionStyle = new Style(
			"browseroption"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Reads StyleSheet.scrollbarBackgroundBackground when this runs; if that field has not
		// been assigned yet, null is passed. Keys 119 and 120, paired with a Dimension of 8 and a
		// Color, appear only here.
		StyleSheet.scrollbarStyle = new Style(
			"scrollbar"
			,0
			,StyleSheet.scrollbarBackgroundBackground
			,null
			,(short[])new short[]{
				(short)119
				,(short)120
			}
			,(Object[])new Object[]{
				new Dimension(
					8
					,false
				)
				,new Color(
					7237230
					,false
				)
			}
		);

		// Carries only the key 209 and FALSE pair.
		StyleSheet.browserStyle = new Style(
			"browser"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// A TopBorder with 13421772 and 1. separatorhomeitem uses TopBorder with 3355443 instead.
		// Keys 145, -5, -4 and -6 pair with Dimensions of 8, 0, 0 and 0.
		StyleSheet.separatorformitemsStyle = new Style(
			"separatorformitems"
			,2049
			,null
			,new TopBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)145
				,(short)-5
				,(short)-4
				,(short)-6
			}
			,(Object[])new Object[]{
				new Dimension(
					8
					,false
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					0
					,false
				)
			}
		);

		// Int 3, key 4 with Integer 3 and key -5 with a Dimension of 5.
		StyleSheet.centertextfieldcontainerStyle = new Style(
			"centertextfieldcontainer"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)4
				,(short)-5
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
				,new Dimension(
					5
					,false
				)
			}
		);

		// Keys 18 and 22 pair with Colors, as they also do in slidergaugeitem. Here they carry
		// 15261183 and 16777215 rather than 0 and 0. Key 25 pairs with FALSE and key 150 with
		// TRUE, so the two boolean entries sit at opposite ends of the arrays.
		StyleSheet.processinggaugeitemStyle = new Style(
			"processinggaugeitem"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)25
				,(short)18
				,(short)22
				,(short)21
				,(short)-2
				,(short)32713
				,(short)-3
				,(short)150
			}
			,(Object[])new Object[]{
				Style.FALSE
				,new Color(
					15261183
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					1
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,Style.TRUE
			}
		);

		// Carries only the key 209 and FALSE pair.
		StyleSheet.browsercheckboxStyle = new Style(
			"browsercheckbox"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Built with the same int and the same key and value arrays as fieldhelptext. They are
		// separate instances, so a change to one does not reach the other.
		StyleSheet.filterhelpStyle = new Style(
			"filterhelp"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-6
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					1
					,false
				)
				,Style.TRUE
			}
		);

		// Key -14 pairs with Integer 2. browsertextbold uses 1 and browsertextbolditalic uses 3 at
		// the same key, so only that Integer tells the three apart.
		StyleSheet.browsertextitalicStyle = new Style(
			"browsertextitalic"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
				,(short)-14
			}
			,(Object[])new Object[]{
				Style.FALSE
				,new Integer(
					2
				)
			}
		);

		// Key 4 with Integer 3 and nothing else.
		StyleSheet.taskdetailscontainerStyle = new Style(
			"taskdetailscontainer"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
			}
		);

		// Matches rightcommand in every argument except the int, 0 here and 2 there. Each gets a
		// ShadowTextEffect created at that point, and it pairs with key 88. The two Colors pair
		// with keys -17 and 89.
		StyleSheet.leftcommandStyle = new Style(
			"leftcommand"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-9
				,(short)-14
				,(short)-17
				,(short)89
				,(short)88
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					3
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new ShadowTextEffect()
			}
		);

		// Int 259 is used only here. Key -17 pairs with Color 8421504 and key -15 with Integer 8.
		StyleSheet.copyrighttextStyle = new Style(
			"copyrighttext"
			,259
			,null
			,null
			,(short[])new short[]{
				(short)-17
				,(short)-15
			}
			,(Object[])new Object[]{
				new Color(
					8421504
					,false
				)
				,new Integer(
					8
				)
			}
		);

		// The shared form background, with key 4 paired with Integer 3, key 226 with a Dimension
		// of 100 built with true, and key 471 with FALSE.
		StyleSheet.gridcontainerStyle = new Style(
			"gridcontainer"
			,2049
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)4
				,(short)226
				,(short)471
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
				,new Dimension(
					100
					,true
				)
				,Style.FALSE
			}
		);

		// Int 33 is used only here, with key 4 paired with Integer 2.
		StyleSheet.twocolumnscontainerStyle = new Style(
			"twocolumnscontainer"
			,33
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
			}
		);

		// Carries only the key 209 and FALSE pair.
		StyleSheet.browserradioStyle = new Style(
			"browserradio"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Key 467 pairs with a Dimension of 90 built with true. Compare gridheaderimage, which
		// uses 50.
		StyleSheet.gridrowheaderimageStyle = new Style(
			"gridrowheaderimage"
			,2097
			,null
			,null
			,(short[])new short[]{
				(short)467
			}
			,(Object[])new Object[]{
				new Dimension(
					90
					,true
				)
			}
		);

		// TopBorder 3355443 and 1. Keys -5, -4 and -6 pair with Dimensions of 0, 10 and 0, so it
		// sets one fewer key than separatorformitems.
		StyleSheet.separatorhomeitemStyle = new Style(
			"separatorhomeitem"
			,2049
			,null
			,new TopBorder(
				3355443
				,1
			)
			,(short[])new short[]{
				(short)-5
				,(short)-4
				,(short)-6
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					0
					,false
				)
			}
		);

		// Key -14 pairs with Integer 3 here, against 1 for browsertextbold and 2 for
		// browsertextitalic.
		StyleSheet.browsertextbolditalicStyle = new Style(
			"browsertextbolditalic"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
				,(short)-14
			}
			,(Object[])new Object[]{
				Style.FALSE
				,new Integer(
					3
				)
			}
		);

		// The only one of the three browsertext variants that also sets key -17, which it pairs
		// with a Color of 0.
		StyleSheet.browsertextboldStyle = new Style(
			"browsertextbold"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
				,(short)-14
				,(short)-17
			}
			,(Object[])new Object[]{
				Style.FALSE
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
			}
		);

		// Same int and arrays as filterhelp: Integer 2, Color 0, Integer 0, a Dimension of 1 and
		// TRUE for keys -14, -17, -15, -6 and 150.
		StyleSheet.fieldhelptextStyle = new Style(
			"fieldhelptext"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-6
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					1
					,false
				)
				,Style.TRUE
			}
		);

		// The name is spelled as written and is also used with that spelling as its map key. Key
		// 226 pairs with a Dimension of 3 built with true, and it uses the shared form background.
		StyleSheet.girdcolumngapStyle = new Style(
			"girdcolumngap"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)226
			}
			,(Object[])new Object[]{
				new Dimension(
					3
					,true
				)
			}
		);

		// The fifth int-3 image item style with null arrays.
		StyleSheet.imageitemquestionformprojectlogoStyle = new Style(
			"imageitemquestionformprojectlogo"
			,3
			,null
			,null
			,(short[])null
			,(Object[])null
		);

		// Carries the key 209 and FALSE pair, the same as the browser styles.
		StyleSheet.rssdescriptionalertStyle = new Style(
			"rssdescriptionalert"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Key -4 pairs with a Dimension of 20 and key 4 with Integer 2. The same -4 and 20 pairing
		// opens navbarcontainer2col and gotobuttonbar.
		StyleSheet.downloaditem2colStyle = new Style(
			"downloaditem2col"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)-4
				,(short)4
			}
			,(Object[])new Object[]{
				new Dimension(
					20
					,false
				)
				,new Integer(
					2
				)
			}
		);

		// Differs from leftcommand only in its int, 2 instead of 0. The seven keys and values
		// match index for index, including a ShadowTextEffect created here.
		StyleSheet.rightcommandStyle = new Style(
			"rightcommand"
			,2
			,null
			,null
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-9
				,(short)-14
				,(short)-17
				,(short)89
				,(short)88
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					3
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new ShadowTextEffect()
			}
		);

		// Must be built before the many later styles that store StyleSheet.labelstyleStyle in
		// their value arrays; a style built earlier would capture null. Keys -17, -15, -10 and -3
		// pair with Color 0, Integer 0 and Dimensions of 10 and 4. labelstylenewline and
		// labelstylenewlinebeforeandafter carry the same arrays and differ only by int, 512 and
		// 768.
		StyleSheet.labelstyleStyle = new Style(
			"labelstyle"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)-10
				,(short)-3
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
			}
		);

		// Reads StyleSheet.titleBackgroundBackground at this point. form, languageform,
		// formmessagelist, formformselector, inputform, taskinviteform, quesform and formhome
		// store this style in the value slot that faces key 2.
		StyleSheet.titleStyle = new Style(
			"title"
			,2051
			,StyleSheet.titleBackgroundBackground
			,null
			,(short[])new short[]{
				(short)-4
				,(short)-14
				,(short)-17
				,(short)-15
			}
			,(Object[])new Object[]{
				new Dimension(
					6
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// The focused partner of menuitem, which initStyles1 builds. The arrays match menuitem
		// without its trailing key 1 entry. The background differs only in its first argument,
		// 15261183 here against 16777215 there, and the int is 2049 here against 1 there.
		StyleSheet.menuitemfocusedStyle = new Style(
			"menuitemfocused"
			,2049
			,new RoundRectBackground(
				15261183
				,5
				,5
			)
			,null
			,(short[])new short[]{
				(short)149
				,(short)148
				,(short)147
				,(short)-2
				,(short)-6
				,(short)-17
				,(short)-15
			}
			,(Object[])new Object[]{
				new Integer(
					8
				)
				,new Integer(
					6
				)
				,new Color(
					0
					,false
				)
				,new Dimension(
					3
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// Key 8 pairs with Color 15261183, the same number passed as the first argument of its
		// RoundRectBackground. exclusivechoiceitem follows the same rule with 16777215 in both
		// places.
		StyleSheet.exclusivechoiceitemfocusedStyle = new Style(
			"exclusivechoiceitemfocused"
			,2097
			,new RoundRectBackground(
				15261183
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)8
				,(short)32713
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Color(
					15261183
					,false
				)
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Key 4 with Integer 3. datefieldcontainer in initStyles2 repeats this and adds key 1
		// pointing back here.
		StyleSheet.datefieldcontainerfocusedStyle = new Style(
			"datefieldcontainerfocused"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
			}
		);

		// Key 58 pairs with a Dimension of 60; numberfielditemtimepartfocused has the same layout
		// with 120. Both use a SimpleBackground made here.
		StyleSheet.numberfielditemdatepartfocusedStyle = new Style(
			"numberfielditemdatepartfocused"
			,2050
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)-15
				,(short)58
				,(short)29
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Dimension(
					60
					,false
				)
				,Style.TRUE
			}
		);

		// Like every focused icon style here, it uses a new SimpleBackground of Color 15261183 and
		// a BottomBorder of 13421772 and 1. The unfocused iconhometasklowres instead uses the
		// shared form background with the same border values.
		StyleSheet.iconhometasklowresfocusedStyle = new Style(
			"iconhometasklowresfocused"
			,2049
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)32713
				,(short)7
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					0
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// Key 5 pairs with the string "equal" and key 4 with Integer 3. dateeditorcontainer keeps
		// both pairs and adds key 1.
		StyleSheet.dateeditorcontainerfocusedStyle = new Style(
			"dateeditorcontainerfocused"
			,2051
			,null
			,null
			,(short[])new short[]{
				(short)5
				,(short)4
			}
			,(Object[])new Object[]{
				"equal"
				,new Integer(
					3
				)
			}
		);

		// Int 3 with key 4 paired with Integer 2, mirrored by centerokcancelbuttoncontainer plus
		// its key 1 entry.
		StyleSheet.centerokcancelbuttoncontainerfocusedStyle = new Style(
			"centerokcancelbuttoncontainerfocused"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
			}
		);

		// The keys come in a different order from iconhomeactionfocused: -10, -6, -9 come first
		// here and the Dimensions are 10, 5 and 10 instead of 30, 5 and 30.
		StyleSheet.iconhomeactionlowresfocusedStyle = new Style(
			"iconhomeactionlowresfocused"
			,2049
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-10
				,(short)-6
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)32713
				,(short)7
			}
			,(Object[])new Object[]{
				new Dimension(
					10
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					0
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// Stored at the key 1 slot by both iconformselectoritem and iconformselectorsectionitem,
		// so a change here affects the focused look of both.
		StyleSheet.iconformselectoritemfocusedStyle = new Style(
			"iconformselectoritemfocused"
			,2049
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)7
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
			}
		);

		// Keys -10, -6 and -9 pair with Dimensions of 30, 5 and 30. iconhomeaction repeats these
		// and inserts key 1 referring to this style.
		StyleSheet.iconhomeactionfocusedStyle = new Style(
			"iconhomeactionfocused"
			,2049
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)7
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// Int 2051 with key 4 paired with Integer 3.
		StyleSheet.timeeditorcontainerfocusedStyle = new Style(
			"timeeditorcontainerfocused"
			,2051
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
			}
		);

		// The only part numberpadbutton lacks is the RoundRectBackground with radii of 10. Keys -2
		// and -3 pair with Dimensions of 4 in both.
		StyleSheet.numberpadbuttonfocusedStyle = new Style(
			"numberpadbuttonfocused"
			,3
			,new RoundRectBackground(
				15261183
				,10
				,10
			)
			,null
			,(short[])new short[]{
				(short)-2
				,(short)-3
			}
			,(Object[])new Object[]{
				new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
			}
		);

		// Keys -10 and -9 pair with Dimensions of 10 here, where
		// iconformselectorindenteditemfocused uses 30. Key 32713 pairs with a Dimension of 0.
		StyleSheet.iconformselectorindenteditemlowresfocusedStyle = new Style(
			"iconformselectorindenteditemlowresfocused"
			,2049
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)32713
				,(short)-17
				,(short)-15
				,(short)7
			}
			,(Object[])new Object[]{
				new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					0
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
			}
		);

		// The same keys and values as multiplechoiceitemlowresfocused. They are built as two
		// separate objects.
		StyleSheet.exclusivechoiceitemlowresfocusedStyle = new Style(
			"exclusivechoiceitemlowresfocused"
			,2097
			,new RoundRectBackground(
				15261183
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)8
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)32713
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Color(
					15261183
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					1
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Holds the string "equal" at index 1, facing key 5. gotobuttonbarfocused has the same
		// keys and differs only in int 3 and Integer 1 instead of 2049 and 2.
		StyleSheet.navbarcontainer2colfocusedStyle = new Style(
			"navbarcontainer2colfocused"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)-4
				,(short)5
				,(short)4
			}
			,(Object[])new Object[]{
				new Dimension(
					20
					,false
				)
				,"equal"
				,new Integer(
					2
				)
			}
		);

		// Lists key -14 at index 1, where settingformchoiceitem lists it at index 0. Reordering is
		// harmless only while each value moves with its key. Here -15 pairs with Integer 8 and -10
		// with a Dimension of 15.
		StyleSheet.settingformchoiceitemfocusedStyle = new Style(
			"settingformchoiceitemfocused"
			,2097
			,new RoundRectBackground(
				15261183
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)32713
				,(short)150
			}
			,(Object[])new Object[]{
				new Color(
					15261183
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					15
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					15
					,false
				)
				,new Dimension(
					1
					,false
				)
				,Style.TRUE
			}
		);

		// Stored at key 1 by both iconformselectoritemlowres and
		// iconformselectorsectionitemlowres. Keys -10 and -9 pair with 10 here instead of 30.
		StyleSheet.iconformselectoritemlowresfocusedStyle = new Style(
			"iconformselectoritemlowresfocused"
			,2049
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)7
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
			}
		);

		// Keys 388, -15, 58 and 29 pair with Integer 2, Integer 16, a Dimension of 100 and TRUE.
		// numberfielditem lists them in a different order but keeps the same pairs.
		StyleSheet.numberfielditemfocusedStyle = new Style(
			"numberfielditemfocused"
			,2050
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)388
				,(short)-15
				,(short)58
				,(short)29
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
				,new Integer(
					16
				)
				,new Dimension(
					100
					,false
				)
				,Style.TRUE
			}
		);

		// The -10 and -9 Dimensions are 30 here, against 10 in the lowres variant. The -7 value of
		// 12 and the -6 value of 4 are shared by both.
		StyleSheet.iconformselectorindenteditemfocusedStyle = new Style(
			"iconformselectorindenteditemfocused"
			,2049
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)32713
				,(short)-17
				,(short)-15
				,(short)7
			}
			,(Object[])new Object[]{
				new Dimension(
					30
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Dimension(
					0
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
			}
		);

		// Int 3, key -4 with a Dimension of 20, key 5 with "equal" and key 4 with Integer 1.
		StyleSheet.gotobuttonbarfocusedStyle = new Style(
			"gotobuttonbarfocused"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)-4
				,(short)5
				,(short)4
			}
			,(Object[])new Object[]{
				new Dimension(
					20
					,false
				)
				,"equal"
				,new Integer(
					1
				)
			}
		);

		// Key 58 pairs with a Dimension of 120, double the 60 used by the date-part variant.
		StyleSheet.numberfielditemtimepartfocusedStyle = new Style(
			"numberfielditemtimepartfocused"
			,2050
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)-15
				,(short)58
				,(short)29
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Dimension(
					120
					,false
				)
				,Style.TRUE
			}
		);

		// Keys 144, 58 and -15 pair with Dimensions of 36 and 100 and Integer 16.
		// surveycodetextfielditemfocused is the same except for 200 at key 58.
		StyleSheet.lookuptextfielditemfocusedStyle = new Style(
			"lookuptextfielditemfocused"
			,0
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)144
				,(short)58
				,(short)-15
			}
			,(Object[])new Object[]{
				new Dimension(
					36
					,false
				)
				,new Dimension(
					100
					,false
				)
				,new Integer(
					16
				)
			}
		);

		// Int 0 with key 4 paired with Integer 2.
		StyleSheet.numberpadlabelcontainerfocusedStyle = new Style(
			"numberpadlabelcontainerfocused"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
			}
		);

		// Stored at key 1 by exclusivegridchoiceitem, gridheadertext and gridrowheadertext. Its
		// RoundRectBackground and key 8 Color both use 16777215, unlike
		// exclusivechoiceitemfocused, which uses 15261183.
		StyleSheet.exclusivegridchoiceitemfocusedStyle = new Style(
			"exclusivegridchoiceitemfocused"
			,2099
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-5
				,(short)32713
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					3
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Key 5 with "equal" and key 4 with Integer 3, under int 3. dateeditorcontainerfocused has
		// the same arrays but int 2051.
		StyleSheet.numberpadcontainerfocusedStyle = new Style(
			"numberpadcontainerfocused"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)5
				,(short)4
			}
			,(Object[])new Object[]{
				"equal"
				,new Integer(
					3
				)
			}
		);

		// Int 3 with key 4 paired with Integer 3.
		StyleSheet.center3buttoncontainerfocusedStyle = new Style(
			"center3buttoncontainerfocused"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
			}
		);

		// Has the same arrays as labelstyle with int 768. messageformtext, processingformtext and
		// formselectorformtext store it at key 3, so it must exist before initStyles1 runs.
		StyleSheet.labelstylenewlinebeforeandafterStyle = new Style(
			"labelstylenewlinebeforeandafter"
			,768
			,null
			,null
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)-10
				,(short)-3
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
			}
		);

		// Keys 144, 58 and 29 pair with a Dimension of 36, a Dimension of 40 and TRUE.
		// textfielditem adds only key 1 pointing back here.
		StyleSheet.textfielditemfocusedStyle = new Style(
			"textfielditemfocused"
			,2049
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)144
				,(short)58
				,(short)29
			}
			,(Object[])new Object[]{
				new Dimension(
					36
					,false
				)
				,new Dimension(
					40
					,false
				)
				,Style.TRUE
			}
		);

		// Key -15 pairs with Integer 8 and key 32713 with a Dimension of 1. The -10 and -9
		// Dimensions are 6, against 15 in settingformchoiceitemfocused.
		StyleSheet.settingformchoiceitemlowresfocusedStyle = new Style(
			"settingformchoiceitemlowresfocused"
			,2097
			,new RoundRectBackground(
				15261183
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)8
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)32713
				,(short)150
			}
			,(Object[])new Object[]{
				new Color(
					15261183
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					6
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					6
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					1
					,false
				)
				,Style.TRUE
			}
		);

		// The int, the background and both arrays match exclusivechoiceitemfocused entry for
		// entry. They are two separate objects.
		StyleSheet.multiplechoiceitemfocusedStyle = new Style(
			"multiplechoiceitemfocused"
			,2097
			,new RoundRectBackground(
				15261183
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)8
				,(short)32713
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Color(
					15261183
					,false
				)
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Puts key -6 first and 209 second, the reverse of browserinput. Its RoundRectBorder
		// passes 1321040 with width argument 2, against 1987926 and 1 in the unfocused style.
		StyleSheet.browserinputfocStyle = new Style(
			"browserinputfoc"
			,2049
			,null
			,new RoundRectBorder(
				1321040
				,2
				,10
				,10
			)
			,(short[])new short[]{
				(short)-6
				,(short)209
			}
			,(Object[])new Object[]{
				new Dimension(
					1
					,false
				)
				,Style.FALSE
			}
		);

		// Its BorderedRoundRectBackground passes 0 as the fourth argument, while popupchoiceitem
		// passes 15261183 there. The other four arguments are the same in both.
		StyleSheet.popupchoiceitemfocusedStyle = new Style(
			"popupchoiceitemfocused"
			,2097
			,new BorderedRoundRectBackground(
				15261183
				,4
				,4
				,0
				,1
			)
			,null
			,(short[])new short[]{
				(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-8
				,(short)-9
				,(short)32713
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Same layout as lookuptextfielditemfocused, with a Dimension of 200 instead of 100 at key
		// 58.
		StyleSheet.surveycodetextfielditemfocusedStyle = new Style(
			"surveycodetextfielditemfocused"
			,0
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)144
				,(short)58
				,(short)-15
			}
			,(Object[])new Object[]{
				new Dimension(
					36
					,false
				)
				,new Dimension(
					200
					,false
				)
				,new Integer(
					16
				)
			}
		);

		// Key -17 pairs with Color 16711680 here and Color 255 in browserlink. The two Dimensions
		// of 1 and the Integer 1 are shared.
		StyleSheet.browserlinkfocStyle = new Style(
			"browserlinkfoc"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
				,(short)-10
				,(short)-8
				,(short)-14
				,(short)-17
			}
			,(Object[])new Object[]{
				Style.FALSE
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					1
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					16711680
					,false
				)
			}
		);

		// Must be assigned before urltextfielditemfocused, which comes next and reads
		// StyleSheet.labelstylenewlineStyle. It differs from labelstyle only by its int, 512.
		StyleSheet.labelstylenewlineStyle = new Style(
			"labelstylenewline"
			,512
			,null
			,null
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)-10
				,(short)-3
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
			}
		);

		// Puts key -5 at index 5, opposite a Dimension of 3 built with true. It is stored at key 1
		// by exclusivegridchoiceitemlowres, gridheadertextlowres and gridrowheadertextlowres.
		StyleSheet.exclusivegridchoiceitemlowresfocusedStyle = new Style(
			"exclusivegridchoiceitemlowresfocused"
			,2099
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)-5
				,(short)32713
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					3
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Int 3 with key 4 paired with Integer 2.
		StyleSheet.datelabelcontainerfocusedStyle = new Style(
			"datelabelcontainerfocused"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)4
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
			}
		);

		// Its SimpleBackground uses Color 12632256. browserchoicegrouppopup uses 16777215 and adds
		// key 1 referring to this style.
		StyleSheet.browserchoicegrouppopupfocusedStyle = new Style(
			"browserchoicegrouppopupfocused"
			,0
			,new SimpleBackground(
				new Color(
					12632256
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)209
			}
			,(Object[])new Object[]{
				Style.FALSE
			}
		);

		// Keys -10, -6 and -9 pair with Dimensions of 30, 5 and 30, the same as
		// iconhomeactionfocused, plus a leading -14 paired with Integer 1.
		StyleSheet.iconhometaskfocusedStyle = new Style(
			"iconhometaskfocused"
			,2049
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)7
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// Uses the shared form background with null arrays. Nine forms store it at key 2:
		// splashform, messageform, processingform, numericentryform, dialogform, formresponselist,
		// textboxentryform, datetimeentryform and messageviewform.
		StyleSheet.notitleStyle = new Style(
			"notitle"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])null
			,(Object[])null
		);

		// Matches exclusivechoiceitemlowresfocused in every argument, including key 8 paired with
		// Color 15261183.
		StyleSheet.multiplechoiceitemlowresfocusedStyle = new Style(
			"multiplechoiceitemlowresfocused"
			,2097
			,new RoundRectBackground(
				15261183
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)8
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)32713
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Color(
					15261183
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					1
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Reads StyleSheet.labelstyleStyle, assigned earlier in this method, and stores it at
		// index 5, facing key 3. The background's fill and border arguments are both 15261183.
		StyleSheet.buttonitemfocusedStyle = new Style(
			"buttonitemfocused"
			,0
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)3
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					1
					,false
				)
				,new Dimension(
					11
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					11
					,false
				)
				,StyleSheet.labelstyleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Stores StyleSheet.labelstylenewlineStyle at key 3; that field was set just before. Key
		// 58 pairs with a Dimension of 40.
		StyleSheet.urltextfielditemfocusedStyle = new Style(
			"urltextfielditemfocused"
			,2049
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)3
				,(short)58
			}
			,(Object[])new Object[]{
				StyleSheet.labelstylenewlineStyle
				,new Dimension(
					40
					,false
				)
			}
		);

		// Starts with keys -2, 32713, -3, while centerwidebuttonitem orders them 32713, -2, -3.
		// The Dimension of 10 built with true stays paired with -2 and -3 in both.
		StyleSheet.centerwidebuttonitemfocusedStyle = new Style(
			"centerwidebuttonitemfocused"
			,2051
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-2
				,(short)32713
				,(short)-3
				,(short)-4
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					10
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					10
					,true
				)
				,new Dimension(
					6
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					11
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					11
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 14 pairs with Color 16777215 and key 15 with 15261183. settingpopupchoicegroup pairs
		// them the other way round, so the two Colors swap between the styles.
		StyleSheet.settingpopupchoicegroupfocusedStyle = new Style(
			"settingpopupchoicegroupfocused"
			,2049
			,new BorderedRoundRectBackground(
				15261183
				,4
				,4
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)14
				,(short)15
				,(short)310
				,(short)3
				,(short)-6
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)309
			}
			,(Object[])new Object[]{
				new Color(
					16777215
					,false
				)
				,new Color(
					15261183
					,false
				)
				,Style.TRUE
				,StyleSheet.labelstylenewlineStyle
				,new Dimension(
					2
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Matches backbuttonfocused in background and arrays; only the int differs, 3 here and 1
		// there.
		StyleSheet.formselectorbuttonfocusedStyle = new Style(
			"formselectorbuttonfocused"
			,3
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					16
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 7 pairs with Integer 4, where the other button styles use 0 or 1. The key -10
		// Dimension is 2 here, against 10 or 12 in the other buttons.
		StyleSheet.icononlybuttonfocusedStyle = new Style(
			"icononlybuttonfocused"
			,0
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)7
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)32713
				,(short)3
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					4
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Same background and arrays as iconbuttonfocused; the int is 3 here and 0 there.
		// centericonbuttonlightfocused differs only by Integer 0 at key -14.
		StyleSheet.centericonbuttonfocusedStyle = new Style(
			"centericonbuttonfocused"
			,3
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)7
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					0
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Keys -14 and -15 pair with Integer 0 and Integer 8, where formselectorbuttonfocused uses
		// 1 and 16. Everything else matches.
		StyleSheet.formselectorbuttonsmallfontfocusedStyle = new Style(
			"formselectorbuttonsmallfontfocused"
			,3
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Moves key 150 up to index 3 with TRUE, and pairs key 7 with Integer 1, where the back
		// and form selector buttons use 0. Key 32713 keeps its Dimension of 1 at index 9.
		StyleSheet.nextbuttonsmallfontfocusedStyle = new Style(
			"nextbuttonsmallfontfocused"
			,2
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)150
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)32713
				,(short)3
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					8
				)
				,Style.TRUE
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					1
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
			}
		);

	}

	/**
	 * Builds the next 100 styles, mostly unfocused variants and forms. Many store references to
	 * focused variants, labelstyle, labelstylenewline, labelstylenewlinebeforeandafter, title or
	 * notitle, which initStyles0 assigns, so initStyles0 must run first. The eleven focused styles
	 * this method itself needs, from backbuttonfocused to nextbuttonfocused, are built at its
	 * start, before any style that reads them.
	 */
	protected static final void initStyles1(){
		// Int 1 with a fill and border of 15261183. Key -17 pairs with Color 16777215, whereas
		// backbutton pairs it with 0. backbutton stores this object at key 1.
		StyleSheet.backbuttonfocusedStyle = new Style(
			"backbuttonfocused"
			,1
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					16
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Same as formselectorbuttonsmallfontfocused except for the int, 1 instead of 3. It must
		// precede backbuttonsmallfont, which reads it.
		StyleSheet.backbuttonsmallfontfocusedStyle = new Style(
			"backbuttonsmallfontfocused"
			,1
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Adds a SimpleBackground of Color 15261183. Otherwise its arrays are licenseformtext's
		// without the leading key 1 entry.
		StyleSheet.licenseformtextfocusedStyle = new Style(
			"licenseformtextfocused"
			,0
			,new SimpleBackground(
				new Color(
					15261183
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)3
				,(short)150
				,(short)-17
				,(short)-10
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
				,Style.TRUE
				,new Color(
					0
					,false
				)
				,new Dimension(
					10
					,false
				)
			}
		);

		// Uses the shared form background, like questiontext does. So unlike most focused pairs
		// here, only questiontext's extra key 1 entry tells the two apart.
		StyleSheet.questiontextfocusedStyle = new Style(
			"questiontextfocused"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)3
				,(short)150
				,(short)-10
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
				,new Dimension(
					12
					,false
				)
			}
		);

		// Key 14 pairs with Color 16777215 and key 15 with 15261183, swapped relative to
		// popupchoicegroup. The fill and border arguments are both 15261183.
		StyleSheet.popupchoicegroupfocusedStyle = new Style(
			"popupchoicegroupfocused"
			,2049
			,new BorderedRoundRectBackground(
				15261183
				,4
				,4
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)14
				,(short)15
				,(short)310
				,(short)-6
				,(short)3
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)309
			}
			,(Object[])new Object[]{
				new Color(
					16777215
					,false
				)
				,new Color(
					15261183
					,false
				)
				,Style.TRUE
				,new Dimension(
					2
					,false
				)
				,StyleSheet.labelstyleStyle
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Adds a SimpleBackground made here. textboxitem passes null as its background and adds
		// key 1 pointing to this style.
		StyleSheet.textboxitemfocusedStyle = new Style(
			"textboxitemfocused"
			,2049
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)3
				,(short)144
				,(short)58
				,(short)29
			}
			,(Object[])new Object[]{
				StyleSheet.labelstylenewlineStyle
				,new Dimension(
					36
					,false
				)
				,new Dimension(
					40
					,false
				)
				,Style.TRUE
			}
		);

		// Key 144 pairs with a Dimension of 70 here, against 36 in the single-line
		// textboxitemfocused. Key 3 stores labelstylenewlineStyle.
		StyleSheet.textboxitemmultilinefocusedStyle = new Style(
			"textboxitemmultilinefocused"
			,2049
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)144
				,(short)58
				,(short)3
				,(short)29
			}
			,(Object[])new Object[]{
				new Dimension(
					70
					,false
				)
				,new Dimension(
					40
					,false
				)
				,StyleSheet.labelstylenewlineStyle
				,Style.TRUE
			}
		);

		// Matches centericonbuttonfocused in background and arrays, with int 0 instead of 3.
		// iconbutton reads it later in this method.
		StyleSheet.iconbuttonfocusedStyle = new Style(
			"iconbuttonfocused"
			,0
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)7
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					0
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 26 pairs with Integer 1, and keys 18 and 22 both pair with a Color of 0. Key 3
		// stores labelstyleStyle. slidergaugeitem appends key 1 referring here.
		StyleSheet.slidergaugeitemfocusedStyle = new Style(
			"slidergaugeitemfocused"
			,2097
			,new BorderedRoundRectBackground(
				15261183
				,4
				,4
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)32713
				,(short)-11
				,(short)-6
				,(short)144
				,(short)26
				,(short)18
				,(short)22
				,(short)3
			}
			,(Object[])new Object[]{
				new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Color(
					0
					,false
				)
				,StyleSheet.labelstyleStyle
			}
		);

		// Has key -14 with Integer 0, the one point that separates it from
		// centericonbuttonfocused.
		StyleSheet.centericonbuttonlightfocusedStyle = new Style(
			"centericonbuttonlightfocused"
			,3
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)7
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					0
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Same as backbuttonfocused except for int 2 and key 7 paired with Integer 1 instead of 0.
		// nextbutton stores it at key 1.
		StyleSheet.nextbuttonfocusedStyle = new Style(
			"nextbuttonfocused"
			,2
			,new BorderedRoundRectBackground(
				15261183
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					16
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					1
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Uses the shared form background where its focused partner uses a new SimpleBackground.
		// Key 1 sits at index 5, opposite iconhomeactionlowresfocusedStyle from initStyles0.
		StyleSheet.iconhomeactionlowresStyle = new Style(
			"iconhomeactionlowres"
			,2049
			,StyleSheet.formBackgroundBackground
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-10
				,(short)-6
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)1
				,(short)32713
				,(short)7
			}
			,(Object[])new Object[]{
				new Dimension(
					10
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.iconhomeactionlowresfocusedStyle
				,new Dimension(
					0
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// Key 1 sits at index 2 here, opposite iconhomeactionfocusedStyle. Inserting a key
		// elsewhere shifts every later value, so both arrays must be edited together.
		StyleSheet.iconhomeactionStyle = new Style(
			"iconhomeaction"
			,2049
			,StyleSheet.formBackgroundBackground
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)1
				,(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)7
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.iconhomeactionfocusedStyle
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// The background's first argument is 16777215 and key -17 pairs with Color 0. Its focused
		// partner uses 15261183 and 16777215 instead. Key 1 at index 8 points to
		// backbuttonsmallfontfocusedStyle.
		StyleSheet.backbuttonsmallfontStyle = new Style(
			"backbuttonsmallfont"
			,1
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)1
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.backbuttonsmallfontfocusedStyle
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Int 51 and StyleSheet.splashBackgroundBackground are used only here. Key 85 pairs with
		// Integer 0, key 2 with notitleStyle and key 471 with FALSE.
		StyleSheet.splashformStyle = new Style(
			"splashform"
			,51
			,StyleSheet.splashBackgroundBackground
			,null
			,(short[])new short[]{
				(short)85
				,(short)2
				,(short)471
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,StyleSheet.notitleStyle
				,Style.FALSE
			}
		);

		// Its RoundRectBorder uses radii of 4, where the entry and view forms use 10. Keys -2 and
		// -3 pair with Dimensions of 20 built with false, where processingform builds them with
		// true.
		StyleSheet.messageformStyle = new Style(
			"messageform"
			,4147
			,StyleSheet.formBackgroundBackground
			,new RoundRectBorder(
				15261183
				,1
				,4
				,4
			)
			,(short[])new short[]{
				(short)2
				,(short)-6
				,(short)-2
				,(short)-3
				,(short)116
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.notitleStyle
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					20
					,false
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Key 4 with Integer 3, and key 1 with timeeditorcontainerfocusedStyle from initStyles0.
		StyleSheet.timeeditorcontainerStyle = new Style(
			"timeeditorcontainer"
			,2051
			,null
			,null
			,(short[])new short[]{
				(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
				,StyleSheet.timeeditorcontainerfocusedStyle
			}
		);

		// Builds its own SimpleBackground of 16777215. Key 1 points to
		// browserchoicegrouppopupfocusedStyle, whose background uses 12632256.
		StyleSheet.browserchoicegrouppopupStyle = new Style(
			"browserchoicegrouppopup"
			,0
			,new SimpleBackground(
				new Color(
					16777215
					,false
				)
			)
			,null
			,(short[])new short[]{
				(short)209
				,(short)1
			}
			,(Object[])new Object[]{
				Style.FALSE
				,StyleSheet.browserchoicegrouppopupfocusedStyle
			}
		);

		// Key 1 at index 6 points to popupchoiceitemfocusedStyle. The fill and border arguments of
		// its background are both 15261183.
		StyleSheet.popupchoiceitemStyle = new Style(
			"popupchoiceitem"
			,2097
			,new BorderedRoundRectBackground(
				15261183
				,4
				,4
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-8
				,(short)-9
				,(short)1
				,(short)32713
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,StyleSheet.popupchoiceitemfocusedStyle
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Key 5 with "equal", key 4 with Integer 3 and key 1 with dateeditorcontainerfocusedStyle,
		// under int 2051.
		StyleSheet.dateeditorcontainerStyle = new Style(
			"dateeditorcontainer"
			,2051
			,null
			,null
			,(short[])new short[]{
				(short)5
				,(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				"equal"
				,new Integer(
					3
				)
				,StyleSheet.dateeditorcontainerfocusedStyle
			}
		);

		// Keys 11 and 12 both pair with the string "none". Key 3 stores labelstyleStyle.
		StyleSheet.menuchoicegroupStyle = new Style(
			"menuchoicegroup"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)11
				,(short)12
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
				,"none"
				,"none"
			}
		);

		// Key 1 comes first, at index 0, opposite exclusivegridchoiceitemfocusedStyle. The
		// remaining twelve pairs match that focused style.
		StyleSheet.exclusivegridchoiceitemStyle = new Style(
			"exclusivegridchoiceitem"
			,2099
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)1
				,(short)-5
				,(short)32713
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				StyleSheet.exclusivegridchoiceitemfocusedStyle
				,new Dimension(
					3
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Passes no border. Keys -2 and -3 pair with Dimensions of 20 built with true, where
		// messageform builds them with false.
		StyleSheet.processingformStyle = new Style(
			"processingform"
			,4147
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)2
				,(short)-6
				,(short)-2
				,(short)-3
				,(short)116
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.notitleStyle
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,true
				)
				,new Dimension(
					20
					,true
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Its RoundRectBackground and key 8 Color both use 16777215. Key 1 at index 5 points to
		// multiplechoiceitemlowresfocusedStyle.
		StyleSheet.multiplechoiceitemlowresStyle = new Style(
			"multiplechoiceitemlowres"
			,2097
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)1
				,(short)32713
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					10
					,false
				)
				,StyleSheet.multiplechoiceitemlowresfocusedStyle
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Key 4 with Integer 2 and key 1 with numberpadlabelcontainerfocusedStyle.
		StyleSheet.numberpadlabelcontainerStyle = new Style(
			"numberpadlabelcontainer"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
				,StyleSheet.numberpadlabelcontainerfocusedStyle
			}
		);

		// Pairs key 150 with FALSE, where most text styles here pair it with TRUE. Key 3 stores
		// labelstyleStyle.
		StyleSheet.taskdetailstextStyle = new Style(
			"taskdetailstext"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)3
				,(short)150
				,(short)-17
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
				,Style.FALSE
				,new Color(
					0
					,false
				)
			}
		);

		// Key 7 pairs with Integer 4 and key 1 at index 5 points to icononlybuttonfocusedStyle.
		// Key -17 pairs with Color 0.
		StyleSheet.icononlybuttonStyle = new Style(
			"icononlybutton"
			,0
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)7
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)1
				,(short)32713
				,(short)3
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					4
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,StyleSheet.icononlybuttonfocusedStyle
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Int 2083, shared with gridheadertext. Key 1 points to
		// exclusivegridchoiceitemlowresfocusedStyle rather than a gridheadertext style, so the two
		// share one focused look.
		StyleSheet.gridheadertextlowresStyle = new Style(
			"gridheadertextlowres"
			,2083
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)1
				,(short)-5
				,(short)32713
				,(short)8
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					10
					,false
				)
				,StyleSheet.exclusivegridchoiceitemlowresfocusedStyle
				,new Dimension(
					3
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,Style.TRUE
			}
		);

		// Int 515 is used only here. Keys -14 and -15 pair with Integers 1 and 16, and key 3
		// stores labelstyleStyle.
		StyleSheet.defaultcentertitletextStyle = new Style(
			"defaultcentertitletext"
			,515
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)150
				,(short)-14
				,(short)-17
				,(short)-15
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
				,Style.TRUE
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					16
				)
			}
		);

		// The same int, background, border and arrays as textboxentryform. datetimeentryform
		// differs only by a Dimension of 15 at key -6.
		StyleSheet.numericentryformStyle = new Style(
			"numericentryform"
			,4147
			,StyleSheet.formBackgroundBackground
			,new RoundRectBorder(
				15261183
				,1
				,10
				,10
			)
			,(short[])new short[]{
				(short)2
				,(short)-6
				,(short)32713
				,(short)116
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.notitleStyle
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Key 2 at index 2 stores titleStyle. Keys 258 and 471 pair with TRUE and FALSE.
		StyleSheet.formStyle = new Style(
			"form"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)36
				,(short)85
				,(short)2
				,(short)-6
				,(short)258
				,(short)471
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.titleStyle
				,new Dimension(
					5
					,false
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// The SimpleBackground Color and BottomBorder both use 13421772. Key 1, last, points to
		// iconformselectoritemlowresfocusedStyle.
		StyleSheet.iconformselectorsectionitemlowresStyle = new Style(
			"iconformselectorsectionitemlowres"
			,2049
			,new SimpleBackground(
				new Color(
					13421772
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)7
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
				,StyleSheet.iconformselectoritemlowresfocusedStyle
			}
		);

		// Lists key 150 first with TRUE. Key 1 at index 9 points to
		// nextbuttonsmallfontfocusedStyle. Key 7 pairs with Integer 1.
		StyleSheet.nextbuttonsmallfontStyle = new Style(
			"nextbuttonsmallfont"
			,2
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)150
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)1
				,(short)32713
				,(short)3
			}
			,(Object[])new Object[]{
				Style.TRUE
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					1
				)
				,StyleSheet.nextbuttonsmallfontfocusedStyle
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
			}
		);

		// Key 85 with Integer 0, key 2 with titleStyle, key -6 with a Dimension of 5 and key 471
		// with FALSE. It has no 258 entry.
		StyleSheet.languageformStyle = new Style(
			"languageform"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)85
				,(short)2
				,(short)-6
				,(short)471
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,StyleSheet.titleStyle
				,new Dimension(
					5
					,false
				)
				,Style.FALSE
			}
		);

		// Same as iconformselectorsectionitemlowres except for Dimensions of 30 at keys -10 and
		// -9. Key 1 points to iconformselectoritemfocusedStyle.
		StyleSheet.iconformselectorsectionitemStyle = new Style(
			"iconformselectorsectionitem"
			,2049
			,new SimpleBackground(
				new Color(
					13421772
					,false
				)
			)
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)7
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
				,StyleSheet.iconformselectoritemfocusedStyle
			}
		);

		// Key 1 at index 5 points to exclusivegridchoiceitemlowresfocusedStyle. Key -5 pairs with
		// a Dimension of 3 built with true.
		StyleSheet.exclusivegridchoiceitemlowresStyle = new Style(
			"exclusivegridchoiceitemlowres"
			,2099
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)1
				,(short)-5
				,(short)32713
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					10
					,false
				)
				,StyleSheet.exclusivegridchoiceitemlowresfocusedStyle
				,new Dimension(
					3
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Int 4128, where the other bordered forms use 4147. The arrays omit key 32713.
		StyleSheet.dialogformStyle = new Style(
			"dialogform"
			,4128
			,StyleSheet.formBackgroundBackground
			,new RoundRectBorder(
				15261183
				,1
				,10
				,10
			)
			,(short[])new short[]{
				(short)2
				,(short)-6
				,(short)116
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.notitleStyle
				,new Dimension(
					5
					,false
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Key 4 with Integer 2 and key 1 with datelabelcontainerfocusedStyle.
		StyleSheet.datelabelcontainerStyle = new Style(
			"datelabelcontainer"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
				,StyleSheet.datelabelcontainerfocusedStyle
			}
		);

		// The only style that reads StyleSheet.logoBackgroundBackground. formhome repeats its
		// arrays with the form background instead.
		StyleSheet.formmessagelistStyle = new Style(
			"formmessagelist"
			,0
			,StyleSheet.logoBackgroundBackground
			,null
			,(short[])new short[]{
				(short)2
				,(short)36
				,(short)85
				,(short)-6
				,(short)32713
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.titleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					0
					,false
				)
				,Style.FALSE
			}
		);

		// Key 1 at index 8 points to iconbuttonfocusedStyle, built earlier in this method. The
		// background's first argument is 16777215 here and 15261183 in the focused style.
		StyleSheet.iconbuttonStyle = new Style(
			"iconbutton"
			,0
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)7
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)1
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					0
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					12
					,false
				)
				,StyleSheet.iconbuttonfocusedStyle
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 1 at index 4 points to iconformselectorindenteditemlowresfocusedStyle. It uses the
		// shared form background.
		StyleSheet.iconformselectorindenteditemlowresStyle = new Style(
			"iconformselectorindenteditemlowres"
			,2049
			,StyleSheet.formBackgroundBackground
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)1
				,(short)32713
				,(short)-17
				,(short)-15
				,(short)7
			}
			,(Object[])new Object[]{
				new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					10
					,false
				)
				,StyleSheet.iconformselectorindenteditemlowresfocusedStyle
				,new Dimension(
					0
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
			}
		);

		// Key -15 pairs with Integer 8, and key 150 pairs with TRUE.
		StyleSheet.licensetextStyle = new Style(
			"licensetext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)150
				,(short)-17
				,(short)-15
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
				,Style.TRUE
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
			}
		);

		// The same arrays as invitedesctext; the int is 0 here and 3 there.
		StyleSheet.defaultformtextStyle = new Style(
			"defaultformtext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)150
				,(short)-17
				,(short)-10
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
				,Style.TRUE
				,new Color(
					0
					,false
				)
				,new Dimension(
					10
					,false
				)
			}
		);

		// Key 10 pairs with "none" and key 3 with labelstyleStyle, on the shared form background.
		StyleSheet.exclusivechoicegroupStyle = new Style(
			"exclusivechoicegroup"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)10
				,(short)3
			}
			,(Object[])new Object[]{
				"none"
				,StyleSheet.labelstyleStyle
			}
		);

		// Key 1 at index 8 points to formselectorbuttonfocusedStyle. Key -15 pairs with Integer
		// 16.
		StyleSheet.formselectorbuttonStyle = new Style(
			"formselectorbutton"
			,3
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)1
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					16
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.formselectorbuttonfocusedStyle
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Passes a null background. It matches formresponselist except that key 2 holds titleStyle
		// rather than notitleStyle and key -9 holds 15 rather than 5.
		StyleSheet.formformselectorStyle = new Style(
			"formformselector"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)2
				,(short)36
				,(short)85
				,(short)-6
				,(short)-9
				,(short)32713
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.titleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					15
					,false
				)
				,new Dimension(
					0
					,false
				)
				,Style.FALSE
			}
		);

		// Int 3, key 3 with labelstylenewlinebeforeandafterStyle and key 150 with TRUE.
		StyleSheet.messageformtextStyle = new Style(
			"messageformtext"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				StyleSheet.labelstylenewlinebeforeandafterStyle
				,Style.TRUE
			}
		);

		// Key 1 at index 0 points to licenseformtextfocusedStyle. The remaining four pairs match
		// that focused style.
		StyleSheet.licenseformtextStyle = new Style(
			"licenseformtext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)1
				,(short)3
				,(short)150
				,(short)-17
				,(short)-10
			}
			,(Object[])new Object[]{
				StyleSheet.licenseformtextfocusedStyle
				,StyleSheet.labelstyleStyle
				,Style.TRUE
				,new Color(
					0
					,false
				)
				,new Dimension(
					10
					,false
				)
			}
		);

		// Key 1, last, points to textboxitemfocusedStyle. The background is null here, while the
		// focused style adds one.
		StyleSheet.textboxitemStyle = new Style(
			"textboxitem"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)144
				,(short)58
				,(short)29
				,(short)1
			}
			,(Object[])new Object[]{
				StyleSheet.labelstylenewlineStyle
				,new Dimension(
					36
					,false
				)
				,new Dimension(
					40
					,false
				)
				,Style.TRUE
				,StyleSheet.textboxitemfocusedStyle
			}
		);

		// Null background, with notitleStyle at key 2. Key -9 pairs with a Dimension of 5.
		StyleSheet.formresponselistStyle = new Style(
			"formresponselist"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)2
				,(short)36
				,(short)85
				,(short)-6
				,(short)-9
				,(short)32713
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.notitleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					0
					,false
				)
				,Style.FALSE
			}
		);

		// Key 5 with "equal", key 4 with Integer 10 and key 226 with a Dimension of 100 built with
		// true.
		StyleSheet.exclusivegridchoicerowStyle = new Style(
			"exclusivegridchoicerow"
			,2097
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)10
				,(short)3
				,(short)5
				,(short)4
				,(short)226
			}
			,(Object[])new Object[]{
				"none"
				,StyleSheet.labelstyleStyle
				,"equal"
				,new Integer(
					10
				)
				,new Dimension(
					100
					,true
				)
			}
		);

		// Key 1, last, points to numberfielditemfocusedStyle. Key 388 pairs with Integer 2, as it
		// does in the focused style.
		StyleSheet.numberfielditemStyle = new Style(
			"numberfielditem"
			,2050
			,null
			,null
			,(short[])new short[]{
				(short)-15
				,(short)58
				,(short)388
				,(short)29
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					16
				)
				,new Dimension(
					100
					,false
				)
				,new Integer(
					2
				)
				,Style.TRUE
				,StyleSheet.numberfielditemfocusedStyle
			}
		);

		// Int 2081, against 2083 for gridheadertext. Both arrays match gridheadertext, including
		// key 1 pointing to exclusivegridchoiceitemfocusedStyle.
		StyleSheet.gridrowheadertextStyle = new Style(
			"gridrowheadertext"
			,2081
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)1
				,(short)-5
				,(short)32713
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)8
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,StyleSheet.exclusivegridchoiceitemfocusedStyle
				,new Dimension(
					3
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Color(
					16777215
					,false
				)
				,Style.TRUE
			}
		);

		// Key 7 pairs with Integer 1 and key 1 at index 8 points to nextbuttonfocusedStyle. Int 2
		// is shared with the small-font variant.
		StyleSheet.nextbuttonStyle = new Style(
			"nextbutton"
			,2
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)1
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					16
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					1
				)
				,StyleSheet.nextbuttonfocusedStyle
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 1, last, points to iconformselectoritemfocusedStyle. The style uses the shared form
		// background.
		StyleSheet.iconformselectoritemStyle = new Style(
			"iconformselectoritem"
			,2049
			,StyleSheet.formBackgroundBackground
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)7
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
				,StyleSheet.iconformselectoritemfocusedStyle
			}
		);

		// Key -17 pairs with Color 5723991 and key -15 with Integer 8. Key 3 stores
		// labelstyleStyle.
		StyleSheet.defaultformtextlighterStyle = new Style(
			"defaultformtextlighter"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Color(
					5723991
					,false
				)
				,new Integer(
					8
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 1, last, points to slidergaugeitemfocusedStyle. The background's first argument is
		// 16777215, where the focused style uses 15261183.
		StyleSheet.slidergaugeitemStyle = new Style(
			"slidergaugeitem"
			,2097
			,new BorderedRoundRectBackground(
				16777215
				,4
				,4
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)32713
				,(short)-11
				,(short)-6
				,(short)144
				,(short)26
				,(short)18
				,(short)22
				,(short)3
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Color(
					0
					,false
				)
				,StyleSheet.labelstyleStyle
				,StyleSheet.slidergaugeitemfocusedStyle
			}
		);

		// Int 3, key -15 with Integer 16 and key -10 with a Dimension of 10.
		StyleSheet.invitenametextStyle = new Style(
			"invitenametext"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)3
				,(short)150
				,(short)-10
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					16
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
				,new Dimension(
					10
					,false
				)
			}
		);

		// Key 1 at index 2 points to textboxitemmultilinefocusedStyle. Key 3 at index 3 stores
		// labelstylenewlineStyle.
		StyleSheet.textboxitemmultilineStyle = new Style(
			"textboxitemmultiline"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)144
				,(short)58
				,(short)1
				,(short)3
				,(short)29
			}
			,(Object[])new Object[]{
				new Dimension(
					70
					,false
				)
				,new Dimension(
					40
					,false
				)
				,StyleSheet.textboxitemmultilinefocusedStyle
				,StyleSheet.labelstylenewlineStyle
				,Style.TRUE
			}
		);

		// Passes no background, while its focused partner at key 1 has a RoundRectBackground.
		StyleSheet.numberpadbuttonStyle = new Style(
			"numberpadbutton"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)-2
				,(short)-3
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,StyleSheet.numberpadbuttonfocusedStyle
			}
		);

		// Key 1, last, points to surveycodetextfielditemfocusedStyle. Key 58 pairs with a
		// Dimension of 200.
		StyleSheet.surveycodetextfielditemStyle = new Style(
			"surveycodetextfielditem"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)144
				,(short)58
				,(short)-15
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					36
					,false
				)
				,new Dimension(
					200
					,false
				)
				,new Integer(
					16
				)
				,StyleSheet.surveycodetextfielditemfocusedStyle
			}
		);

		// Key 1 at index 3 points to iconhometaskfocusedStyle. Its fourteen other values match
		// that style's.
		StyleSheet.iconhometaskStyle = new Style(
			"iconhometask"
			,2049
			,StyleSheet.formBackgroundBackground
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)1
				,(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)7
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.iconhometaskfocusedStyle
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					30
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// Keys 9 and 10 both pair with "none" and key 3 with labelstyleStyle.
		StyleSheet.rankchoicegroupStyle = new Style(
			"rankchoicegroup"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)9
				,(short)10
				,(short)3
			}
			,(Object[])new Object[]{
				"none"
				,"none"
				,StyleSheet.labelstyleStyle
			}
		);

		// Same arrays as defaultformtext, under int 3 instead of 0.
		StyleSheet.invitedesctextStyle = new Style(
			"invitedesctext"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)150
				,(short)-17
				,(short)-10
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
				,Style.TRUE
				,new Color(
					0
					,false
				)
				,new Dimension(
					10
					,false
				)
			}
		);

		// Key 3 stores labelstylenewlinebeforeandafterStyle, key 150 TRUE and key -17 a Color of
		// 0.
		StyleSheet.processingformtextStyle = new Style(
			"processingformtext"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)150
				,(short)-17
			}
			,(Object[])new Object[]{
				StyleSheet.labelstylenewlinebeforeandafterStyle
				,Style.TRUE
				,new Color(
					0
					,false
				)
			}
		);

		// Key 1 at index 8 points to backbuttonfocusedStyle. Key -17 pairs with Color 0 here and
		// 16777215 in the focused style.
		StyleSheet.backbuttonStyle = new Style(
			"backbutton"
			,1
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)1
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					16
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.backbuttonfocusedStyle
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 1 at index 8 points to settingformchoiceitemlowresfocusedStyle. Key 8 pairs with
		// Color 16777215, matching its background.
		StyleSheet.settingformchoiceitemlowresStyle = new Style(
			"settingformchoiceitemlowres"
			,2097
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)1
				,(short)32713
				,(short)8
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					6
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					6
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,StyleSheet.settingformchoiceitemlowresfocusedStyle
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,Style.TRUE
			}
		);

		// Key 1 appended last points to navbarcontainer2colfocusedStyle. The other three pairs
		// match it.
		StyleSheet.navbarcontainer2colStyle = new Style(
			"navbarcontainer2col"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)-4
				,(short)5
				,(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					20
					,false
				)
				,"equal"
				,new Integer(
					2
				)
				,StyleSheet.navbarcontainer2colfocusedStyle
			}
		);

		// Key 1 points to gotobuttonbarfocusedStyle, and key 4 pairs with Integer 1.
		StyleSheet.gotobuttonbarStyle = new Style(
			"gotobuttonbar"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)-4
				,(short)5
				,(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					20
					,false
				)
				,"equal"
				,new Integer(
					1
				)
				,StyleSheet.gotobuttonbarfocusedStyle
			}
		);

		// Same content as taskinviteform. quesform holds the same seven pairs in another order,
		// for example 258 with TRUE at index 0 instead of index 5.
		StyleSheet.inputformStyle = new Style(
			"inputform"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)-6
				,(short)-9
				,(short)36
				,(short)85
				,(short)2
				,(short)258
				,(short)471
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					15
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.titleStyle
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Key 144 pairs with a Dimension of 70 and key 3 with labelstyleStyle. The background is
		// null.
		StyleSheet.messageviewbodyfieldStyle = new Style(
			"messageviewbodyfield"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)32713
				,(short)-6
				,(short)3
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)144
			}
			,(Object[])new Object[]{
				new Dimension(
					1
					,false
				)
				,new Dimension(
					2
					,false
				)
				,StyleSheet.labelstyleStyle
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					70
					,false
				)
			}
		);

		// Key 1 at index 8 points to settingformchoiceitemfocusedStyle. The key -10 and -9
		// Dimensions are 15.
		StyleSheet.settingformchoiceitemStyle = new Style(
			"settingformchoiceitem"
			,2097
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)1
				,(short)32713
				,(short)8
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					15
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					15
					,false
				)
				,StyleSheet.settingformchoiceitemfocusedStyle
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,Style.TRUE
			}
		);

		// Key -15 pairs with Integer 16, and keys -10 and -9 with Dimensions of 8 and 12.
		StyleSheet.largeformtextStyle = new Style(
			"largeformtext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)-10
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					8
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					16
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 1 at index 3 points to exclusivegridchoiceitemfocusedStyle, shared with
		// gridrowheadertext and exclusivegridchoiceitem.
		StyleSheet.gridheadertextStyle = new Style(
			"gridheadertext"
			,2083
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)1
				,(short)-5
				,(short)32713
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)8
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,StyleSheet.exclusivegridchoiceitemfocusedStyle
				,new Dimension(
					3
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Color(
					16777215
					,false
				)
				,Style.TRUE
			}
		);

		// Key 1, last, points to urltextfielditemfocusedStyle. The background is null here, while
		// the focused style has one.
		StyleSheet.urltextfielditemStyle = new Style(
			"urltextfielditem"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)58
				,(short)1
			}
			,(Object[])new Object[]{
				StyleSheet.labelstylenewlineStyle
				,new Dimension(
					40
					,false
				)
				,StyleSheet.urltextfielditemfocusedStyle
			}
		);

		// Key 2 holds titleStyle, with the same pairs as inputform.
		StyleSheet.taskinviteformStyle = new Style(
			"taskinviteform"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)-6
				,(short)-9
				,(short)36
				,(short)85
				,(short)2
				,(short)258
				,(short)471
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					15
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.titleStyle
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Key 1 at index 3 points to centericonbuttonlightfocusedStyle. Key -14 pairs with Integer
		// 0.
		StyleSheet.centericonbuttonlightStyle = new Style(
			"centericonbuttonlight"
			,3
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)1
				,(short)7
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.centericonbuttonlightfocusedStyle
				,new Integer(
					0
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 1 at index 4 points to iconformselectorindenteditemfocusedStyle. Keys -10 and -9
		// pair with Dimensions of 30.
		StyleSheet.iconformselectorindenteditemStyle = new Style(
			"iconformselectorindenteditem"
			,2049
			,StyleSheet.formBackgroundBackground
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)1
				,(short)32713
				,(short)-17
				,(short)-15
				,(short)7
			}
			,(Object[])new Object[]{
				new Dimension(
					30
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					30
					,false
				)
				,StyleSheet.iconformselectorindenteditemfocusedStyle
				,new Dimension(
					0
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
			}
		);

		// Holds the same seven key and value pairs as inputform in a different order. For example,
		// 2 and titleStyle sit at index 5 here and at index 4 there.
		StyleSheet.quesformStyle = new Style(
			"quesform"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)258
				,(short)36
				,(short)-6
				,(short)-9
				,(short)85
				,(short)2
				,(short)471
			}
			,(Object[])new Object[]{
				Style.TRUE
				,new Color(
					0
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					15
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.titleStyle
				,Style.FALSE
			}
		);

		// Key -17 pairs with Color 10066329 and key -14 with Integer 1. Key -9 pairs with a
		// Dimension of 20.
		StyleSheet.taskheadertextStyle = new Style(
			"taskheadertext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)-10
				,(short)-9
				,(short)-14
				,(short)-17
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					8
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					10066329
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Int 1 against 2049 for menuitemfocused. Key 1, last, points to that focused style.
		StyleSheet.menuitemStyle = new Style(
			"menuitem"
			,1
			,new RoundRectBackground(
				16777215
				,5
				,5
			)
			,null
			,(short[])new short[]{
				(short)149
				,(short)148
				,(short)147
				,(short)-2
				,(short)-6
				,(short)-17
				,(short)-15
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					8
				)
				,new Integer(
					6
				)
				,new Color(
					0
					,false
				)
				,new Dimension(
					3
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.menuitemfocusedStyle
			}
		);

		// Key 1, last, points to buttonitemfocusedStyle. The background's first argument is
		// 16777215 here and 15261183 in the focused style.
		StyleSheet.buttonitemStyle = new Style(
			"buttonitem"
			,0
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)3
				,(short)-17
				,(short)-15
				,(short)150
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					1
					,false
				)
				,new Dimension(
					11
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					11
					,false
				)
				,StyleSheet.labelstyleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
				,StyleSheet.buttonitemfocusedStyle
			}
		);

		// Key 3 stores labelstylenewlinebeforeandafterStyle, followed by key -17 with Color 0 and
		// key 150 with TRUE.
		StyleSheet.formselectorformtextStyle = new Style(
			"formselectorformtext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)-17
				,(short)150
			}
			,(Object[])new Object[]{
				StyleSheet.labelstylenewlinebeforeandafterStyle
				,new Color(
					0
					,false
				)
				,Style.TRUE
			}
		);

		// Key 3 stores labelstyleStyle and key -15 pairs with Integer 8.
		StyleSheet.commlogformtextStyle = new Style(
			"commlogformtext"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)3
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,Style.TRUE
			}
		);

		// A single key 3 holding labelstyleStyle, on the shared form background.
		StyleSheet.multiplechoicegroupStyle = new Style(
			"multiplechoicegroup"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)3
			}
			,(Object[])new Object[]{
				StyleSheet.labelstyleStyle
			}
		);

		// Key 1, last, points to textfielditemfocusedStyle. The background is null here.
		StyleSheet.textfielditemStyle = new Style(
			"textfielditem"
			,2049
			,null
			,null
			,(short[])new short[]{
				(short)144
				,(short)58
				,(short)29
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					36
					,false
				)
				,new Dimension(
					40
					,false
				)
				,Style.TRUE
				,StyleSheet.textfielditemfocusedStyle
			}
		);

		// Key 1 points to numberpadcontainerfocusedStyle, and key 5 pairs with "equal".
		StyleSheet.numberpadcontainerStyle = new Style(
			"numberpadcontainer"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)5
				,(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				"equal"
				,new Integer(
					3
				)
				,StyleSheet.numberpadcontainerfocusedStyle
			}
		);

		// The same arguments as numericentryform.
		StyleSheet.textboxentryformStyle = new Style(
			"textboxentryform"
			,4147
			,StyleSheet.formBackgroundBackground
			,new RoundRectBorder(
				15261183
				,1
				,10
				,10
			)
			,(short[])new short[]{
				(short)2
				,(short)-6
				,(short)32713
				,(short)116
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.notitleStyle
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Key 1 points to centerokcancelbuttoncontainerfocusedStyle, and key 4 pairs with Integer
		// 2.
		StyleSheet.centerokcancelbuttoncontainerStyle = new Style(
			"centerokcancelbuttoncontainer"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					2
				)
				,StyleSheet.centerokcancelbuttoncontainerfocusedStyle
			}
		);

		// Key -6 pairs with a Dimension of 15, where numericentryform and textboxentryform use 5.
		StyleSheet.datetimeentryformStyle = new Style(
			"datetimeentryform"
			,4147
			,StyleSheet.formBackgroundBackground
			,new RoundRectBorder(
				15261183
				,1
				,10
				,10
			)
			,(short[])new short[]{
				(short)2
				,(short)-6
				,(short)32713
				,(short)116
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.notitleStyle
				,new Dimension(
					15
					,false
				)
				,new Dimension(
					10
					,false
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Key 1 at index 0 points to exclusivechoiceitemfocusedStyle. Key 8 pairs with Color
		// 16777215, matching its background.
		StyleSheet.exclusivechoiceitemStyle = new Style(
			"exclusivechoiceitem"
			,2097
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)1
				,(short)32713
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				StyleSheet.exclusivechoiceitemfocusedStyle
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Key 1 at index 8 points to formselectorbuttonsmallfontfocusedStyle. Keys -14 and -15
		// pair with Integers 0 and 8.
		StyleSheet.formselectorbuttonsmallfontStyle = new Style(
			"formselectorbuttonsmallfont"
			,3
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)7
				,(short)1
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.formselectorbuttonsmallfontfocusedStyle
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 1, last, points to iconformselectoritemlowresfocusedStyle. The style uses the shared
		// form background.
		StyleSheet.iconformselectoritemlowresStyle = new Style(
			"iconformselectoritemlowres"
			,2049
			,StyleSheet.formBackgroundBackground
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)32713
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)-17
				,(short)-15
				,(short)7
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					0
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					1
				)
				,StyleSheet.iconformselectoritemlowresfocusedStyle
			}
		);

		// Key 1 at index 7 points to centerwidebuttonitemfocusedStyle. Key 32713 comes first here,
		// where the focused style has -2 first.
		StyleSheet.centerwidebuttonitemStyle = new Style(
			"centerwidebuttonitem"
			,2051
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)32713
				,(short)-2
				,(short)-3
				,(short)-4
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)1
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					1
					,false
				)
				,new Dimension(
					10
					,true
				)
				,new Dimension(
					10
					,true
				)
				,new Dimension(
					6
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.centerwidebuttonitemfocusedStyle
				,new Dimension(
					11
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					11
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

		// Key 1 at index 4 points to questiontextfocusedStyle. Both styles use the shared form
		// background.
		StyleSheet.questiontextStyle = new Style(
			"questiontext"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)-17
				,(short)-15
				,(short)3
				,(short)150
				,(short)1
				,(short)-10
			}
			,(Object[])new Object[]{
				new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
				,StyleSheet.questiontextfocusedStyle
				,new Dimension(
					12
					,false
				)
			}
		);

		// Key 1, last, points to lookuptextfielditemfocusedStyle. Key 58 pairs with a Dimension of
		// 100.
		StyleSheet.lookuptextfielditemStyle = new Style(
			"lookuptextfielditem"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)144
				,(short)58
				,(short)-15
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					36
					,false
				)
				,new Dimension(
					100
					,false
				)
				,new Integer(
					16
				)
				,StyleSheet.lookuptextfielditemfocusedStyle
			}
		);

		// Key 1 at index 1 points to settingpopupchoicegroupfocusedStyle. Key 14 pairs with Color
		// 15261183 and key 15 with 16777215, the reverse of the focused style.
		StyleSheet.settingpopupchoicegroupStyle = new Style(
			"settingpopupchoicegroup"
			,2049
			,new BorderedRoundRectBackground(
				16777215
				,4
				,4
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)3
				,(short)1
				,(short)-6
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)14
				,(short)15
				,(short)310
				,(short)309
			}
			,(Object[])new Object[]{
				StyleSheet.labelstylenewlineStyle
				,StyleSheet.settingpopupchoicegroupfocusedStyle
				,new Dimension(
					2
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					15261183
					,false
				)
				,new Color(
					16777215
					,false
				)
				,Style.TRUE
				,Style.TRUE
			}
		);

		// Key 1, last, points to numberfielditemdatepartfocusedStyle. Key 58 pairs with a
		// Dimension of 60.
		StyleSheet.numberfielditemdatepartStyle = new Style(
			"numberfielditemdatepart"
			,2050
			,null
			,null
			,(short[])new short[]{
				(short)-15
				,(short)58
				,(short)29
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Dimension(
					60
					,false
				)
				,Style.TRUE
				,StyleSheet.numberfielditemdatepartfocusedStyle
			}
		);

		// Key 1 at index 5 points to exclusivechoiceitemlowresfocusedStyle. Key 8 pairs with Color
		// 16777215.
		StyleSheet.exclusivechoiceitemlowresStyle = new Style(
			"exclusivechoiceitemlowres"
			,2097
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)1
				,(short)32713
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					10
					,false
				)
				,StyleSheet.exclusivechoiceitemlowresfocusedStyle
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Key 1 at index 0 points to centericonbuttonfocusedStyle. Key 7 pairs with Integer 0.
		StyleSheet.centericonbuttonStyle = new Style(
			"centericonbutton"
			,3
			,new BorderedRoundRectBackground(
				16777215
				,10
				,10
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)1
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)7
				,(short)-10
				,(short)-7
				,(short)-8
				,(short)-9
				,(short)32713
				,(short)3
				,(short)150
			}
			,(Object[])new Object[]{
				StyleSheet.centericonbuttonfocusedStyle
				,new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Integer(
					0
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					12
					,false
				)
				,new Dimension(
					1
					,false
				)
				,StyleSheet.labelstyleStyle
				,Style.TRUE
			}
		);

	}

	/**
	 * Builds the last 11 styles, then puts all 211 styles into StyleSheet.stylesByName. Its styles
	 * read focused variants from both earlier methods: popupchoicegroupfocusedStyle from
	 * initStyles1 and the others from initStyles0. So it must run after both, or nulls are stored
	 * and registered.
	 */
	protected static final void initStyles2(){
		// Key 1 at index 6 points to iconhometasklowresfocusedStyle. Keys -10 and -9 pair with
		// Dimensions of 10.
		StyleSheet.iconhometasklowresStyle = new Style(
			"iconhometasklowres"
			,2049
			,StyleSheet.formBackgroundBackground
			,new BottomBorder(
				13421772
				,1
			)
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-10
				,(short)-6
				,(short)-9
				,(short)1
				,(short)32713
				,(short)7
			}
			,(Object[])new Object[]{
				new Integer(
					1
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,StyleSheet.iconhometasklowresfocusedStyle
				,new Dimension(
					0
					,false
				)
				,new Integer(
					0
				)
			}
		);

		// Key 32713 pairs with a Dimension of 5, where numericentryform and textboxentryform use
		// 10.
		StyleSheet.messageviewformStyle = new Style(
			"messageviewform"
			,4147
			,StyleSheet.formBackgroundBackground
			,new RoundRectBorder(
				15261183
				,1
				,10
				,10
			)
			,(short[])new short[]{
				(short)2
				,(short)-6
				,(short)32713
				,(short)116
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.notitleStyle
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					5
					,false
				)
				,Style.TRUE
				,Style.FALSE
			}
		);

		// Key 1 points to browserinputfocStyle. Key -6 pairs with a Dimension of 2, and the border
		// width argument is 1.
		StyleSheet.browserinputStyle = new Style(
			"browserinput"
			,2049
			,null
			,new RoundRectBorder(
				1987926
				,1
				,10
				,10
			)
			,(short[])new short[]{
				(short)209
				,(short)-6
				,(short)1
			}
			,(Object[])new Object[]{
				Style.FALSE
				,new Dimension(
					2
					,false
				)
				,StyleSheet.browserinputfocStyle
			}
		);

		// Key -17 pairs with Color 255, and key 1 points to browserlinkfocStyle, whose Color is
		// 16711680.
		StyleSheet.browserlinkStyle = new Style(
			"browserlink"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)209
				,(short)-10
				,(short)-8
				,(short)-14
				,(short)-17
				,(short)1
			}
			,(Object[])new Object[]{
				Style.FALSE
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					1
					,false
				)
				,new Integer(
					1
				)
				,new Color(
					255
					,false
				)
				,StyleSheet.browserlinkfocStyle
			}
		);

		// Key 1 points to center3buttoncontainerfocusedStyle, and key 4 pairs with Integer 3.
		StyleSheet.center3buttoncontainerStyle = new Style(
			"center3buttoncontainer"
			,3
			,null
			,null
			,(short[])new short[]{
				(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
				,StyleSheet.center3buttoncontainerfocusedStyle
			}
		);

		// Key 1 points to datefieldcontainerfocusedStyle, and key 4 pairs with Integer 3.
		StyleSheet.datefieldcontainerStyle = new Style(
			"datefieldcontainer"
			,0
			,null
			,null
			,(short[])new short[]{
				(short)4
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					3
				)
				,StyleSheet.datefieldcontainerfocusedStyle
			}
		);

		// Key 1, last, points to popupchoicegroupfocusedStyle from initStyles1. Key 14 pairs with
		// Color 15261183.
		StyleSheet.popupchoicegroupStyle = new Style(
			"popupchoicegroup"
			,2049
			,new BorderedRoundRectBackground(
				16777215
				,4
				,4
				,15261183
				,1
			)
			,null
			,(short[])new short[]{
				(short)-6
				,(short)3
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)14
				,(short)15
				,(short)310
				,(short)309
				,(short)1
			}
			,(Object[])new Object[]{
				new Dimension(
					2
					,false
				)
				,StyleSheet.labelstyleStyle
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					15261183
					,false
				)
				,new Color(
					16777215
					,false
				)
				,Style.TRUE
				,Style.TRUE
				,StyleSheet.popupchoicegroupfocusedStyle
			}
		);

		// Key 1, last, points to numberfielditemtimepartfocusedStyle. Key 58 pairs with a
		// Dimension of 120.
		StyleSheet.numberfielditemtimepartStyle = new Style(
			"numberfielditemtimepart"
			,2050
			,null
			,null
			,(short[])new short[]{
				(short)-15
				,(short)58
				,(short)29
				,(short)1
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Dimension(
					120
					,false
				)
				,Style.TRUE
				,StyleSheet.numberfielditemtimepartfocusedStyle
			}
		);

		// Key 1 at index 8 points to exclusivegridchoiceitemlowresfocusedStyle, like
		// gridheadertextlowres, but with int 2081.
		StyleSheet.gridrowheadertextlowresStyle = new Style(
			"gridrowheadertextlowres"
			,2081
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)-14
				,(short)-17
				,(short)-15
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)1
				,(short)-5
				,(short)32713
				,(short)8
				,(short)150
			}
			,(Object[])new Object[]{
				new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					8
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					10
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					10
					,false
				)
				,StyleSheet.exclusivegridchoiceitemlowresfocusedStyle
				,new Dimension(
					3
					,true
				)
				,new Dimension(
					1
					,false
				)
				,new Color(
					16777215
					,false
				)
				,Style.TRUE
			}
		);

		// The same arrays as formmessagelist, with StyleSheet.formBackgroundBackground instead of
		// logoBackgroundBackground.
		StyleSheet.formhomeStyle = new Style(
			"formhome"
			,0
			,StyleSheet.formBackgroundBackground
			,null
			,(short[])new short[]{
				(short)2
				,(short)36
				,(short)85
				,(short)-6
				,(short)32713
				,(short)471
			}
			,(Object[])new Object[]{
				StyleSheet.titleStyle
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,new Dimension(
					0
					,false
				)
				,new Dimension(
					0
					,false
				)
				,Style.FALSE
			}
		);

		// Key 1 at index 0 points to multiplechoiceitemfocusedStyle. Key 8 pairs with Color
		// 16777215.
		StyleSheet.multiplechoiceitemStyle = new Style(
			"multiplechoiceitem"
			,2097
			,new RoundRectBackground(
				16777215
				,4
				,4
			)
			,null
			,(short[])new short[]{
				(short)1
				,(short)32713
				,(short)-11
				,(short)-10
				,(short)-7
				,(short)-6
				,(short)-9
				,(short)8
				,(short)-14
				,(short)-17
				,(short)-15
				,(short)150
			}
			,(Object[])new Object[]{
				StyleSheet.multiplechoiceitemfocusedStyle
				,new Dimension(
					1
					,false
				)
				,new Dimension(
					5
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Dimension(
					4
					,false
				)
				,new Dimension(
					2
					,false
				)
				,new Dimension(
					20
					,false
				)
				,new Color(
					16777215
					,false
				)
				,new Integer(
					0
				)
				,new Color(
					0
					,false
				)
				,new Integer(
					0
				)
				,Style.TRUE
			}
		);

		// Registration starts only after all 211 styles have been built, so each field read here
		// already holds its Style. Each key repeats the name string passed to that style's
		// constructor.
		StyleSheet.stylesByName.put("imageiteminvite",StyleSheet.imageiteminviteStyle);
		StyleSheet.stylesByName.put("verticalspace10",StyleSheet.verticalspace10Style);
		StyleSheet.stylesByName.put("collapsedformtext",StyleSheet.collapsedformtextStyle);
		StyleSheet.stylesByName.put("info",StyleSheet.infoStyle);
		StyleSheet.stylesByName.put("imageitemprocessing",StyleSheet.imageitemprocessingStyle);
		StyleSheet.stylesByName.put("numberfieldcontainer",StyleSheet.numberfieldcontainerStyle);
		StyleSheet.stylesByName.put("imagelogo",StyleSheet.imagelogoStyle);
		StyleSheet.stylesByName.put("browseroptionitem",StyleSheet.browseroptionitemStyle);
		StyleSheet.stylesByName.put("inviteform",StyleSheet.inviteformStyle);
		StyleSheet.stylesByName.put("middlealignedtext",StyleSheet.middlealignedtextStyle);
		StyleSheet.stylesByName.put("defaultcenterheadertext",StyleSheet.defaultcenterheadertextStyle);
		StyleSheet.stylesByName.put("menu",StyleSheet.menuStyle);
		StyleSheet.stylesByName.put("browsertext",StyleSheet.browsertextStyle);
		StyleSheet.stylesByName.put("imageitemdialog",StyleSheet.imageitemdialogStyle);
		StyleSheet.stylesByName.put("browserchoicegroupexclusive",StyleSheet.browserchoicegroupexclusiveStyle);
		StyleSheet.stylesByName.put("imageitemsplash",StyleSheet.imageitemsplashStyle);
		StyleSheet.stylesByName.put("browsertextcode",StyleSheet.browsertextcodeStyle);
		StyleSheet.stylesByName.put("lookupcontainer",StyleSheet.lookupcontainerStyle);
		StyleSheet.stylesByName.put("browserchoicegroupmultiple",StyleSheet.browserchoicegroupmultipleStyle);
		StyleSheet.stylesByName.put("gridheaderitem",StyleSheet.gridheaderitemStyle);
		StyleSheet.stylesByName.put("gridheaderimage",StyleSheet.gridheaderimageStyle);
		StyleSheet.stylesByName.put("responsesearchcontainer",StyleSheet.responsesearchcontainerStyle);
		StyleSheet.stylesByName.put("browseroption",StyleSheet.browseroptionStyle);
		StyleSheet.stylesByName.put("scrollbar",StyleSheet.scrollbarStyle);
		StyleSheet.stylesByName.put("browser",StyleSheet.browserStyle);
		StyleSheet.stylesByName.put("separatorformitems",StyleSheet.separatorformitemsStyle);
		StyleSheet.stylesByName.put("centertextfieldcontainer",StyleSheet.centertextfieldcontainerStyle);
		StyleSheet.stylesByName.put("processinggaugeitem",StyleSheet.processinggaugeitemStyle);
		StyleSheet.stylesByName.put("browsercheckbox",StyleSheet.browsercheckboxStyle);
		StyleSheet.stylesByName.put("filterhelp",StyleSheet.filterhelpStyle);
		StyleSheet.stylesByName.put("browsertextitalic",StyleSheet.browsertextitalicStyle);
		StyleSheet.stylesByName.put("taskdetailscontainer",StyleSheet.taskdetailscontainerStyle);
		StyleSheet.stylesByName.put("leftcommand",StyleSheet.leftcommandStyle);
		StyleSheet.stylesByName.put("copyrighttext",StyleSheet.copyrighttextStyle);
		StyleSheet.stylesByName.put("gridcontainer",StyleSheet.gridcontainerStyle);
		StyleSheet.stylesByName.put("twocolumnscontainer",StyleSheet.twocolumnscontainerStyle);
		StyleSheet.stylesByName.put("browserradio",StyleSheet.browserradioStyle);
		// The default style is registered here, partway through the list; its place in the
		// sequence is not tied to its being the default.
		StyleSheet.stylesByName.put("default",StyleSheet.defaultStyle);
		StyleSheet.stylesByName.put("gridrowheaderimage",StyleSheet.gridrowheaderimageStyle);
		StyleSheet.stylesByName.put("separatorhomeitem",StyleSheet.separatorhomeitemStyle);
		StyleSheet.stylesByName.put("browsertextbolditalic",StyleSheet.browsertextbolditalicStyle);
		StyleSheet.stylesByName.put("browsertextbold",StyleSheet.browsertextboldStyle);
		StyleSheet.stylesByName.put("fieldhelptext",StyleSheet.fieldhelptextStyle);
		StyleSheet.stylesByName.put("girdcolumngap",StyleSheet.girdcolumngapStyle);
		StyleSheet.stylesByName.put("imageitemquestionformprojectlogo",StyleSheet.imageitemquestionformprojectlogoStyle);
		StyleSheet.stylesByName.put("rssdescriptionalert",StyleSheet.rssdescriptionalertStyle);
		StyleSheet.stylesByName.put("downloaditem2col",StyleSheet.downloaditem2colStyle);
		StyleSheet.stylesByName.put("rightcommand",StyleSheet.rightcommandStyle);
		// labelstyle is put under its own name here, and the same object is also held inside the
		// value arrays of many button and text styles.
		StyleSheet.stylesByName.put("labelstyle",StyleSheet.labelstyleStyle);
		StyleSheet.stylesByName.put("title",StyleSheet.titleStyle);
		StyleSheet.stylesByName.put("menuitemfocused",StyleSheet.menuitemfocusedStyle);
		StyleSheet.stylesByName.put("exclusivechoiceitemfocused",StyleSheet.exclusivechoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("datefieldcontainerfocused",StyleSheet.datefieldcontainerfocusedStyle);
		StyleSheet.stylesByName.put("numberfielditemdatepartfocused",StyleSheet.numberfielditemdatepartfocusedStyle);
		StyleSheet.stylesByName.put("iconhometasklowresfocused",StyleSheet.iconhometasklowresfocusedStyle);
		StyleSheet.stylesByName.put("dateeditorcontainerfocused",StyleSheet.dateeditorcontainerfocusedStyle);
		StyleSheet.stylesByName.put("centerokcancelbuttoncontainerfocused",StyleSheet.centerokcancelbuttoncontainerfocusedStyle);
		StyleSheet.stylesByName.put("iconhomeactionlowresfocused",StyleSheet.iconhomeactionlowresfocusedStyle);
		StyleSheet.stylesByName.put("iconformselectoritemfocused",StyleSheet.iconformselectoritemfocusedStyle);
		StyleSheet.stylesByName.put("iconhomeactionfocused",StyleSheet.iconhomeactionfocusedStyle);
		StyleSheet.stylesByName.put("timeeditorcontainerfocused",StyleSheet.timeeditorcontainerfocusedStyle);
		StyleSheet.stylesByName.put("numberpadbuttonfocused",StyleSheet.numberpadbuttonfocusedStyle);
		StyleSheet.stylesByName.put("iconformselectorindenteditemlowresfocused",StyleSheet.iconformselectorindenteditemlowresfocusedStyle);
		StyleSheet.stylesByName.put("exclusivechoiceitemlowresfocused",StyleSheet.exclusivechoiceitemlowresfocusedStyle);
		StyleSheet.stylesByName.put("navbarcontainer2colfocused",StyleSheet.navbarcontainer2colfocusedStyle);
		StyleSheet.stylesByName.put("settingformchoiceitemfocused",StyleSheet.settingformchoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("iconformselectoritemlowresfocused",StyleSheet.iconformselectoritemlowresfocusedStyle);
		StyleSheet.stylesByName.put("numberfielditemfocused",StyleSheet.numberfielditemfocusedStyle);
		StyleSheet.stylesByName.put("iconformselectorindenteditemfocused",StyleSheet.iconformselectorindenteditemfocusedStyle);
		StyleSheet.stylesByName.put("gotobuttonbarfocused",StyleSheet.gotobuttonbarfocusedStyle);
		StyleSheet.stylesByName.put("numberfielditemtimepartfocused",StyleSheet.numberfielditemtimepartfocusedStyle);
		StyleSheet.stylesByName.put("lookuptextfielditemfocused",StyleSheet.lookuptextfielditemfocusedStyle);
		StyleSheet.stylesByName.put("numberpadlabelcontainerfocused",StyleSheet.numberpadlabelcontainerfocusedStyle);
		StyleSheet.stylesByName.put("exclusivegridchoiceitemfocused",StyleSheet.exclusivegridchoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("numberpadcontainerfocused",StyleSheet.numberpadcontainerfocusedStyle);
		StyleSheet.stylesByName.put("center3buttoncontainerfocused",StyleSheet.center3buttoncontainerfocusedStyle);
		StyleSheet.stylesByName.put("labelstylenewlinebeforeandafter",StyleSheet.labelstylenewlinebeforeandafterStyle);
		StyleSheet.stylesByName.put("textfielditemfocused",StyleSheet.textfielditemfocusedStyle);
		StyleSheet.stylesByName.put("settingformchoiceitemlowresfocused",StyleSheet.settingformchoiceitemlowresfocusedStyle);
		StyleSheet.stylesByName.put("multiplechoiceitemfocused",StyleSheet.multiplechoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("browserinputfoc",StyleSheet.browserinputfocStyle);
		StyleSheet.stylesByName.put("popupchoiceitemfocused",StyleSheet.popupchoiceitemfocusedStyle);
		StyleSheet.stylesByName.put("surveycodetextfielditemfocused",StyleSheet.surveycodetextfielditemfocusedStyle);
		StyleSheet.stylesByName.put("browserlinkfoc",StyleSheet.browserlinkfocStyle);
		StyleSheet.stylesByName.put("labelstylenewline",StyleSheet.labelstylenewlineStyle);
		StyleSheet.stylesByName.put("exclusivegridchoiceitemlowresfocused",StyleSheet.exclusivegridchoiceitemlowresfocusedStyle);
		StyleSheet.stylesByName.put("datelabelcontainerfocused",StyleSheet.datelabelcontainerfocusedStyle);
		StyleSheet.stylesByName.put("browserchoicegrouppopupfocused",StyleSheet.browserchoicegrouppopupfocusedStyle);
		StyleSheet.stylesByName.put("iconhometaskfocused",StyleSheet.iconhometaskfocusedStyle);
		// notitle is registered like any other style; forms reach it through their key 2 value
		// rather than through this map.
		StyleSheet.stylesByName.put("notitle",StyleSheet.notitleStyle);
		StyleSheet.stylesByName.put("multiplechoiceitemlowresfocused",StyleSheet.multiplechoiceitemlowresfocusedStyle);
		StyleSheet.stylesByName.put("buttonitemfocused",StyleSheet.buttonitemfocusedStyle);
		StyleSheet.stylesByName.put("urltextfielditemfocused",StyleSheet.urltextfielditemfocusedStyle);
		StyleSheet.stylesByName.put("centerwidebuttonitemfocused",StyleSheet.centerwidebuttonitemfocusedStyle);
		StyleSheet.stylesByName.put("settingpopupchoicegroupfocused",StyleSheet.settingpopupchoicegroupfocusedStyle);
		StyleSheet.stylesByName.put("formselectorbuttonfocused",StyleSheet.formselectorbuttonfocusedStyle);
		StyleSheet.stylesByName.put("icononlybuttonfocused",StyleSheet.icononlybuttonfocusedStyle);
		StyleSheet.stylesByName.put("centericonbuttonfocused",StyleSheet.centericonbuttonfocusedStyle);
		StyleSheet.stylesByName.put("formselectorbuttonsmallfontfocused",StyleSheet.formselectorbuttonsmallfontfocusedStyle);
		StyleSheet.stylesByName.put("nextbuttonsmallfontfocused",StyleSheet.nextbuttonsmallfontfocusedStyle);
		StyleSheet.stylesByName.put("backbuttonfocused",StyleSheet.backbuttonfocusedStyle);
		StyleSheet.stylesByName.put("backbuttonsmallfontfocused",StyleSheet.backbuttonsmallfontfocusedStyle);
		StyleSheet.stylesByName.put("licenseformtextfocused",StyleSheet.licenseformtextfocusedStyle);
		StyleSheet.stylesByName.put("questiontextfocused",StyleSheet.questiontextfocusedStyle);
		StyleSheet.stylesByName.put("popupchoicegroupfocused",StyleSheet.popupchoicegroupfocusedStyle);
		StyleSheet.stylesByName.put("textboxitemfocused",StyleSheet.textboxitemfocusedStyle);
		StyleSheet.stylesByName.put("textboxitemmultilinefocused",StyleSheet.textboxitemmultilinefocusedStyle);
		StyleSheet.stylesByName.put("iconbuttonfocused",StyleSheet.iconbuttonfocusedStyle);
		StyleSheet.stylesByName.put("slidergaugeitemfocused",StyleSheet.slidergaugeitemfocusedStyle);
		StyleSheet.stylesByName.put("centericonbuttonlightfocused",StyleSheet.centericonbuttonlightfocusedStyle);
		StyleSheet.stylesByName.put("nextbuttonfocused",StyleSheet.nextbuttonfocusedStyle);
		StyleSheet.stylesByName.put("iconhomeactionlowres",StyleSheet.iconhomeactionlowresStyle);
		StyleSheet.stylesByName.put("iconhomeaction",StyleSheet.iconhomeactionStyle);
		StyleSheet.stylesByName.put("backbuttonsmallfont",StyleSheet.backbuttonsmallfontStyle);
		StyleSheet.stylesByName.put("splashform",StyleSheet.splashformStyle);
		StyleSheet.stylesByName.put("messageform",StyleSheet.messageformStyle);
		StyleSheet.stylesByName.put("timeeditorcontainer",StyleSheet.timeeditorcontainerStyle);
		StyleSheet.stylesByName.put("browserchoicegrouppopup",StyleSheet.browserchoicegrouppopupStyle);
		StyleSheet.stylesByName.put("popupchoiceitem",StyleSheet.popupchoiceitemStyle);
		StyleSheet.stylesByName.put("dateeditorcontainer",StyleSheet.dateeditorcontainerStyle);
		StyleSheet.stylesByName.put("menuchoicegroup",StyleSheet.menuchoicegroupStyle);
		StyleSheet.stylesByName.put("exclusivegridchoiceitem",StyleSheet.exclusivegridchoiceitemStyle);
		StyleSheet.stylesByName.put("processingform",StyleSheet.processingformStyle);
		StyleSheet.stylesByName.put("multiplechoiceitemlowres",StyleSheet.multiplechoiceitemlowresStyle);
		StyleSheet.stylesByName.put("numberpadlabelcontainer",StyleSheet.numberpadlabelcontainerStyle);
		StyleSheet.stylesByName.put("taskdetailstext",StyleSheet.taskdetailstextStyle);
		StyleSheet.stylesByName.put("icononlybutton",StyleSheet.icononlybuttonStyle);
		StyleSheet.stylesByName.put("gridheadertextlowres",StyleSheet.gridheadertextlowresStyle);
		StyleSheet.stylesByName.put("defaultcentertitletext",StyleSheet.defaultcentertitletextStyle);
		StyleSheet.stylesByName.put("numericentryform",StyleSheet.numericentryformStyle);
		StyleSheet.stylesByName.put("form",StyleSheet.formStyle);
		StyleSheet.stylesByName.put("iconformselectorsectionitemlowres",StyleSheet.iconformselectorsectionitemlowresStyle);
		StyleSheet.stylesByName.put("nextbuttonsmallfont",StyleSheet.nextbuttonsmallfontStyle);
		StyleSheet.stylesByName.put("languageform",StyleSheet.languageformStyle);
		StyleSheet.stylesByName.put("iconformselectorsectionitem",StyleSheet.iconformselectorsectionitemStyle);
		StyleSheet.stylesByName.put("exclusivegridchoiceitemlowres",StyleSheet.exclusivegridchoiceitemlowresStyle);
		StyleSheet.stylesByName.put("dialogform",StyleSheet.dialogformStyle);
		StyleSheet.stylesByName.put("datelabelcontainer",StyleSheet.datelabelcontainerStyle);
		StyleSheet.stylesByName.put("formmessagelist",StyleSheet.formmessagelistStyle);
		StyleSheet.stylesByName.put("iconbutton",StyleSheet.iconbuttonStyle);
		StyleSheet.stylesByName.put("iconformselectorindenteditemlowres",StyleSheet.iconformselectorindenteditemlowresStyle);
		StyleSheet.stylesByName.put("licensetext",StyleSheet.licensetextStyle);
		StyleSheet.stylesByName.put("defaultformtext",StyleSheet.defaultformtextStyle);
		StyleSheet.stylesByName.put("exclusivechoicegroup",StyleSheet.exclusivechoicegroupStyle);
		StyleSheet.stylesByName.put("formselectorbutton",StyleSheet.formselectorbuttonStyle);
		StyleSheet.stylesByName.put("formformselector",StyleSheet.formformselectorStyle);
		StyleSheet.stylesByName.put("messageformtext",StyleSheet.messageformtextStyle);
		StyleSheet.stylesByName.put("licenseformtext",StyleSheet.licenseformtextStyle);
		StyleSheet.stylesByName.put("textboxitem",StyleSheet.textboxitemStyle);
		StyleSheet.stylesByName.put("formresponselist",StyleSheet.formresponselistStyle);
		StyleSheet.stylesByName.put("exclusivegridchoicerow",StyleSheet.exclusivegridchoicerowStyle);
		StyleSheet.stylesByName.put("numberfielditem",StyleSheet.numberfielditemStyle);
		StyleSheet.stylesByName.put("gridrowheadertext",StyleSheet.gridrowheadertextStyle);
		StyleSheet.stylesByName.put("nextbutton",StyleSheet.nextbuttonStyle);
		StyleSheet.stylesByName.put("iconformselectoritem",StyleSheet.iconformselectoritemStyle);
		StyleSheet.stylesByName.put("defaultformtextlighter",StyleSheet.defaultformtextlighterStyle);
		StyleSheet.stylesByName.put("slidergaugeitem",StyleSheet.slidergaugeitemStyle);
		StyleSheet.stylesByName.put("invitenametext",StyleSheet.invitenametextStyle);
		StyleSheet.stylesByName.put("textboxitemmultiline",StyleSheet.textboxitemmultilineStyle);
		StyleSheet.stylesByName.put("numberpadbutton",StyleSheet.numberpadbuttonStyle);
		StyleSheet.stylesByName.put("surveycodetextfielditem",StyleSheet.surveycodetextfielditemStyle);
		StyleSheet.stylesByName.put("iconhometask",StyleSheet.iconhometaskStyle);
		StyleSheet.stylesByName.put("rankchoicegroup",StyleSheet.rankchoicegroupStyle);
		StyleSheet.stylesByName.put("invitedesctext",StyleSheet.invitedesctextStyle);
		StyleSheet.stylesByName.put("processingformtext",StyleSheet.processingformtextStyle);
		StyleSheet.stylesByName.put("backbutton",StyleSheet.backbuttonStyle);
		StyleSheet.stylesByName.put("settingformchoiceitemlowres",StyleSheet.settingformchoiceitemlowresStyle);
		StyleSheet.stylesByName.put("navbarcontainer2col",StyleSheet.navbarcontainer2colStyle);
		StyleSheet.stylesByName.put("gotobuttonbar",StyleSheet.gotobuttonbarStyle);
		StyleSheet.stylesByName.put("inputform",StyleSheet.inputformStyle);
		StyleSheet.stylesByName.put("messageviewbodyfield",StyleSheet.messageviewbodyfieldStyle);
		StyleSheet.stylesByName.put("settingformchoiceitem",StyleSheet.settingformchoiceitemStyle);
		StyleSheet.stylesByName.put("largeformtext",StyleSheet.largeformtextStyle);
		StyleSheet.stylesByName.put("gridheadertext",StyleSheet.gridheadertextStyle);
		StyleSheet.stylesByName.put("urltextfielditem",StyleSheet.urltextfielditemStyle);
		StyleSheet.stylesByName.put("taskinviteform",StyleSheet.taskinviteformStyle);
		StyleSheet.stylesByName.put("centericonbuttonlight",StyleSheet.centericonbuttonlightStyle);
		StyleSheet.stylesByName.put("iconformselectorindenteditem",StyleSheet.iconformselectorindenteditemStyle);
		StyleSheet.stylesByName.put("quesform",StyleSheet.quesformStyle);
		StyleSheet.stylesByName.put("taskheadertext",StyleSheet.taskheadertextStyle);
		StyleSheet.stylesByName.put("menuitem",StyleSheet.menuitemStyle);
		StyleSheet.stylesByName.put("buttonitem",StyleSheet.buttonitemStyle);
		StyleSheet.stylesByName.put("formselectorformtext",StyleSheet.formselectorformtextStyle);
		StyleSheet.stylesByName.put("commlogformtext",StyleSheet.commlogformtextStyle);
		StyleSheet.stylesByName.put("multiplechoicegroup",StyleSheet.multiplechoicegroupStyle);
		StyleSheet.stylesByName.put("textfielditem",StyleSheet.textfielditemStyle);
		StyleSheet.stylesByName.put("numberpadcontainer",StyleSheet.numberpadcontainerStyle);
		StyleSheet.stylesByName.put("textboxentryform",StyleSheet.textboxentryformStyle);
		StyleSheet.stylesByName.put("centerokcancelbuttoncontainer",StyleSheet.centerokcancelbuttoncontainerStyle);
		StyleSheet.stylesByName.put("datetimeentryform",StyleSheet.datetimeentryformStyle);
		StyleSheet.stylesByName.put("exclusivechoiceitem",StyleSheet.exclusivechoiceitemStyle);
		StyleSheet.stylesByName.put("formselectorbuttonsmallfont",StyleSheet.formselectorbuttonsmallfontStyle);
		StyleSheet.stylesByName.put("iconformselectoritemlowres",StyleSheet.iconformselectoritemlowresStyle);
		StyleSheet.stylesByName.put("centerwidebuttonitem",StyleSheet.centerwidebuttonitemStyle);
		StyleSheet.stylesByName.put("questiontext",StyleSheet.questiontextStyle);
		StyleSheet.stylesByName.put("lookuptextfielditem",StyleSheet.lookuptextfielditemStyle);
		StyleSheet.stylesByName.put("settingpopupchoicegroup",StyleSheet.settingpopupchoicegroupStyle);
		StyleSheet.stylesByName.put("numberfielditemdatepart",StyleSheet.numberfielditemdatepartStyle);
		StyleSheet.stylesByName.put("exclusivechoiceitemlowres",StyleSheet.exclusivechoiceitemlowresStyle);
		StyleSheet.stylesByName.put("centericonbutton",StyleSheet.centericonbuttonStyle);
		StyleSheet.stylesByName.put("iconhometasklowres",StyleSheet.iconhometasklowresStyle);
		StyleSheet.stylesByName.put("messageviewform",StyleSheet.messageviewformStyle);
		StyleSheet.stylesByName.put("browserinput",StyleSheet.browserinputStyle);
		StyleSheet.stylesByName.put("browserlink",StyleSheet.browserlinkStyle);
		StyleSheet.stylesByName.put("center3buttoncontainer",StyleSheet.center3buttoncontainerStyle);
		StyleSheet.stylesByName.put("datefieldcontainer",StyleSheet.datefieldcontainerStyle);
		StyleSheet.stylesByName.put("popupchoicegroup",StyleSheet.popupchoicegroupStyle);
		StyleSheet.stylesByName.put("numberfielditemtimepart",StyleSheet.numberfielditemtimepartStyle);
		StyleSheet.stylesByName.put("gridrowheadertextlowres",StyleSheet.gridrowheadertextlowresStyle);
		StyleSheet.stylesByName.put("formhome",StyleSheet.formhomeStyle);
		// The last put; it registers the last style built.
		StyleSheet.stylesByName.put("multiplechoiceitem",StyleSheet.multiplechoiceitemStyle);
	}

}
