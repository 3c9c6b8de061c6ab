/*
 * Developer tool that rewrites the validity period of each stored authentication certificate to
 * test valid, expired and soon-to-expire states. Each row maps to a notBefore/notAfter pair
 * relative to the current time. updateCertificateTimes regenerates each profile's certificate with
 * the same issuer and subject common names and key pair, then stores it back. The screen finishes
 * after any of the three actions.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.commons.crypto.Certificate;
import com.fenletix.commons.util.Time;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.List;

public class DeveloperCertificateActivity extends BaseActivity implements TitleTextButtonSwitcherRow.OnClickListener {

    static private final long ONE_MINUTE = 60 * 1000;
    /**
     * One year is 365 × 24 × 60 × 60,000 = 31,536,000,000 ms, which is beyond int range, so the
     * value is kept as a long.
     */
    static private final long ONE_YEAR = 365l * 24l * 60l * ONE_MINUTE;

    private TitleTextButtonSwitcherRow activateCertificates;
    private TitleTextButtonSwitcherRow expireCertificates;
    private TitleTextButtonSwitcherRow willExpireCertificates;

    public static void navigateTo(Activity activity) {
        activity.startActivity(new Intent(activity, DeveloperCertificateActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Certificates");

        setContentView(R.layout.developer_certificate_activity);

        activateCertificates = new TitleTextButtonSwitcherRow(this, R.id.activate_certificates)
                .setTitle("Activate")
                .setText("Activate certificates")
                .setOnClickListener(this);
        expireCertificates = new TitleTextButtonSwitcherRow(this, R.id.expire_certificates)
                .setTitle("Expire")
                .setText("Expire certificates")
                .setOnClickListener(this);
        willExpireCertificates = new TitleTextButtonSwitcherRow(this, R.id.will_expire_certificates)
                .setTitle("Will expire")
                .setText("Make certificates expire in 2 min.")
                .setOnClickListener(this);
    }

    @Override
    public void onClicked(TitleTextButtonSwitcherRow row) {
        if (row == activateCertificates) {
            activate();
            finish();
        }
        else if (row == expireCertificates) {
            expire();
            finish();
        }
        else if (row == willExpireCertificates) {
            willExpire();
            finish();
        }
    }

    private void activate() {
        // Valid from now until two years from now.
        updateCertificateTimes(Time.currentTimeMillis(), Time.currentTimeMillis() + ONE_YEAR * 2);
    }

    private void expire() {
        // The whole period lies in the past, from two years ago to one year ago, so the
        // certificate reads as expired.
        updateCertificateTimes(Time.currentTimeMillis() - ONE_YEAR * 2, Time.currentTimeMillis() - ONE_YEAR);
    }

    private void willExpire() {
        // Already valid, with notAfter at now + 2 × 60,000 + 30,000 = 150,000 ms, which is two and
        // a half minutes ahead.
        updateCertificateTimes(Time.currentTimeMillis() - ONE_YEAR * 2, Time.currentTimeMillis() + ONE_MINUTE * 2 + ONE_MINUTE/2);
    }

    // Re-signs each stored authentication certificate with the given validity period
    private void updateCertificateTimes(long notBeforeMillis, long notAfterMillis) {
        Storage storage = new StorageAndroid(this);
        List<ProfilePKI> profiles = storage.getProfilesPKI();

        // Each profile has its own try, so a profile that fails to load or regenerate is skipped
        // and the remaining profiles are still updated.
        for (ProfilePKI profile : profiles) {
            try {
                PKIData pkiData = storage.getPKIDataForAuthentication(profile);
                Certificate cert = new Certificate(pkiData.certificate);
                // The stored key pair is reused, so only the validity period changes while the
                // common names and key stay the same.
                pkiData.certificate = Certificate.generate(cert.getIssuerCN(), cert.getSubjectCN(), notBeforeMillis, notAfterMillis, pkiData.toRSAKeyPair());
                storage.putPKIDataForAuthentication(profile, pkiData);
            } catch (Exception e) {
            }
        }
    }
}
