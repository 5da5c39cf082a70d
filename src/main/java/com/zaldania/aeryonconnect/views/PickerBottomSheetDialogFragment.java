/*
 * Base bottom sheet around a single NumberPicker, with a Done button, a close button and a status
 * line. onCreateView inflates the layout and calls setupViewModels before the picker is looked up.
 * It then sets up the picker (no wrapping, minimum 0, inner field kept from taking focus), passes
 * it to setupPicker, and finally changes two private picker fields through reflection. Done hands
 * the current value to processSelection and dismisses; close only dismisses. Subclasses supply the
 * three abstract hooks.
 */
package com.zaldania.aeryonconnect.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zaldania.aeryonconnect.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.reflect.Field;

public abstract class PickerBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private NumberPicker mNumberPicker;
    private TextView mStatusTxt;

    public NumberPicker getPicker() { return mNumberPicker;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bottom_sheet_setting, container, false);

        // Runs before mNumberPicker is assigned, so getPicker still returns null inside
        // setupViewModels.
        setupViewModels();

        mNumberPicker = v.findViewById(R.id.pickerViewBottomSheetSettings);
        // Blocking descendant focus keeps the picker's inner text field from taking focus when it
        // is tapped.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPicker.setWrapSelectorWheel(false);
        // The minimum is set before setupPicker, which sets the maximum and values and can replace
        // this minimum.
        mNumberPicker.setMinValue(0);
        setupPicker(mNumberPicker);
        // Both reflective changes run after setupPicker, on the picker as the subclass configured
        // it.
        fixInitialRendering();
        makeDividerTransparent();

        v.findViewById(R.id.txtDone).setOnClickListener((View view) -> onDone());
        v.findViewById(R.id.imgBtnClose).setOnClickListener((View view) -> onClosed());
        mStatusTxt = v.findViewById(R.id.txtStatus);
        mStatusTxt = v.findViewById(R.id.txtStatus);

        return v;
    }

    private void onDone() {
        processSelection(mNumberPicker.getValue());
        dismiss();
    }

    protected void onClosed() {
        dismiss();
    }

    protected String ellipsizeText(String text) {
        // Example: a 45-character text becomes its first 40 characters plus "...", 43 in total; a
        // text of exactly 40 characters is returned unchanged.
        if (text.length() > 40) text = text.substring(0, 40) + "...";
        return text;
    }

    /**
     * Usable only after onCreateView has assigned mStatusTxt.
     */
    protected void setStatus(String statusTxt) {
        mStatusTxt.setText(statusTxt);
    }

    /**
     * Clears the input filters of the picker's internal text field.
     */
    private void fixInitialRendering() {
        // Reads the private field mInputText of NumberPicker. If the field cannot be found or
        // accessed, the exception is printed and the picker keeps its filters.
        try {
            Field f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText) f.get(mNumberPicker);
            // An empty array removes every input filter from the inner field.
            inputText.setFilters(new InputFilter[0]);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This makes the middle number divider view not show
     */
    private void makeDividerTransparent() {
        try {
            final String fieldName = "mSelectionDivider";
            Field field = NumberPicker.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The divider is still drawn, but as a transparent colour. On failure the exception is
            // printed and the divider stays visible.
            Drawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            field.set(mNumberPicker, colorDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void setupViewModels();
    protected abstract void setupPicker(NumberPicker picker);
    /**
     * Receives the picker's getValue result, which lies between the picker's minimum and maximum.
     */
    protected abstract void processSelection(int value);

}
