/*
 * Exercises the enrollment and deletion classes directly, with no screens, against a fresh local
 * server for each test. The tests cover how EnrollmentResult picks one lock for all of its
 * profiles, which messages, answers and key algorithms are refused, and how a PKI profile delete
 * is signed. The last test also checks that the app removes its own copies even when the server no
 * longer knows the profile.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.log.StringLogger;
import com.fenletix.onetouch.ConnectionFactoryInstance;
import com.fenletix.onetouch.enrollment.messages.MessageParser;
import com.fenletix.onetouch.enrollment.messages.MessageParserException;
import com.fenletix.onetouch.enrollment.messages.PKIEnrollMessage;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.pki.DeleteProfilePKI;
import com.fenletix.onetouch.pki.DeleteProfilePKIException;
import com.fenletix.onetouch.pki.DeleteProfilesLocalAndFromServer;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorageAlwaysNull;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.EnrollOptions;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules server enrollment and deletion rest on: which lock the PIN questions follow, what the
 * app refuses from a server, and how profile requests are signed.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentRulesTest {

    private Server server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, so each test gets its own server.
        server = Server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void firstProfileThatAsksForALockDecidesThePinQuestions() {
        EnrollmentResult result = new EnrollmentResult();
        // Nothing enrolled (a verify link): the default, optional lock.
        assertSame(TrueFalseOptional.OPTIONAL, result.toProfileLock().lock_required);

        EnrollmentPKIResult pki = new EnrollmentPKIResult();
        pki.profile = new ProfilePKI();
        // FALSE does not count as asking for a lock, so the PKI profile does not decide the lock.
        pki.profile.lock.lock_required = TrueFalseOptional.FALSE;
        result.add(pki);
        EnrollmentOATHResult[] oath = {new EnrollmentOATHResult(), new EnrollmentOATHResult()};
        for (EnrollmentOATHResult o : oath) {
            o.profile = new ProfileOATH();
            result.add(o);
        }
        // Set after the profile was added, so toProfileLock reads each lock when called, not when
        // the profile is added. It returns the first OATH profile's lock object itself.
        oath[0].profile.lock.lock_required = TrueFalseOptional.TRUE;
        assertSame(oath[0].profile.lock, result.toProfileLock());

        // Handing that lock back gives the second OATH profile the same object. The PKI profile
        // keeps its own FALSE lock.
        result.fromProfileLock(result.toProfileLock());
        assertSame(oath[0].profile.lock, oath[1].profile.lock);
        assertSame(TrueFalseOptional.FALSE, pki.profile.lock.lock_required);
    }

    @Test
    public void refusesWhatTheProtocolDoesNotAllow() throws Exception {
        // Register replies and messages without a type are never enrollment steps.
        for (String json : new String[]{"{\"type\":\"pki-result\"}", "{}"}) {
            // A pki-result reply and a message with no type both fail to parse.
            assertThrows(MessageParserException.class, () -> MessageParser.parseJson(json.getBytes()));
        }
        // Any answer but 200 ends the enrollment.
        Enrollment unknown = new Enrollment(ConnectionFactoryInstance.get(), null, null, null,
                "phxidpush://fetch?url=" + server.baseUrl() + "/enroll/none", new StringLogger());
        // The server does not answer 200 for this path, so start throws.
        assertThrows(EnrollmentException.class, unknown::start);
        // Only RSA keys are made.
        PKIEnrollMessage message = PKIEnrollMessage.parseJson(
                "{\"data\":{\"profile\":{\"pki\":{\"key_size\":\"1024\",\"key_algorithm\":\"EC\"}}}}".getBytes());
        // An EC key request is refused with this exact message.
        assertEquals("Unknown algorithm EC, expected RSA",
                assertThrows(EnrollmentPKIException.class, () -> new EnrollmentPKI(null, message).start()).getMessage());
    }

    @Test
    public void profileDeleteIsSignedWithTheAuthKeyAndLocalDeleteGoesOnWithoutTheServer() throws Exception {
        EnrollOptions options = new EnrollOptions();
        options.steps = new ArrayList<>(Arrays.asList("pki", "oath"));
        options.keySize = "1024";
        // A full enrollment with no screens gives the PKI profile and its authentication key data.
        EnrollmentResult result = new Enrollment(ConnectionFactoryInstance.get(), null, null, null,
                server.createEnrollment("alice", "Acme", options), new StringLogger()).start();
        ProfilePKI profile = result.getProfilesPKI().get(0);
        PKIData data = result.getPKIDataForAuthentication().get(0);

        PKIData foreign = new PKIData();
        RSAKeyPair keys = RSA.generateKeyPair(1024);
        foreign.private_key = keys.getPrivateKey();
        foreign.public_key = keys.getPublicKey();
        // A delete signed with a freshly made key is answered 401, and the server still holds both
        // profiles.
        DeleteProfilePKIException refused = assertThrows(DeleteProfilePKIException.class,
                () -> new DeleteProfilePKI(ConnectionFactoryInstance.get(), profile, foreign, new ChallengeStorageAlwaysNull()).start());
        assertEquals("Response code was 401, expected 200", refused.getMessage());
        assertEquals(2, server.profiles().size());
        // Signed with the enrollment's own key, the delete empties the server, removing the linked
        // OATH profile too.
        new DeleteProfilePKI(ConnectionFactoryInstance.get(), profile, data, new ChallengeStorageAlwaysNull()).start();
        assertTrue(server.profiles().isEmpty());

        // The server no longer knows the profile; the app deletes it, and its linked code, all the same.
        StorageAndroid storage = new StorageAndroid(RuntimeEnvironment.getApplication());
        storage.putProfile(profile);
        storage.putPKIDataForAuthentication(profile, data);
        storage.putProfile(result.getProfilesOATH().get(0));
        // The server was emptied above, yet the local PKI profile and its linked OATH profile are
        // still deleted.
        new DeleteProfilesLocalAndFromServer(ConnectionFactoryInstance.get(), storage,
                Collections.<Profile>singletonList(profile), new ChallengeStorageAlwaysNull()).start();
        assertTrue(storage.getProfilesPKI().isEmpty());
        assertTrue(storage.getProfilesOATH().isEmpty());
    }
}
