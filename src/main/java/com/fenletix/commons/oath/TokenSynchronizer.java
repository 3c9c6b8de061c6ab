/*
 * Searches for the counter or time offset at which a client's OTP matches, working on copies so
 * the given token is left unchanged. For HOTP and OCRA tokens it tries counters ahead of the
 * current one and returns the first match. It then tries counters behind, and a match there is
 * reported as a lag by throwing. For TOTP tokens it gives a copy a TokenTimeHandler clock and
 * steps that clock across time-step windows around the requested offset.
 */
package com.fenletix.commons.oath;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TokenSynchronizer {

    public Long synchronizeToken(HOTPToken token, String otp, int attempts) throws SynchronizationFailedException {

        // First forward

        long counter = token.getCounter() + 1;

        // Forward search starts one past the current counter, so counter 10 with attempts 3 tries
        // 11, 12 and 13. If attempts is zero or negative, both loops are skipped and the method
        // fails at once.
        for (int i=0 ; i < attempts ; i++) {
            HOTPToken clonedToken = new HOTPToken(token.getSecret(), counter, token.getLength());

            if (clonedToken.isValidOTP(otp)) {
                return clonedToken.getCounter();
            }

            counter++;
        }

        // Then backward

        counter = token.getCounter() - 1;

        for (int i=0; i < attempts; i++) {
            HOTPToken clonedToken = new HOTPToken(token.getSecret(), counter, token.getLength());

            if (clonedToken.isValidOTP(otp)) {

                String message = String.format(
                        "Could not synchronize token, counter is lagging with %d steps", (i+1)
                );

                throw new SynchronizationFailedException(message);
            }

            counter--;
        }

        // Else we've tried our best

        throw new SynchronizationFailedException("Could not synchronize token");
    }

    public Integer synchronizeToken(TOTPToken token, String otp, int offset, int window) throws SynchronizationFailedException {
        // The five-argument constructor re-validates the settings, and the copy gets its own
        // clock, so the caller's token keeps its time source.
        TOTPToken clonedToken = new TOTPToken(token.getMode(), token.getSecret(), token.getEpoch(), token.getStep(), token.getLength());

        TokenTimeHandler tokenTimeHandler = getTokenTimeHandler(token.getStep());

        // Shifts the clock by offset whole steps from now; for example, step 30 and offset 2 moves
        // it 60 seconds ahead.
        tokenTimeHandler.setCounterOffset(offset);

        clonedToken.currentTime = tokenTimeHandler;

        if (clonedToken.isValidOTP(otp)) {
            return offset;
        }

        // Starts window steps before the offset and moves forward one step per attempt, covering
        // offsets from offset-window to offset+window.
        tokenTimeHandler.decrementTime(window);

        // The inclusive bound gives 2*window+1 checks. For example, window 2 and offset 0 visit
        // offsets -2 through 2, including the offset already tried above.
        for (int i=0; i <= window*2; i++) {
            if (clonedToken.isValidOTP(otp)) {
                return tokenTimeHandler.getCounterOffset();
            }

            tokenTimeHandler.incrementTime(1);
        }

        throw new SynchronizationFailedException("Could not synchronize token");
    }

    /**
     * Uses the same forward-then-backward search as the HOTP variant. The counter string is read
     * with Long.decode, so decimal, 0x and # hex, and leading-zero octal are all accepted.
     */
    public Long synchronizeToken(OCRAToken token, String otp, int attempts) throws SynchronizationFailedException {
        // First forward

        Long counter = Long.decode(token.getSpec().getCounter()) + 1;

        for (int i=0 ; i < attempts ; i++) {
            OCRAToken clonedToken = OCRAToken.copyOf(token, counter);

            if (clonedToken.isValidOTP(otp)) {
                // The value is read after the matching isValidOTP has called incrementCounter on
                // the clone's spec, so it includes that increment.
                return Long.decode(clonedToken.getSpec().getCounter());
            }

            counter = counter + 1;
        }

        // Then backward

        counter = Long.decode(token.getSpec().getCounter()) - 1;

        // The counter >= 0 test stops before negative counters, so near zero fewer than attempts
        // candidates are tried.
        for (int i=0; i < attempts && counter >= 0; i++) {
            OCRAToken clonedToken = OCRAToken.copyOf(token, counter);

            if (clonedToken.isValidOTP(otp)) {

                String message = String.format(
                        "Could not synchronize token, counter is lagging with %d steps", (i+1)
                );

                throw new SynchronizationFailedException(message);
            }

            counter = counter - 1;
        }

        // Else we've tried our best

        throw new SynchronizationFailedException("Could not synchronize token");
    }

    TokenTimeHandler getTokenTimeHandler(Integer timeStep) {
        return new TokenTimeHandler(System.currentTimeMillis(), timeStep);
    }

    static class TokenTimeHandler implements TOTPToken.CurrentTime {

        private long time;
        private int counterOffset = 0;
        private int timeStep;
        private Calendar calendar;

        TokenTimeHandler(long time, int timeStep) {
            this.time = time;
            this.timeStep = timeStep;

            calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
        }

        @Override
        public long currentTimeInSeconds() {
            // The conversion truncates, so 59999 ms reads as 59 seconds, and TOTPToken divides
            // that value by its step.
            return TimeUnit.MILLISECONDS.toSeconds(time);
        }

        private void incrementTime(int steps) {
            int delta = timeStep * steps;

            calendar.add(Calendar.SECOND, delta);
            time = calendar.getTimeInMillis();

            counterOffset += steps;
        }

        private void decrementTime(int steps) {
            int delta = timeStep * steps;

            calendar.add(Calendar.SECOND, -delta);
            time = calendar.getTimeInMillis();

            counterOffset -= steps;
        }

        private int getCounterOffset() {
            return counterOffset;
        }

        private void setCounterOffset(int counterOffset) {
            // Moves the clock relative to its current position but overwrites counterOffset
            // instead of adding to it. The two therefore agree only when this is called before any
            // other shift, as synchronizeToken does.
            calendar.add(Calendar.SECOND, this.timeStep * counterOffset);
            time = calendar.getTimeInMillis();

            this.counterOffset = counterOffset;
        }
    }
}
