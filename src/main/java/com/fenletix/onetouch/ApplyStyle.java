/*
 * Applies a Style's foreground and background color strings to buttons, text views and progress
 * bars, converting each string to a color integer through ColorUtil. Button styling builds color
 * lists for the pressed and unpressed states. Progress bar styling builds a two-layer drawable
 * whose top layer is clipped to show progress.
 */
package com.fenletix.onetouch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.fenletix.commons.util.ColorUtil;

public class ApplyStyle {

	public static void applyStyleToButton(Style style, Button button) {
		// Other Button subclasses are left unchanged, since the support background tint list used
		// here is available only on AppCompatButton.
		if (button instanceof AppCompatButton) {
			AppCompatButton appCompatButton = (AppCompatButton)button;
			// ColorStateList uses the first state set that matches, so the pressed entry must come
			// before the not-pressed one.
			int[][] backgroundStates = new int[][] {
					new int[] { android.R.attr.state_pressed }, // pressed
					new int[] {-android.R.attr.state_pressed }, // not pressed
			};
			int[] backgroundColors = new int[] {
					(int)ColorUtil.createColorBrightness(ColorUtil.convertColorString(style.color_background), 0.75f),
					(int)ColorUtil.convertColorString(style.color_background)
			};
			ColorStateList backgroundColor = new ColorStateList(backgroundStates, backgroundColors);
			int[][] foregroundStates = new int[][] {
					new int[] {android.R.attr.state_pressed},
					new int[] {-android.R.attr.state_pressed}
			};
			// The text color is the same in both states; only the background changes when the
			// button is pressed.
			int[] foregroundColors = new int[] {
					(int)ColorUtil.convertColorString(style.color_foreground),
					(int)ColorUtil.convertColorString(style.color_foreground)
			};
			ColorStateList foregroundColor = new ColorStateList(foregroundStates, foregroundColors);
			appCompatButton.setSupportBackgroundTintList(backgroundColor);
			appCompatButton.setTextColor(foregroundColor);
		}
	}

	public static void applyStyleToProgressBar(Context context, ProgressBar progressBar) {
		// SRC_IN keeps the spinner's shape and alpha but replaces its color. This method ignores
		// the Style and uses the actionbar_bright resource.
		progressBar.getIndeterminateDrawable().setColorFilter(
				context.getResources().getColor(R.color.actionbar_bright),
				PorterDuff.Mode.SRC_IN);
	}

	public static void applyStyleToTextView(TextView textView, Style style) {
		if (textView == null) return;
		textView.setTextColor((int)ColorUtil.convertColorString(style.color_foreground));
		// Draws a shadow with radius 10, offset 5 to the right and 5 down, in the background
		// color.
		textView.setShadowLayer(10, 5, 5, (int)ColorUtil.convertColorString(style.color_background));
	}

	public static void toProgressBar(ProgressBar progressBar, Style style) {
		if (progressBar == null) return;
		GradientDrawable progressBackgroundDrawable = createGradientDrawable(5f);
		progressBackgroundDrawable.setColor((int)ColorUtil.convertColorString(style.color_background));
		GradientDrawable progressDrawable = createGradientDrawable(5f);
		progressDrawable.setColor((int)ColorUtil.convertColorString(style.color_foreground));
		// ProgressBar sets the clip level from its progress, so at 40 percent only the first 40
		// percent of the foreground bar shows, measured from the start edge.
		Drawable progressDrawableScale = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
		Drawable[] layers = new Drawable[2];
		layers[0] = progressBackgroundDrawable;
		layers[1] = progressDrawableScale;
		LayerDrawable progressBarDrawable = new LayerDrawable(layers);
		// These ids let ProgressBar find the background layer and the progress layer.
		progressBarDrawable.setId(0, android.R.id.background);
		progressBarDrawable.setId(1, android.R.id.progress);
		progressBar.setProgressDrawable(progressBarDrawable);
	}

	private static GradientDrawable createGradientDrawable(float cornerRadius) {
		// The single black color is replaced by setColor after creation, so only the corner radius
		// survives from this method.
		int[] colors = { Color.BLACK };
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawable.setCornerRadius(cornerRadius);
		return gradientDrawable;
	}

}
