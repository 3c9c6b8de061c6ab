/*
 * Confirms an assignment by signing its signatures and sending them with a PUT to the assignment's
 * confirm URL. start runs three steps in order. First it ensures there is a "form" signature
 * holding the given form data, then it signs every signature with the signing key pair. Last, it
 * sends the JSON over a connection from ChallengeResponseHttpConnectionFactory, built with the
 * encrypt/authenticate key data. The passed Assignment is changed in place: a form signature is
 * added if absent and each value field is overwritten.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

import java.net.HttpURLConnection;

public class ConfirmAssignment {
    private final PKIData pkiDataSign; //PKIData used for signing.
    private ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
    private Assignment assignment;
    private String formData;
    private AssignmentConfirm assignmentConfirm;

    public ConfirmAssignment(ConnectionFactory connectionFactory, ProfilePKI profilePKI, PKIData pkiDataEncryptAuthenticate, PKIData pkiDataSign, ChallengeStorage challengeStorage, Assignment assignment, String formData) {
        this.challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage, profilePKI, pkiDataEncryptAuthenticate);
        this.pkiDataSign = pkiDataSign;
        this.assignment = assignment;
        this.formData = formData;
        this.assignmentConfirm = new AssignmentConfirm();

    }

    public void start() throws ConfirmAssignmentException {
        createFormSignature();
        sign();
        sendResponse();
    }

    private void createFormSignature() {
        // An existing "form" signature is reused, so it is not duplicated. A new one gets the
        // default algorithm, while a reused one keeps its own algorithm.
        AssignmentSignature signature = assignment.getSignatureById(Assignment.SIGNATURE_ID_FORM);
        if (signature == null) {
            signature = new AssignmentSignature();
            signature.algorithm = AssignmentSignature.SIGN_ALGORITHM.toString();
            this.assignment.signatures.add(signature);
        }

        signature.id = Assignment.SIGNATURE_ID_FORM;
        signature.data = this.formData;
        signature.content_type = AssignmentSignature.CONTENT_TYPE_TEXT;
        signature.content_encoding = AssignmentSignature.ENCODING_NONE;
        // The confirm body shares the same list object, so the values written by sign() appear in
        // the JSON.
        assignmentConfirm.signatures = assignment.signatures;
    }

    private void sign() throws ConfirmAssignmentException {
        try {
            RSAKeyPair keypair = pkiDataSign.toRSAKeyPair();
            // Every signature, not only the form one, is signed with the same key pair; the first
            // failure stops the loop.
            for (AssignmentSignature signature : assignment.signatures) {
                signature.sign(keypair);
            }
        } catch (Exception e) {
            throw new ConfirmAssignmentException(e.getMessage(), e);
        }
    }

    private void sendResponse() throws ConfirmAssignmentException {
        try {
            String json = assignmentConfirm.toJson();
            ConnectionResult connectionResult = challengeResponseHttpConnectionFactory.getConnection().put(assignment.confirm_url, "application/json", null, json.getBytes());
            // Only HTTP 200 counts as success; for example, 201 or 204 also raise an error.
            if (connectionResult.getStatusCode() != HttpURLConnection.HTTP_OK) {
                String errorMessage = Messages.errorMessageInvalidResponseCode(connectionResult.getStatusCode());
                throw new ConfirmAssignmentException(errorMessage);
            }
        } catch (Exception e) {
            throw new ConfirmAssignmentException(e.getMessage(), e);
        }
    }
}
