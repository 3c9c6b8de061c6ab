/*
 * Shows an assignment's form as native Android views and passes the user's answer on to the next
 * screen. onCreate reads the assignment and profile from the intent extras and builds one view per
 * form control into the assignment window. It then fills in attribute values: root status at once,
 * and location later when locationReceived is called. Radio, check and button controls are kept in
 * nativeMappings, while text and password edits are written straight back into their control's
 * value. A CONFIRM button turns the edited assignment into form data and opens the fingerprint,
 * PIN or confirm screen; REJECT, back and home open the reject screen, and both paths finish this
 * one.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletix.android.util.DataToBitmap;
import com.fenletix.android.util.Dialog;
import com.fenletix.android.util.RootCheck;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.ColorUtil;
import com.fenletix.commons.util.URLCoder;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.pki.Assignment;
import com.fenletix.onetouch.pki.AssignmentAttribute;
import com.fenletix.onetouch.pki.AssignmentAttributeType;
import com.fenletix.onetouch.pki.AssignmentFormControl;
import com.fenletix.onetouch.pki.AssignmentFormString;
import com.fenletix.onetouch.pki.AssignmentFormStyle;
import com.fenletix.onetouch.pki.FontSize;
import com.fenletix.onetouch.pki.HorizontalAlignment;
import com.fenletix.onetouch.pki.VerticalAlignment;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalse;

import java.util.ArrayList;
import java.util.List;

public class AssignmentActivity extends BaseLocationActivity {
	private static final String ASSIGNMENT= "assignment";
	private static final String PROFILE = "profile";
	private Assignment assignment;
	private ProfilePKI profile;
	private LinearLayout buttonsLinearLayout = null;
	/**
	 * One entry per radio, check and button control, in form order. Radio grouping and
	 * initNativeControls walk this list, so text, password, label, image and html controls are
	 * never found here.
	 */
	private List<NativeMapping> nativeMappings = new ArrayList<NativeMapping>();



	/**
	 * Both objects travel as JSON strings in the extras. If serializing them throws, an error
	 * dialog is shown on the calling activity and nothing is started.
	 */
	public static void navigateTo(Activity activity, Assignment assignment, ProfilePKI profile) {
		try {
			Intent intent = new Intent(activity, AssignmentActivity.class);
			intent.putExtra(ASSIGNMENT, assignment.toJson());
			intent.putExtra(PROFILE, profile.toJson());
			activity.startActivity(intent);
		} catch (Exception e) {
			Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.assignment_activity);

			if (getIntent() != null) {
				// getStringExtra returns null for a missing extra, so getBytes throws; the catch
				// below then shows the error and closes the screen.
				profile = ProfilePKI.parseJson(getIntent().getStringExtra(PROFILE).getBytes());
				assignment = Assignment.parseJson(getIntent().getStringExtra(ASSIGNMENT).getBytes());
			}

			// createNativeControls clears both the window and the mapping list itself before it
			// builds them again.
			if (nativeMappings.isEmpty()) {
				createNativeControls();
			}

			// Runs after the views are built and writes attribute values into the same assignment
			// object that confirmAssignment later passes to AssignmentFormString.
			handleAssignmentAttributes(assignment);

		} catch (Exception e) {
			Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	/**
	 * Uses the form-level style, looked up by the form's own style name. If there is no style or
	 * the alignment matches none of the three cases, the content is centred vertically.
	 */
	private int getAssignmentVerticalGravity() {
		AssignmentFormStyle style = assignment.form.getStyle(assignment.form.style);

		if (style != null) {
			if (VerticalAlignment.BOTTOM == style.vertical_alignment) {
				return Gravity.BOTTOM;
			} else if (VerticalAlignment.CENTER == style.vertical_alignment) {
				return Gravity.CENTER_VERTICAL;
			} else if (VerticalAlignment.TOP == style.vertical_alignment) {
				return Gravity.TOP;
			}
		}

		return Gravity.CENTER_VERTICAL;
	}

	private void createNativeControls() {
		LinearLayout window = (LinearLayout) findViewById(R.id.assignment_window);

		window.removeAllViews();
		nativeMappings.clear();
		window.setVerticalGravity(getAssignmentVerticalGravity());

		// A non-button control drops the current button row, so only buttons that follow one
		// another share a row. For example, the order button, button, label, button gives a row of
		// two buttons, the label, then a new row with one button. A control of an unknown type
		// adds no view, but it still ends the row.
		for (final AssignmentFormControl control : assignment.form.controls) {

			if (!"button".equals(control.type)) {
				buttonsLinearLayout = null;
			}

			if ("label".equals(control.type)) {
				createNativeLabelControl(window, control);
			} else if ("image".equals(control.type)) {
				createNativeImageControl(window, control);
			} else if ("button".equals(control.type)) {
				createNativeButtonControl(window, control);
			} else if ("radio".equals(control.type)) {
				createNativeRadioControl(window, control);
			} else if ("check".equals(control.type)) {
				createNativeCheckControl(window, control);
			} else if ("text".equals(control.type)) {
				createNativeTextControl(window, control);
			} else if ("password".equals(control.type)) {
				createNativePasswordControl(window, control);
			} else if ("html".equals(control.type)) {
				createNativeHTMLControl(window, control);
			}
		}

		// Runs only after the loop, so radio grouping can see every radio in the form.
		initNativeControls();
	}

	/**
	 * Walks the list backwards. updateRadioControlGroup checks the mapping it is given and
	 * unchecks every radio with the same id, so the last one processed wins, and that is the first
	 * in form order. For radios A, B and C sharing an id, C is checked, then B, then A, and A
	 * stays checked.
	 */
	private void initNativeControls() {
		for (int i=nativeMappings.size()-1 ; i >= 0 ; i--) {
			NativeMapping mapping = nativeMappings.get(i);

			if (mapping.getControl().type.equals("radio")) {
				updateRadioControlGroup(mapping);
			} else if (mapping.getControl().type.equals("check")) {
				// Check boxes always start unchecked, whatever state the control carried in.
				mapping.getControl().nojson_setChecked(false);
				updateNativeCheckControlGraphics(mapping);
			} else if (mapping.getControl().type.equals("text")) {
				if (mapping.getControl().value == null) {
					mapping.getControl().value = "";
				}
			}
		}
	}

	private void createNativeImageControl(LinearLayout window, AssignmentFormControl control) {
		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_image, window, false);
		// The control's value holds Base64 image data. It is decoded to bytes and then to a
		// bitmap.
		Bitmap bitmap = DataToBitmap.convert(Base64.decode(control.value));
		ImageView imageView = (ImageView) linear.findViewById(R.id.image_view);
		imageView.setImageBitmap(bitmap);
		window.addView(linear);
	}

	private void createNativeLabelControl(LinearLayout window, AssignmentFormControl control) {
		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_label, window, false);
		TextView textView = (TextView) linear.findViewById(R.id.label);
		textView.setText(control.value);

		// The style is found by the control's style name. Without one, the label keeps the
		// layout's default alignment, typeface, colour and size.
		AssignmentFormStyle style = assignment.form.getStyle(control.style);
		boolean bold;
		boolean italic;

		if (style != null) {
			// LEFT maps to START and RIGHT maps to END, so the alignment follows the layout
			// direction; any other value centres the text.
			if (HorizontalAlignment.LEFT == style.text_alignment) {
				textView.setGravity(Gravity.START);
			} else if (HorizontalAlignment.RIGHT == style.text_alignment) {
				textView.setGravity(Gravity.END);
			} else {
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
			}

			bold = style.text_bold == TrueFalse.TRUE;
			italic = style.text_italic == TrueFalse.TRUE;

			if (bold && italic) {
				textView.setTypeface(null, Typeface.BOLD_ITALIC);
			} else if (bold) {
				textView.setTypeface(null, Typeface.BOLD);
			} else if (italic) {
				textView.setTypeface(null, Typeface.ITALIC);
			} else {
				textView.setTypeface(null, Typeface.NORMAL);
			}

			// The colour is only applied when the string passes verification; otherwise the
			// layout's colour stays.
			if (ColorUtil.verifyColorString(style.text_color)) {
				textView.setTextColor((int) ColorUtil.convertColorString(style.text_color));
			}

			if (FontSize.LARGE == style.text_size) {
				// getDimensionPixelSize already returns pixels, so the PX unit stops the size from
				// being scaled a second time. Sizes other than these three leave the default.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_large));
			} else if (FontSize.MEDIUM == style.text_size) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_medium));
			} else if (FontSize.SMALL == style.text_size) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_small));
			}
		}

		window.addView(linear);
	}

	/**
	 * The control's value is the label text. The whole row takes the click, and the mapping stores
	 * the indicator image but no button.
	 */
	private void createNativeRadioControl(LinearLayout window, AssignmentFormControl control) {
		final AssignmentFormControl nativeControl = control;
		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_radio, window, false);
		TextView textView = (TextView) linear.findViewById(R.id.label);
		textView.setText(control.value);
		ImageView imageView = (ImageView) linear.findViewById(R.id.image_view);
		final NativeMapping nativeMapping = new NativeMapping(nativeControl, null, imageView);
		nativeMappings.add(nativeMapping);
		window.addView(linear);

		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedOnNativeRadioControl(nativeMapping);
			}
		});

		// Set the initial graphics.
		updateNativeRadioControlGraphics(nativeMapping);
	}

	private void clickedOnNativeRadioControl(NativeMapping clickedMapping) {
		updateRadioControlGroup(clickedMapping);
	}

	/**
	 * Radios form a group when they share a control id. Each radio in that group, including the
	 * clicked one, is unchecked and redrawn, and then only the clicked one is checked.
	 */
	private void updateRadioControlGroup(NativeMapping clickedMapping) {
		// Select the clicked mapping, and deselect all other selected mappings.

		for (NativeMapping currentMapping : nativeMappings) {
			if (currentMapping.getControl().type.equals("radio") &&
				currentMapping.getControl().id.equals(clickedMapping.getControl().id)) {
				currentMapping.getControl().nojson_setChecked(false);
				updateNativeRadioControlGraphics(currentMapping);
			}
		}

		clickedMapping.getControl().nojson_setChecked(true);
		updateNativeRadioControlGraphics(clickedMapping);
	}

	/**
	 * The checked state lives on the control through the nojson accessors, and the image only
	 * mirrors it. Every change of state must therefore be followed by a call like this.
	 */
	private void updateNativeRadioControlGraphics(NativeMapping mapping) {
		if (mapping.getControl().nojson_isChecked()) {
			mapping.getImageView().setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
		} else {
			mapping.getImageView().setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
		}
	}

	private void createNativeCheckControl(LinearLayout window, AssignmentFormControl control) {
		final AssignmentFormControl nativeControl = control;
		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_check, window, false);
		TextView textView = (TextView) linear.findViewById(R.id.label);
		textView.setText(control.value);
		ImageView imageView = (ImageView) linear.findViewById(R.id.image_view);
		final NativeMapping nativeMapping = new NativeMapping(nativeControl, null, imageView);
		nativeMappings.add(nativeMapping);

		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedOnNativeCheckControl(nativeMapping);
			}
		});

		window.addView(linear);

		updateNativeCheckControlGraphics(nativeMapping);
	}

	private void clickedOnNativeCheckControl(NativeMapping nativeMapping) {
		// Each click flips the state stored on the control and then redraws its image.
		nativeMapping.getControl().nojson_setChecked(!nativeMapping.getControl().nojson_isChecked());
		updateNativeCheckControlGraphics(nativeMapping);
	}

	private void updateNativeCheckControlGraphics(NativeMapping mapping) {
		if (mapping.getControl().nojson_isChecked()) {
			mapping.getImageView().setImageResource(R.drawable.ic_check_box_black_24dp);
		} else {
			mapping.getImageView().setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
		}
	}

	private void createNativeButtonControl(LinearLayout window, AssignmentFormControl control) {
		final AssignmentFormControl nativeControl = control;

		// Creates a new row when the loop has reset the row field, and otherwise adds to the row
		// opened by the previous button.
		if (buttonsLinearLayout == null) {
			buttonsLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_button_layout, window, false);
			window.addView(buttonsLinearLayout);
		}

		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_button, buttonsLinearLayout, false);
		Button button = (Button) linear.findViewById(R.id.button);
		button.setText(control.value);
		buttonsLinearLayout.addView(linear);
		// The branding style goes on first, so the form style's text and background colours below
		// override it when the control has a style.
		ApplyStyle.applyStyleToButton(CurrentBranding.getPlainButtonStyle(this), button);

		AssignmentFormStyle style = assignment.form.getStyle(control.style);

		if (style != null) {
			Style mystyle = new Style();
			mystyle.color_foreground = style.text_color;
			mystyle.color_background = style.background_color;
			ApplyStyle.applyStyleToButton(mystyle, button);
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickedOnNativeButtonControl(nativeControl);
			}
		});

		// Button mappings carry the button but no image view; initNativeControls skips them.
		NativeMapping mapping = new NativeMapping(nativeControl, button, null);
		nativeMappings.add(mapping);
	}

	private void createNativeTextControl(LinearLayout window, AssignmentFormControl control) {
		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_text, window, false);
		final AssignmentFormControl nativeControl = control;
		final EditText editText = (EditText) linear.findViewById(R.id.edit_text);
		editText.setText(control.value);
		window.addView(linear);

		// Each edit copies the full text into the control's value, so the assignment already holds
		// the latest input when a button confirms it.
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nativeControl.value = editText.getText().toString();
			}

			public void beforeTextChanged(CharSequence s, int start,	int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Works the same way as the text control: edits are copied into the control's value, and no
	 * mapping is kept.
	 */
	private void createNativePasswordControl(LinearLayout window, AssignmentFormControl control) {
		LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.assignment_password, window, false);
		final AssignmentFormControl nativeControl = control;
		final EditText editText = (EditText) linear.findViewById(R.id.edit_text);
		editText.setText(control.value);
		window.addView(linear);

		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nativeControl.value = editText.getText().toString();
			}

			public void beforeTextChanged(CharSequence s, int start,	int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void createNativeHTMLControl(LinearLayout window, AssignmentFormControl control) {
		try {
			// The value is URL-encoded HTML. If decoding or inflating fails, an error dialog is
			// shown and only this control is skipped; the rest of the form still builds.
			String decodedHTML = URLCoder.decode(control.value);
			WebView webView = (WebView) getLayoutInflater().inflate(R.layout.assignment_html, window, false);
			webView.loadData(decodedHTML, "text/html", "UTF-8");
			window.addView(webView);
		} catch (Exception e) {
			Dialog.showError(this, R.style.MyAlertDialogStyle, "Error in html: " + e.getMessage());
		}
	}

	private void clickedOnNativeButtonControl(AssignmentFormControl nativeControl) {
		// The action strings are compared exactly, including case. Any other action does nothing
		// on click.
		if ("CONFIRM".equals(nativeControl.action)) {
			confirmAssignment(nativeControl.id);
		} else if ("REJECT".equals(nativeControl.action)) {
			rejectAssignment();
		}
	}

	private void confirmAssignment(String id) {
		try {
			// The form data combines the assignment, the id of the clicked button, the current
			// time in milliseconds and the profile id.
			AssignmentFormString assignmentFormString = new AssignmentFormString(assignment, id, System.currentTimeMillis(), profile.id);

			String formData = assignmentFormString.toString();
			Storage storage = new StorageAndroid(this);

			// A password-protected profile goes to the fingerprint screen when the hardware and
			// enrollment check passes and a fingerprint password is stored, and to the PIN screen
			// otherwise. An unprotected profile goes straight to confirmation with the default
			// PIN.
			if (storage.isPasswordProtected(profile)) {
				boolean isFingerprintEnrolled = storage.hasFingerprintPassword(profile);

				if (BaseFingerprintActivity.checkHardwareAndEnrollment(this) && isFingerprintEnrolled) {
					AssignmentFingerprintActivity.navigateTo(this, assignment, profile, formData);
				} else {
					AssignmentPINActivity.navigateTo(this, assignment, profile, formData);
				}
			} else {
				AssignmentConfirmActivity.navigateTo(this, assignment, profile, formData, DefaultPin.DEFAULT_PIN);
			}

			// Only reached once navigation has not thrown. On an error the dialog shows and this
			// screen stays open.
			finish();
		} catch (Exception e) {
			Dialog.showError(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	private void rejectAssignment() {
		AssignmentRejectActivity.navigateTo(this, assignment, profile);
		finish();
	}

	/**
	 * Links a form control to its view: the image view for radio and check controls, or the button
	 * for button controls. The other view is null.
	 */
	private class NativeMapping {
		private AssignmentFormControl control;
		private Button button;
		private ImageView imageView;

		NativeMapping(AssignmentFormControl control, Button button, ImageView imageView) {
			this.control = control;
			this.button = button;
			this.imageView = imageView;
		}

		AssignmentFormControl getControl() {
			return control;
		}

		public Button getButton() {
			return button;
		}

		ImageView getImageView() {
			return imageView;
		}
	}

	/**
	 * Root attributes get a JSON root status right away. Location attributes only start location
	 * updates, and their value arrives later through locationReceived. A JsonParserException goes
	 * up to onCreate, which shows it and closes the screen.
	 */
	private void handleAssignmentAttributes(Assignment assignment) throws JsonParserException {
		for (AssignmentAttribute attribute : assignment.attributes) {
			if (AssignmentAttributeType.isRoot(attribute)) {
				RootStatus rootStatus = new RootStatus();
				rootStatus.rooted = TrueFalse.parse(RootCheck.isRooted());
				rootStatus.description = RootCheck.getRootDescription();
				attribute.value = rootStatus.toJson();
			} else if (AssignmentAttributeType.isLocation(attribute)) {
				locationStart();
			} else {
				handleUnknownAttribute();
			}
		}
	}

	private void handleUnknownAttribute() {
	}

	/**
	 * Writes the location JSON into every location attribute, so each new location overwrites the
	 * last one. An exception is dropped, which leaves any values already written in place.
	 */
	private void addLocationToAssignment(Assignment assignment, Location location) {
		try {
			for (AssignmentAttribute attribute : assignment.attributes) {
				if (AssignmentAttributeType.isLocation(attribute)) {
					attribute.value = location.toJson();
				}
			}
		} catch (Exception e) {
			// Ignore
		}
	}

	@Override
	public void locationReceived(Location location) {
		addLocationToAssignment(assignment, location);
	}

	@Override
	public void onBackPressed() {
		rejectAssignment();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item){
		// The toolbar's up arrow rejects the assignment as well.
		if (item.getItemId() == android.R.id.home){
			rejectAssignment();
			return true;
		}
		else{
			return super.onOptionsItemSelected(item);
		}
	}
}
