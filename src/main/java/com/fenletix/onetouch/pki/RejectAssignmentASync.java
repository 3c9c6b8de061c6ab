/*
 * Runs RejectAssignment on a new thread and reports the outcome to a Listener. start spawns the
 * thread, and run performs the request and then the TimeDelay step. It then calls success or
 * failed, which call the listener. stop, success and failed share the object's lock, so once stop
 * has cleared the listener no further callback is delivered.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.TimeDelay;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class RejectAssignmentASync implements Runnable {

	public interface Listener {
		public void rejectAssignmentSuccess();
		public void rejectAssignmentFailed(String message);
	}
	
	private ConnectionFactory connectionFactory;
	
	private ProfilePKI profile;
	
	private PKIData profileData;
	
	private ChallengeStorage challengeStorage;
	
	private Assignment assignment;
	
	private Listener listener;
	
	/**
	 * Passed to TimeDelay after the request completes; the shorter constructor sets it to zero.
	 */
	private long shortestTime;
	
	public RejectAssignmentASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData profileData, ChallengeStorage challengeStorage, Assignment assignment, Listener listener) {
		this(connectionFactory, profile, profileData, challengeStorage, assignment, listener, 0);
	}

	public RejectAssignmentASync(ConnectionFactory connectionFactory, ProfilePKI profile, PKIData profileData, ChallengeStorage challengeStorage, Assignment assignment, Listener listener, long shortestTime) {
		this.connectionFactory = connectionFactory;
		this.profile = profile;
		this.profileData = profileData;
		this.challengeStorage = challengeStorage;
		this.assignment = assignment;
		this.listener = listener;
		this.shortestTime = shortestTime;
	}
	
	public void start() {
		Thread thread = new Thread(this);
		
		thread.start();
	}
	
	public synchronized void stop() {
		this.listener = null;
	}

	@Override
	public void run() {
		try {
			TimeDelay timeDelay = new TimeDelay();
			
			RejectAssignment rejectAssignment = new RejectAssignment(connectionFactory, profile, profileData, challengeStorage, assignment);
			rejectAssignment.start();
			
			timeDelay.delay(shortestTime);
			
			success();
		} catch (Exception e) {
			failed(e.getMessage());
		}
	}

	public synchronized void success() {
		if (this.listener != null) {
			this.listener.rejectAssignmentSuccess();
		}
	}
	
	public synchronized void failed(String message) {
		if (this.listener != null) {
			this.listener.rejectAssignmentFailed(message);
		}
	}
}
