/*
 * Builds a form with one control of each of eight types and runs AssignmentController over a view
 * that only records which factory method is called. The check is that each control reaches its own
 * method, once, in form order.
 */
package com.fenletix.onetouch.pki;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AssignmentControllerTest {

    @Test
    public void eachControlIsMadeByItsOwnFactory() {
        // The type strings the controller must map to factory methods. An unknown string here
        // would reach none of them.
        final String[] types = {"label", "image", "button", "radio", "check", "text", "password", "html"};
        Assignment assignment = new Assignment();
        for (String type : types) {
            AssignmentFormControl control = new AssignmentFormControl();
            control.type = type;
            assignment.form.controls.add(control);
        }
        final List<String> made = new ArrayList<>();
        // Each factory records its type and returns null, so the test passes only if start copes
        // with null mappings. assignmentViewStart records nothing.
        new AssignmentController(assignment, new AssignmentController.AssignmentView() {
            public void assignmentViewStart() {}
            public AssignmentController.NativeMapping assignmentViewCreateButton(AssignmentFormControl c) { made.add("button"); return null; }
            public AssignmentController.NativeMapping assignmentViewCreateCheck(AssignmentFormControl c) { made.add("check"); return null; }
            public AssignmentController.NativeMapping assignmentViewCreateHtml(AssignmentFormControl c) { made.add("html"); return null; }
            public AssignmentController.NativeMapping assignmentViewCreateImage(AssignmentFormControl c) { made.add("image"); return null; }
            public AssignmentController.NativeMapping assignmentViewCreateLabel(AssignmentFormControl c) { made.add("label"); return null; }
            public AssignmentController.NativeMapping assignmentViewCreatePassword(AssignmentFormControl c) { made.add("password"); return null; }
            public AssignmentController.NativeMapping assignmentViewCreateRadio(AssignmentFormControl c) { made.add("radio"); return null; }
            public AssignmentController.NativeMapping assignmentViewCreateText(AssignmentFormControl c) { made.add("text"); return null; }
        }).start();
        // Equal lists mean one call per control, made in the order the controls were added.
        assertEquals(java.util.Arrays.asList(types), made);
    }
}
