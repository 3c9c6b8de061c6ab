/*
 * Sends one rejection for an assignment: the assignment is serialized to JSON and PUT to its
 * reject_url. The connection is built by ChallengeResponseHttpConnectionFactory from the profile,
 * its PKI data and the challenge storage. The call blocks; RejectAssignmentASync runs it on a
 * worker thread.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.Messages;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class RejectAssignment {
	
	private ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;
	
	private Assignment assignment;

	public RejectAssignment(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData profileData, ChallengeStorage challengeStorage, Assignment assignment) {
		this.challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory, challengeStorage, profile, profileData);
		this.assignment = assignment;
	}
	
	public void start() throws RejectAssignmentException {
		try {
			String json = this.assignment.toJson();

			ConnectionResult result = this.challengeResponseHttpConnectionFactory.getConnection()
					.put(assignment.reject_url, "application/json", null, json.getBytes());

			// Only StatusCode.OK counts as success; any other status becomes an error message.
			if (result.getStatusCode() != StatusCode.OK) {
				throw new RejectAssignmentException(Messages.errorMessageInvalidResponseCode(result.getStatusCode()));
			}
		} catch (Exception e) {
			throw new RejectAssignmentException(e.getMessage(), e);
		}
	}
}
