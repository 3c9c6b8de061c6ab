/*
 * Turns an already received OATHEnrollMessage into an EnrollmentOATHResult. start first runs
 * enrollTheme, which downloads a Theme through EnrollmentTheme only when the profile has a
 * non-empty settings_url, and turns any failure into a logged warning instead of an exception.
 * createResult then copies the profile fields, parses the key spec, and attaches whatever theme
 * and warning the first step left. theme and warning are instance state written by enrollTheme and
 * read by createResult, so the order of the two calls in start matters.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.enrollment.messages.OATHEnrollMessage;
import com.fenletix.onetouch.profile.ProfileOATH;

public class EnrollmentOATH
{
    private final ConnectionFactory connectionFactory;
    private final OATHEnrollMessage oathEnrollMessage;
    private final VerifyImage verifyImage;
    private final Logger logger;

    /**
     * Stays null when there is no settings_url, when the theme download fails, or when
     * EnrollmentTheme returns null.
     */
    private Theme theme = null;
    /**
     * Holds the message of the exception caught in enrollTheme and stays null on success; the
     * message can itself be null if the exception carried none.
     */
    private String warning = null;
    
    
    public EnrollmentOATH(ConnectionFactory connectionFactory, OATHEnrollMessage oathEnrollMessage, VerifyImage verifyImage, Logger logger)
    {
        this.connectionFactory = connectionFactory;
        this.oathEnrollMessage = oathEnrollMessage;
        this.verifyImage = verifyImage;
        this.logger = logger;
    }

    public EnrollmentOATHResult start()
    {
        enrollTheme();
        return createResult();
    }
    
    private void enrollTheme()
    {
        try
        {
            // No settings URL means no theme and no warning; enrollment continues without styling.
            if(StringUtils.isEmptyOrNull(oathEnrollMessage.data.profile.settings_url))
            {
                return;
            }
            EnrollmentTheme enrollmentTheme = new EnrollmentTheme(connectionFactory, oathEnrollMessage.data.profile.settings_url, verifyImage);
            theme = enrollmentTheme.start();
        }
        catch (EnrollmentThemeException e)
        {
            // Theme failures are logged and kept as a warning so the OATH key can still be
            // enrolled.
            warning = e.getMessage();
            logger.error(warning);
        }
        catch (Exception e)
        {
            // Catches anything else as well, including a missing data or profile object, and
            // handles it the same way.
            warning = e.getMessage();
            logger.error(warning);
        }
    }
    
    private EnrollmentOATHResult createResult()
    {
        ProfileOATH profile = new ProfileOATH();
        profile.id = oathEnrollMessage.data.profile.id;
        profile.parent_id = oathEnrollMessage.data.profile.parent_id;
        profile.issuer = oathEnrollMessage.data.profile.issuer;
        profile.username = oathEnrollMessage.data.profile.username;
        profile.lock = oathEnrollMessage.data.profile.lock;
        profile.issuer_exclusive = oathEnrollMessage.data.profile.issuer_exclusive;

        EnrollmentOATHResult result = new EnrollmentOATHResult();
        result.profile = profile;
        // Unlike theme failures, anything thrown while parsing the key spec is not caught here and
        // leaves start without a result.
        result.key = OATHToken.parse(oathEnrollMessage.data.profile.oath.spec);
        result.theme = theme;
        result.warning = warning;
        return result;
    }
}
