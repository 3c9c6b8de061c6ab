/*
 * Builds the key/value form string for an assignment when a button is pressed, all within the
 * constructor. Pairs are added in a fixed order: profile id under "pid", assignment id under
 * "aid", timestamp under "ts", the included form controls, every attribute, then every signature
 * except the one with id "form". The form step marks the pressed button checked on the shared
 * control objects and unchecks all buttons again afterwards.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.util.FormString;
import com.fenletix.util.KeyValue;

public class AssignmentFormString {
    private final Assignment assignment;
    private final String buttonId;
    private final long timeStamp;
    private final String profileId;
    private FormString keyPairList = new FormString();

    static final String PROFILE_ID = "pid";
    static final String ASSIGNMENT_ID = "aid";
    static final String TIME_STAMP = "ts";

    /**
     * @param assignment the assignment
     * @param buttonId the button id that has been clicked.
     * @param timeStamp the unix timestamp to include.
     * @param profileId the profile id to include
     */
    public AssignmentFormString(Assignment assignment, String buttonId, long timeStamp, String profileId) throws AssignmentFormStringException {
        this.assignment = assignment;
        this.buttonId = buttonId;
        this.timeStamp = timeStamp;
        this.profileId = profileId;

        // This check runs before anything is appended, so a missing id fails with an exception
        // rather than producing a partial string.
        if (assignment.id == null) {
            throw new AssignmentFormStringException("AssignmentIdMissing");
        }

        appendProfileId();
        appendAssignmentId();
        appendTimeStamp();
        appendAssignmentForm();
        appendAssignmentAttributes();
        appendAssignmentSignatures();
    }

    @Override
    public String toString() {
        return keyPairList.toString();
    }

    private void appendProfileId() {
        keyPairList.add(KeyValue.create(PROFILE_ID, this.profileId));
    }

    private void appendAssignmentId() {
        keyPairList.add(KeyValue.create(ASSIGNMENT_ID, this.assignment.id));
    }

    private void appendTimeStamp() {
        // The long becomes its decimal text; for example, 1234 becomes "1234".
        keyPairList.add(KeyValue.create(TIME_STAMP, this.timeStamp + ""));
    }

    private void uncheckAllButtons(){
        for (AssignmentFormControl control: assignment.form.controls) {
            if (AssignmentFormControl.TYPE_BUTTON.equals(control.type)){
                control.nojson_setChecked(false);
            }
        }
    }

    private void checkClickedButton() throws AssignmentFormStringException {
        for (AssignmentFormControl control: assignment.form.controls) {
            // buttonId.equals is called on the argument, so a null buttonId throws
            // NullPointerException once a button control is reached.
            if (AssignmentFormControl.TYPE_BUTTON.equals(control.type) && buttonId.equals(control.id)) {
                control.nojson_setChecked(true);
                return;
            }
        }

        // Reached when no button has this id, for example an id that belongs to a label.
        throw new AssignmentFormStringException("Unknown button with id " + buttonId);
    }

    private void appendAssignmentForm() throws AssignmentFormStringException {
        // Clearing first ensures that only the pressed button is included, whatever state an
        // earlier call left. The second clear leaves every button unchecked, but radio and check
        // states are not touched.
        uncheckAllButtons();
        checkClickedButton();
        for (AssignmentFormControl control: assignment.form.controls) {
            if (!control.shouldBeIncludedInFormString())
                continue;
            keyPairList.add(control.toKeyValue());
        }
        uncheckAllButtons();
    }

    private void appendAssignmentAttributes() {
        for (AssignmentAttribute attribute: assignment.attributes) {
            keyPairList.add(attribute.toKeyValue());
        }
    }

    private void appendAssignmentSignatures() {
        for (AssignmentSignature signature: assignment.signatures){
            if (Assignment.SIGNATURE_ID_FORM.equals(signature.id)){
                continue;
            }
            keyPairList.add(signature.toKeyValue());
        }
    }
}
