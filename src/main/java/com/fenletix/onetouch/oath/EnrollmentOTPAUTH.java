/*
 * Enrolls an OATH token from an otpauth or pocketpass link, which may first have to be reached
 * over http or https. start resolves the url through RedirectHandler, then parses it with
 * OtpAuthParser. It builds the profile from the account name and issuer, and builds the lock and
 * theme from the pin and settingsurl query parameters. Problems with those two parameters are
 * stored in warning rather than failing enrollment. getProfileLock runs before getTheme, so a
 * theme warning replaces a pin warning. Parser and other failures come out as EnrollmentException.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.URLUtil;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.oath.otpauth.OtpAuth;
import com.fenletix.commons.oath.otpauth.OtpAuthParser;
import com.fenletix.commons.util.URLCoder;
import com.fenletix.onetouch.enrollment.EnrollmentException;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.util.TrueFalseOptional;

public class EnrollmentOTPAUTH
{
    public static final String SCHEME_OTPAUTH = "otpauth";
    public static final String SCHEME_POCKETPASS = "pocketpass";
    /**
     * Schemes the parser will accept after redirects are resolved.
     */
    public static final String[] SUPPORTED_SCHEMES = { SCHEME_OTPAUTH, SCHEME_POCKETPASS };

    public static final String PARAMETER_SETTINGS_URL = "settingsurl";
    public static final String PARAMETER_PIN = "pin";

    private ConnectionFactory connectionFactory;
    private VerifyImage verifyImage;
    private String url;
    private String warning = null;

    public EnrollmentOTPAUTH(ConnectionFactory connectionFactory, VerifyImage verifyImage, String url)
    {
        this.connectionFactory = connectionFactory;
        this.verifyImage = verifyImage;
        this.url = url;
    }

    public EnrollmentOATHResult start() throws EnrollmentException
    {
        // The field is overwritten so that later query-parameter lookups read the resolved link;
        // RedirectHandler errors are thrown outside the try and reach the caller unchanged.
        url = new RedirectHandler(connectionFactory, url).start();
        try
        {
            OtpAuth otpAuth = new OtpAuthParser().parse(url, SUPPORTED_SCHEMES);
            ProfileOATH profile = new ProfileOATH();
            profile.username = otpAuth.getAccountName();
            profile.issuer = otpAuth.getIssuer();
            profile.lock = getProfileLock();
            OATHToken oathToken = otpAuth.getOathToken();
            Theme theme = getTheme();
            EnrollmentOATHResult result = new EnrollmentOATHResult();
            result.profile = profile;
            result.key = oathToken;
            result.theme = theme;
            result.warning = warning;
            return result;
        }
        catch (Exception e)
        {
            // Only the message is passed on to EnrollmentException.
            throw new EnrollmentException(e.getMessage());
        }
    }

    private Theme getTheme()
    {
        try
        {
            // settingsUrl may be null, in which case EnrollmentTheme.start returns null, giving no
            // theme and no warning.
            String settingsUrl = getSettingsUrl();
            EnrollmentTheme enrollmentTheme = new EnrollmentTheme(connectionFactory, settingsUrl, verifyImage);
            return enrollmentTheme.start();
        }
        catch(EnrollmentThemeException e)
        {
            // A theme failure only becomes a warning; the token is still enrolled with a null
            // theme.
            warning = e.getMessage();
        }
        return null;
    }

    private String getSettingsUrl()
    {
        // Returns null when the parameter is absent.
        String settingsEncodedUrl = getQueryParameter(url, PARAMETER_SETTINGS_URL);
        if(settingsEncodedUrl == null)
        {
            return null;
        }
        // A value that is blank after decoding and trimming is treated as absent.
        String settingsUrl = URLCoder.decode(settingsEncodedUrl).trim();
        if(settingsUrl.length() == 0)
        {
            return null;
        }
        return settingsUrl;
    }

    private ProfileLock getProfileLock()
    {
        // The default lock is kept when pin is absent or unrecognised.
        ProfileLock profileLock = new ProfileLock();
        String mode = getQueryParameter(url, PARAMETER_PIN);
        if(mode != null)
        {
            // An unrecognised value does not fail enrollment; it only records the invalid pin mode
            // warning.
            if(TrueFalseOptional.isCorrectValue(mode))
            {
                profileLock.lock_required = TrueFalseOptional.parse(mode);
            }
            else
            {
                warning = EnrollmentTheme.createWarningMessageInvalidPinMode(mode);
            }
        }
        return profileLock;
    }

    private static String getQueryParameter(String url, String key)
    {
        String urlTemp = url.replace("otpauth://", "http://");
        return URLUtil.getParameter(urlTemp, key);
    }
}
