/*
 * Downloads and validates an enrollment theme from a settings URL. start fetches the settings
 * JSON, checks that all six colours are valid and that both background image locations are
 * present. It then downloads each image, resolved against the settings URL, and checks its exact
 * pixel size through the supplied VerifyImage. Reportable problems are thrown as
 * EnrollmentThemeException with a message from the createWarningMessage helpers. A null url yields
 * null. An image that fails for any other reason makes start return null with no message. Every
 * request uses a fresh connection from the factory.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.http.URLUtil;
import com.fenletix.commons.util.ColorUtil;

public class EnrollmentTheme
{
    /**
     * Sizes must match exactly, width by height: logo 720x200 portrait and 1280x200 landscape,
     * icon 144x144.
     */
    public final static int REQUIRED_IMAGE_HEIGHT_LOGO_PORTRAIT = 200;
    public final static int REQUIRED_IMAGE_WIDTH_LOGO_PORTRAIT = 720;
    public final static int REQUIRED_IMAGE_HEIGHT_LOGO_LANDSCAPE = 200;
    public final static int REQUIRED_IMAGE_WIDTH_LOGO_LANDSCAPE = 1280;

    public final static int REQUIRED_IMAGE_HEIGHT_ICON = 144;
    public final static int REQUIRED_IMAGE_WIDTH_ICON = 144;

    /**
     * Backgrounds are 720x1280 in portrait and 1280x720 in landscape.
     */
    public final static int REQUIRED_IMAGE_HEIGHT_PORTRAIT = 1280;
    public final static int REQUIRED_IMAGE_WIDTH_PORTRAIT = 720;

    public final static int REQUIRED_IMAGE_HEIGHT_LANDSCAPE = 720;
    public final static int REQUIRED_IMAGE_WIDTH_LANDSCAPE = 1280;

    private final ConnectionFactory connectionFactory;
    private final String url;
    /**
     * Stateful: each image's bytes are set and then its size is read, so the same instance is
     * reused for one image at a time.
     */
    private final VerifyImage verifyImage;

    public EnrollmentTheme(ConnectionFactory connectionFactory, String url, VerifyImage verifyImage)
    {
        this.connectionFactory = connectionFactory;
        this.url = url;
        this.verifyImage = verifyImage;
    }

    public Theme start()
    {
        // No settings URL means no theme and no exception.
        if(url == null)
        {
            return null;
        }

        EnrollmentOTPAUTHSettings settings = getEnrollmentSettings(url);
        // Checks run in a fixed order, and the first failing parameter is the one named in the
        // warning.
        if(!ColorUtil.verifyColorString(settings.color_text))
        {
            throw new EnrollmentThemeException(createWarningMessageThemeInvalidParameter(EnrollmentOTPAUTHSettings.COLOR_TEXT));
        }
        if(!ColorUtil.verifyColorString(settings.color_text_shadow))
        {
            throw new EnrollmentThemeException(createWarningMessageThemeInvalidParameter(EnrollmentOTPAUTHSettings.COLOR_TEXT_SHADOW));
        }
        if(!ColorUtil.verifyColorString(settings.color_timebar))
        {
            throw new EnrollmentThemeException(createWarningMessageThemeInvalidParameter(EnrollmentOTPAUTHSettings.COLOR_TIMEBAR));
        }
        if(!ColorUtil.verifyColorString(settings.color_timebar_background))
        {
            throw new EnrollmentThemeException(createWarningMessageThemeInvalidParameter(EnrollmentOTPAUTHSettings.COLOR_TIMEBAR_BACKGROUND));
        }
        if(!ColorUtil.verifyColorString(settings.color_button_text))
        {
            throw new EnrollmentThemeException(createWarningMessageThemeInvalidParameter(EnrollmentOTPAUTHSettings.COLOR_BUTTON_TEXT));
        }
        if(!ColorUtil.verifyColorString(settings.color_button_background))
        {
            throw new EnrollmentThemeException(createWarningMessageThemeInvalidParameter(EnrollmentOTPAUTHSettings.COLOR_BUTTON_BACKGROUND));
        }
        // Background locations are only checked for presence here; their download and size are
        // checked below.
        if(settings.image_background_portrait == null)
        {
            throw new EnrollmentThemeException(createWarningMessageThemeInvalidParameter(EnrollmentOTPAUTHSettings.IMAGE_BACKGROUND_PORTRAIT));
        }
        if(settings.image_background_landscape == null)
        {
            throw new EnrollmentThemeException(createWarningMessageThemeInvalidParameter(EnrollmentOTPAUTHSettings.IMAGE_BACKGROUND_LANDSCAPE));
        }

        Theme theme = new Theme();
        theme.color_text = settings.color_text;
        theme.color_text_shadow = settings.color_text_shadow;
        theme.color_timebar = settings.color_timebar;
        theme.color_timebar_background = settings.color_timebar_background;
        theme.color_button_text = settings.color_button_text;
        theme.color_button_background = settings.color_button_background;

        // An exact match is required: a 1280x720 image passes, while a 1280x721 one throws with
        // the message "Invalid image size 1280x721, expected 1280x720".
        theme.image_background_landscape = getImage(URLUtil.getAbsolutePath(settings.image_background_landscape, url), REQUIRED_IMAGE_WIDTH_LANDSCAPE, REQUIRED_IMAGE_HEIGHT_LANDSCAPE);
        // null from getImage is a failure without a message; the whole theme is dropped rather
        // than returned partially.
        if(theme.image_background_landscape == null)
        {
            return null;
        }

        theme.image_background_portrait = getImage(URLUtil.getAbsolutePath(settings.image_background_portrait, url), REQUIRED_IMAGE_WIDTH_PORTRAIT, REQUIRED_IMAGE_HEIGHT_PORTRAIT);
        if(theme.image_background_portrait == null)
        {
            return null;
        }

        // Optional images are fetched only when named, but once named, a failed download still
        // drops the whole theme.
        if(settings.image_logo_portrait != null)
        {
            theme.image_logo_portrait = getImage(URLUtil.getAbsolutePath(settings.image_logo_portrait, url), REQUIRED_IMAGE_WIDTH_LOGO_PORTRAIT, REQUIRED_IMAGE_HEIGHT_LOGO_PORTRAIT);
            if(theme.image_logo_portrait == null)
            {
                return null;
            }
        }

        if(settings.image_logo_landscape != null)
        {
            theme.image_logo_landscape = getImage(URLUtil.getAbsolutePath(settings.image_logo_landscape, url), REQUIRED_IMAGE_WIDTH_LOGO_LANDSCAPE, REQUIRED_IMAGE_HEIGHT_LOGO_LANDSCAPE);
            if(theme.image_logo_landscape == null)
            {
                return null;
            }
        }

        if(settings.image_icon != null)
        {
            theme.image_icon = getImage(URLUtil.getAbsolutePath(settings.image_icon, url), REQUIRED_IMAGE_WIDTH_ICON, REQUIRED_IMAGE_HEIGHT_ICON);
            if(theme.image_icon == null)
            {
                return null;
            }
        }
        return theme;
    }

    private EnrollmentOTPAUTHSettings getEnrollmentSettings(String url)
    {
        try
        {
            Connection connection = connectionFactory.getConnection();
            // No accept value or extra headers are sent.
            ConnectionResult connectionResult = connection.get(url, null, null);
            // Any status other than OK, redirects included, is reported as settings not found.
            if(connectionResult.getStatusCode() != StatusCode.OK)
            {
                throw new EnrollmentThemeException(createWarningMessageSettingsNotFound());
            }
            // The round trip through String decodes and re-encodes the body with the platform
            // default charset before parsing.
            String strData = new String(connectionResult.getData());
            byte[] data = strData.getBytes();
            return EnrollmentOTPAUTHSettings.parseJson(data);
        }
        catch(ConnectionException e)
        {
            throw new EnrollmentThemeException(createWarningMessageConnectionError());
        }
        catch(EnrollmentThemeException e)
        {
            // Rethrown so that the not-found message is not replaced by the generic invalid
            // message below.
            throw e;
        }
        catch(Exception e)
        {
            // JSON parse errors and any other failure are reported as invalid settings.
            throw new EnrollmentThemeException(createWarningMessageSettingsInvalid());
        }
    }

    private byte[] getImage(String absoluteUrl, int width, int height)
    {
        try
        {
            Connection connection = connectionFactory.getConnection();
            ConnectionResult connectionResult = connection.get(absoluteUrl, null, null);
            if(connectionResult.getStatusCode() != StatusCode.OK)
            {
                throw new EnrollmentThemeException(createWarningMessageImageNotFound());
            }
            byte[] data = connectionResult.getData();
            // The image data must be set before the size is read.
            verifyImage.setImageData(data);
            if (verifyImage.getWidth() != width || verifyImage.getHeight() != height)
            {
                throw new EnrollmentThemeException(createWarningMessageInvalidImageSize(verifyImage.getWidth(), verifyImage.getHeight(), width, height));
            }
            return data;
        }
        catch (EnrollmentThemeException e)
        {
            // Rethrown before the catch-all so that the not-found and size messages reach the
            // caller.
            throw e;
        }
        catch(ConnectionException e)
        {
            throw new EnrollmentThemeException(createWarningMessageConnectionError());
        }
        catch(Exception e)
        {
            // Any other failure, such as one raised by VerifyImage, becomes null, which start
            // treats as dropping the theme with no warning.
            return null;
        }
    }

    /**
     * These helpers build the warning texts; the pin mode one below is used by EnrollmentOTPAUTH.
     */
    public static String createWarningMessageThemeInvalidParameter(String name)
    {
        return "Missing or invalid settings parameter " + name;
    }


    public static String createWarningMessageInvalidImageSize(int actualWidth, int actualHeight, int expectedWidth, int expectedHeight)
    {
        return "Invalid image size " + actualWidth + "x" + actualHeight + ", expected " + expectedWidth + "x" + expectedHeight;
    }

    public static String createWarningMessageInvalidPinMode(String mode)
    {
        return "Invalid pinmode \"" + mode + "\", expected true, false or optional";
    }

    public static String createWarningMessageConnectionError()
    {
        return "Connection error";
    }

    public static String createWarningMessageImageNotFound()
    {
        return "Image not found";
    }

    public static String createWarningMessageSettingsInvalid()
    {
        return "Settings invalid";
    }

    public static String createWarningMessageSettingsNotFound()
    {
        return "Settings not found";
    }
}
