/*
 * Walks an assignment's form controls in order and asks an AssignmentView to build a native
 * element for each one. It keeps the returned handles in an array indexed like the controls. Call
 * start() after construction: it starts the view first, then dispatches each control by its type
 * string to the matching view factory method. A control with an unknown type leaves a null slot in
 * the array, and so does every control when the view is null. toString prints the controls and
 * then the handles.
 */
package com.fenletix.onetouch.pki;

public class AssignmentController {
    private final Assignment assignment;
    private final AssignmentView assignmentView;
    /**
     * Holds one slot per form control and is sized at construction. The control list must not grow
     * after that, or setupControl writes past the end of this array.
     */
    private final NativeMapping nativeMapping[];

    /**
     * AssignmentController creates native primitives.
     *
     * In order to do that we rely on a class that implement the AssignmentView interface.
     */
    public AssignmentController(Assignment assignment, AssignmentView assignmentView){
        this.assignment = assignment;
        this.assignmentView = assignmentView;
        this.nativeMapping = new NativeMapping[assignment.form.controls.size()];
    }

    public void start(){
        // The view's start callback runs before any creation callback.
        assignmentViewStart();
        setupControls();
    }

    private void setupControls(){
        // Index i of the control list maps to index i of nativeMapping; an empty list creates
        // nothing.
        for (int index = 0; index < assignment.form.controls.size(); index++) {
            setupControl(index, assignment.form.controls.get(index));
        }
    }

    /**
     * Calls into the view are synchronized on the controller instance, so this controller's view
     * callbacks run one at a time.
     */
    synchronized private void assignmentViewStart(){
        if (assignmentView != null) {
            assignmentView.assignmentViewStart();
        }
    }

    synchronized private void setupControl(int index, AssignmentFormControl control){
        if (assignmentView != null){
            // Type matching is exact and case-sensitive. For example, "Label" matches no branch,
            // so its slot stays null.
            if (AssignmentFormControl.TYPE_LABEL.equals(control.type)) {
                createLabel(index, control);
            } else if (AssignmentFormControl.TYPE_IMAGE.equals(control.type)){
                createImage(index, control);
            } else if (AssignmentFormControl.TYPE_BUTTON.equals(control.type)){
                createButton(index, control);
            } else if (AssignmentFormControl.TYPE_RADIO.equals(control.type)){
                createRadio(index, control);
            } else if (AssignmentFormControl.TYPE_CHECK.equals(control.type)){
                createCheck(index, control);
            } else if (AssignmentFormControl.TYPE_TEXT.equals(control.type)){
                createText(index, control);
            } else if (AssignmentFormControl.TYPE_PASSWORD.equals(control.type)){
                createPassword(index, control);
            } else if (AssignmentFormControl.TYPE_HTML.equals(control.type)){
                createHtml(index, control);
            }
        }
    }

    private void createLabel(int index, AssignmentFormControl control){
        nativeMapping[index] = assignmentView.assignmentViewCreateLabel(control);
    }

    private void createImage(int index, AssignmentFormControl control){
        nativeMapping[index] = assignmentView.assignmentViewCreateImage(control);
    }

    private void createButton(int index, AssignmentFormControl control){
        nativeMapping[index] = assignmentView.assignmentViewCreateButton(control);
    }

    private void createRadio(int index, AssignmentFormControl control){
        nativeMapping[index] = assignmentView.assignmentViewCreateRadio(control);
    }

    private void createCheck(int index, AssignmentFormControl control){
        nativeMapping[index] = assignmentView.assignmentViewCreateCheck(control);
    }

    private void createText(int index, AssignmentFormControl control){
        nativeMapping[index] = assignmentView.assignmentViewCreateText(control);
    }

    private void createPassword(int index, AssignmentFormControl control){
        nativeMapping[index] = assignmentView.assignmentViewCreatePassword(control);
    }

    private void createHtml(int index, AssignmentFormControl control){
        nativeMapping[index] = assignmentView.assignmentViewCreateHtml(control);
    }

    /**
     * Builds the text by string concatenation; a null mapping prints as "null".
     */
    public String toString(){
        String toReturn = "Controls:\n";

        for (AssignmentFormControl control: assignment.form.controls) {
            toReturn += "Type: " + control.type + " Id: " + control.id + " " + control.value + "\n";
        }

        toReturn += "Mappings:\n";
        for (NativeMapping mapping: nativeMapping) {
            toReturn += "" + mapping + "\n";
        }

        return toReturn;
    }

    /**
     * Marker interface for whatever native object a view returns; it declares no methods.
     */
    interface NativeMapping {}

    /**
     * Declares one start callback plus one factory per control type. Each factory receives the
     * control to render and returns its handle.
     */
    interface AssignmentView {
        void assignmentViewStart();
        NativeMapping assignmentViewCreateButton(AssignmentFormControl control);
        NativeMapping assignmentViewCreateCheck(AssignmentFormControl control);
        NativeMapping assignmentViewCreateHtml(AssignmentFormControl control);
        NativeMapping assignmentViewCreateImage(AssignmentFormControl control);
        NativeMapping assignmentViewCreateLabel(AssignmentFormControl control);
        NativeMapping assignmentViewCreatePassword(AssignmentFormControl control);
        NativeMapping assignmentViewCreateRadio(AssignmentFormControl control);
        NativeMapping assignmentViewCreateText(AssignmentFormControl control);
    }
}
