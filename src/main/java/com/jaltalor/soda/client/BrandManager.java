package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralUtils;

import de.belrovo.polish.util.Properties;

import java.io.IOException;

/**
 * BrandManager is used to manage property based branding customizations
 * read from the /brand.properties resource.
 */
public class BrandManager
{
  /**
   * Loaded lazily. It stays null after a failed load, so each later lookup retries the read.
   */
  private static Properties props = null;
  
  /**
   * @return true if this is the SODA brand
   */
  public static boolean isSODABrand()
  {
    // Case-insensitive. A missing or empty id is not the SODA brand.
    String appID = getAppID();
    if (!GeneralUtils.isStringEmpty(appID))
      return appID.equalsIgnoreCase("soda");
    else
      return false;
  }
  
  /**
   * @return the brand specific UID of the app
   */
  public static String getAppID()
  {
    return getProperty("soda.brand.id");
  }
  
  /**
   * @return the brand specific android package
   */
  public static String getAndroidPackage()
  {
    return getProperty("soda.brand.android.package");
  }

  /**
   * @return the brand specific name of the app
   */
  public static String getName()
  {
    return getProperty("soda.brand.name");
  }
  
  /**
   * @return the brand title of the app. If this is the SODA brand then the given label is appended
   */
  public static String getTitle(String productTypeLabel)
  {
    // A missing title is "", so the SODA brand then yields a leading space, for example " Survey".
    String title = getProperty("soda.brand.title");
    
    if(isSODABrand())
      title += " " + productTypeLabel;
    
    return title;
  }
  
  /**
   * @return true if the logo is to be shown on the home screen
   */
  public static boolean showHomeLogo()
  {
    return isProperty("soda.brand.home.logo.show");
  }

  /**
   * @return true if the login menu option is to be displayed on the home
   * menu
   */
  public static boolean showHomeLogin()
  {
    return isProperty("soda.brand.home.login.show");
  }
  
  /**
   * @return true if the messages menu option is to be displayed on the home
   * menu
   */
  public static boolean showHomeMessages()
  {
    return isProperty("soda.brand.home.messages.show");
  }

  /**
   * @return true if the enter survey code menu option is to be displayed on the home
   * menu
   */
  public static boolean showHomeSurveyCode()
  {
    return isProperty("soda.brand.home.surveycode.show");
  }

  /**
   * @return true if the demo survey menu option is to be displayed on the home
   * menu
   */
  public static boolean showHomeDemoSurvey()
  {
    return isProperty("soda.brand.home.demosurvey.show");
  }
  
  /**
   * @return the value of the demo survey code
   */
  public static String getHomeDemoSurveyCode()
  {
    return getProperty("soda.brand.home.demosurvey.code");
  }

  /**
   * @return the license EULA assigned to the brand.
   */
  public static String getLicenseEULA()
  {
    return getProperty("soda.brand.license.eula");
  }

  /**
   * @return true if the logo is to be shown on the settings screen
   */
  public static boolean showSettingsLogo()
  {
    return isProperty("soda.brand.settings.logo.show");
  }
  
  
  /**
   * A load failure is only logged. Every lookup then returns "".
   */
  private static void init()
  {
    try
    {
      // load brand sensitive properties 
      props = new Properties("/brand.properties");
    }
    catch (IOException ex)
    {
      System.out.println("Failed to load SODA Brand Properties file: " +
          "/brand.properties.  Reason: " + ex.getMessage());
    }    
  }

  /**
   * Never returns null. A missing key, or an unreadable file, yields "".
   */
  private static String getProperty(final String name)
  {
    String val = null;
    if (props == null)
      init();
    
    if (props != null)
      val = props.getProperty(name);

    if (val == null)
    {
      val = "";
    }
    
    return val;
  }

  /**
   * Only "true", in any case, counts. Missing or other values give false.
   */
  private static boolean isProperty(final String name)
  {
    return getProperty(name).equalsIgnoreCase("true");
  }
}
