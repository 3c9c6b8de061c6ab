/*
 * Opens an action's web page, optionally carrying a signed access token. withPassword stores the
 * password, and perform records the profile. When the action uses JWT authentication and a
 * password is set, an access_token parameter is added to the URL; the page is then opened with the
 * action's Android application id. The token is an RS256 JWT with issuer, subject, issue time, a
 * 180-second expiry and a fresh id, signed with the profile's RSA keys read from storage with the
 * password.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.android.util.IntentHandler;
import com.fenletix.commons.crypto.JWT;
import com.fenletix.commons.http.URLUtil;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.Time;
import com.fenletix.commons.util.UUID;
import com.fenletix.onetouch.pki.Action;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.StorageAndroid;

public class PerformAction {
    
    private final Activity context;
    /**
     * Null until withPassword is called; null or empty means no token is added.
     */
    private String password = null;
    private ProfilePKI profile;
    
    public static final String ACCESS_TOKEN = "access_token";
    
    // Here we use 3 minutes timeout
    public static final long JWT_TIMEOUT = 3*60; 
    
    public PerformAction(final Activity context) {
        this.context = context;
    }
    
    public PerformAction withPassword(String password) {
        this.password = password;
        return this;
    }
    
    public void perform(ProfilePKI profile, Action action) {
        // Kept in a field because generateJWT reads the issuer, the username and the signing keys
        // from it.
        this.profile = profile;
        
        String modifiedUrl;
        modifiedUrl = addAuthenticationToUrl(action.url, action);

        IntentHandler.startWebPage_AppId(context, modifiedUrl, action.android_application_id);
    }

    private String addAuthenticationToUrl(String url, Action action) {
        if (action.hasAuthenticationTypeJWT()) {
            // Without a password the URL is returned unchanged, even for an action that asks for
            // JWT authentication.
            if (!StringUtils.isEmptyOrNull(password)) {
                return URLUtil.addParameter(url, ACCESS_TOKEN, generateJWT());
            }
        }
        return url;        
    } 

    private String generateJWT() {
        try {
            long now = Time.currentTimeSeconds(); 
            JWT jwt = new JWT();
            jwt.getHeader().setType("JWT");
            jwt.getHeader().setAlgorithm("RS256"); 
            jwt.getPayload().setIssuer(profile.issuer);
            jwt.getPayload().setSubject(profile.username);
            jwt.getPayload().setIssuedAt(now);
            // With now = 1000, the expiry is 1180.
            jwt.getPayload().setExpireTime(now + JWT_TIMEOUT);
            jwt.getPayload().setJWTId(UUID.get());
            
            StorageAndroid storage = new StorageAndroid(this.context); 
            
            // The signing keys come from storage and can be read only with the password.
            jwt.sign(storage.getPKIDataForSigning(profile, password).toRSAKeyPair());

            return jwt.getEncoded();
        } catch (Exception e) {
            // Wrapped unchecked, so a key or signing failure propagates out of perform to its
            // caller.
            throw new RuntimeException(e); 
        }
    }
}
