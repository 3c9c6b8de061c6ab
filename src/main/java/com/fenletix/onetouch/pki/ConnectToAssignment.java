/*
 * Sends the request that connects a PKI profile to an assignment. The constructor builds a
 * ChallengeResponseHttpConnectionFactory from the connection factory, challenge storage, profile
 * and PKIData. start serializes a ConnectToAssignmentMessage with the id and launch mode to JSON
 * and sends it with PUT to the profile's url. Only StatusCode.OK counts as success.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.pki.messages.ConnectToAssignmentMessage;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ConnectToAssignment {

    private final ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;

    private final ProfilePKI profile;

    private final String id;

    private final LaunchMode launchMode;

    public ConnectToAssignment(ConnectionFactory connectionFactory,
                               ProfilePKI profile,
                               PKIData data,
                               String id,
                               LaunchMode launchMode,
                               ChallengeStorage challengeStorage){
        this.challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage ,profile, data);
        this.profile = profile;
        this.id = id;
        this.launchMode = launchMode;

        // Thrown from the constructor, after the connection factory is built, so a bad id fails
        // before start can run; the exception is unchecked.
        if(StringUtils.isEmptyOrNull(id))throw new ConnectToAssignmentException("Id is empty or null: [" + id + "]");
    }

    public void start() throws ConnectToAssignmentException {
        try {

            final ConnectToAssignmentMessage message = new ConnectToAssignmentMessage();
            message.data.id = this.id;
            message.data.launch_mode = this.launchMode;

            String requestData = message.toJson();

            // The body is the JSON text as bytes with content type application/json; the third
            // argument is null.
            ConnectionResult connectionResult = challengeResponseHttpConnectionFactory.getConnection().put(profile.url,"application/json",null,requestData.getBytes());

            if(connectionResult.getStatusCode() != StatusCode.OK){
                throw new ConnectToAssignmentException("PKIAssign failed, statis code was " + connectionResult.getStatusCode() + " expected 200");
            }

        } catch(ConnectToAssignmentException e){
            // Rethrown unchanged so the status-code message is not wrapped; anything else becomes
            // "PKIAssign failed" with its cause.
            throw e;
        } catch (Exception e){
            throw new ConnectToAssignmentException("PKIAssign failed", e);
        }

    }
}
