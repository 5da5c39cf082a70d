/*
 * Shows a row of radio-button segments built from a list of Segment values and reports the
 * selection by index. setSegments inflates one RadioButton per segment, sizes it to its label and
 * records it in mButtonList, so segment i, child i and button i line up. getSelectedSegment and
 * the selection listener turn a checked button id back into that index with indexOfChild and look
 * the segment up in mSegments. setEnabled passes the enabled state on to every current button.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.zaldania.aeryonconnect.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends SegmentedGroup {

    /**
     * Null until setSegments receives a non-null list, so getSegmentCount and the selection
     * lookups need setSegments to have run first.
     */
    private List<? extends Segment> mSegments;

    /**
     * Holds the same buttons that were added as children, in the same order; cleared and rebuilt
     * on each setSegments call.
     */
    private List<RadioButton> mButtonList = new ArrayList<>();

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTintColor(ContextCompat.getColor(getContext(), R.color.primary));
    }

    public void setSegments(List<? extends Segment> segments, int initialSelection) {
        // A null list is ignored and the existing segments and buttons stay as they are.
        if (segments != null) {
            removeAllViews();
            mSegments = segments;
            mButtonList.clear();
            for (int i = 0; i < segments.size();i++) {
                RadioButton segmentView = (RadioButton)View.inflate(getContext(), R.layout.radio_button_segment, null);
                String text = segments.get(i).getText();

                segmentView.setText(text);
                if (segments.get(i).hasDrawable()) {
                    segmentView.setButtonDrawable(segments.get(i).getDrawableResId());
                }

                // New buttons copy the control's current state, because setEnabled only reaches
                // buttons already in mButtonList.
                segmentView.setEnabled(isEnabled());
                Typeface tf = segmentView.getTypeface();
                float dp = getResources().getDisplayMetrics().density;
                Paint paint = new Paint();
                paint.setTypeface(tf);
                // The label is measured at 12dp, so on a screen with density 2 the paint uses a
                // 24-pixel text size.
                paint.setTextSize(12 * dp);
                Rect bounds = new Rect();
                if (text != null) {
                    paint.getTextBounds(text, 0, text.length(), bounds);
                }
                // Width is the measured text width plus 70 pixels, so a 50-pixel label gives 120;
                // with null text the bounds stay empty and the width is 70. Weight 0 stops
                // segments stretching to fill the row.
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(bounds.width() + 70, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 0;
                segmentView.setLayoutParams(params);
                addView(segmentView);
                mButtonList.add(segmentView);
            }
            // Selection happens after all buttons exist; an out-of-range index leaves nothing
            // checked.
            selectSegment(initialSelection);
            updateBackground();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (RadioButton button : mButtonList) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Any index outside the button list, including a negative one, is swallowed and the current
     * check is left unchanged.
     */
    public void selectSegment(int index) {
        try {
            mButtonList.get(index).setChecked(true);
        } catch (Exception e) {
            // ignore invalid index
        }
    }

    public List<? extends Segment> getSegments() {
        return mSegments;
    }

    public int getSegmentCount() {
        return mSegments.size();
    }

    public Segment getSelectedSegment() {
        Segment selectedSegment = null;
        int selectedId = getCheckedRadioButtonId();
        // -1 means no button is checked, so null is returned.
        if (selectedId != -1) {
            int selectedIndex = indexOfChild(findViewById(selectedId));
            selectedSegment = mSegments.get(selectedIndex);
        }
        return selectedSegment;
    }

    public void setOnSegmentSelectListener(final SegmentSelectListener listener) {
        setOnCheckedChangeListener((group, checkedId) -> {
            if (listener != null) {
                // A cleared check is reported as index -1 with a null segment.
                if (checkedId == -1) {
                    listener.onSegmentSelected(-1, null);
                }
                else {
                    int selectedIndex = group.indexOfChild(group.findViewById(checkedId));
                    Segment selectedSegment = mSegments.get(selectedIndex);
                    listener.onSegmentSelected(selectedIndex, selectedSegment);
                }
            }
        });
    }



    public interface SegmentSelectListener {
        public void onSegmentSelected(int segmentIndex, Segment segment);
    }
}
