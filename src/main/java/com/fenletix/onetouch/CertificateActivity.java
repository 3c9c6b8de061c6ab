/*
 * Shows the issuer, subject and validity dates of the authentication certificate stored for one
 * PKI profile. The profile reaches the screen as a JSON string in an intent extra, which
 * addProfileToIntent writes and onCreate parses back into a ProfilePKI. onResume then loads that
 * profile's PKI data from storage, parses its certificate and fills four title/text rows.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.util.DateString;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class CertificateActivity extends BaseActivity {

    /**
     * Intent extra key for the profile JSON. addProfileToIntent and onCreate must use the same
     * key.
     */
    private static final String PROFILE = "profile";

    private Storage storage;
    private ProfilePKI profile;

    public static void navigateTo(Activity activity, ProfilePKI profilePKI) {
        try {
            Intent intent = new Intent(activity, CertificateActivity.class);
            addProfileToIntent(intent, profilePKI);
            activity.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Error: " + e);
        }
    }

    public static void addProfileToIntent(Intent intent, ProfilePKI profilePKI) {
        // The profile travels as its JSON text. onCreate turns it back into bytes and parses it
        // with ProfilePKI.parseJson.
        intent.putExtra(PROFILE, profilePKI.toJson());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.certificate));


        try {
            storage = new StorageAndroid(this);

            if (getIntent() != null) {
                profile = ProfilePKI.parseJson(getIntent().getStringExtra(PROFILE).getBytes());
            }
        }
        catch (Exception e) {
            System.out.println("Error 2: " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is inflated on every resume, so the rows are rebuilt from whatever
        // certificate is in storage at that moment.
        setContentView(R.layout.certificate_activity);
        try {
            PKIData pkiData = storage.getPKIDataForAuthentication(profile);
            // The stored certificate data is wrapped in Certificate so that the common names and
            // validity bounds can be read from it.
            Certificate certificate = new Certificate(pkiData.certificate);

            new TitleTextButtonSwitcherRow(this, R.id.issuer)
                    .setTitle(getString(R.string.issuer))
                    .setText(certificate.getIssuerCN());
            new TitleTextButtonSwitcherRow(this, R.id.subject)
                    .setTitle(getString(R.string.subject))
                    .setText(certificate.getSubjectCN());

            // The issue and expiry rows format the certificate's notBefore and notAfter times,
            // given in milliseconds, through DateString.
            new TitleTextButtonSwitcherRow(this, R.id.issue_date)
                    .setTitle(getString(R.string.issue_date))
                    .setText(new DateString(certificate.getNotBeforeMillis()).toString());

            new TitleTextButtonSwitcherRow(this, R.id.expire_date)
                    .setTitle(getString(R.string.expire_date))
                    .setText(new DateString(certificate.getNotAfterMillis()).toString());
        } catch (Exception e) {
        }

    }
}
