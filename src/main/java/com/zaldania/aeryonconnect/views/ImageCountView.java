/*
 * Text view that draws an image count over a fixed-size background drawable, sized and padded from
 * dimension resources in the constructor. setCount shows positive counts in white with the view
 * selected, and clearCount switches it to black and unselected.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zaldania.aeryonconnect.R;

public class ImageCountView extends AppCompatTextView {
    /**
     * The shorter constructors chain to the three-argument form, with the platform text view style
     * as default.
     */
    public ImageCountView(Context context)
    {
        this(context, null);
    }

    public ImageCountView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public ImageCountView(Context context, AttributeSet attributeSet, int defStyleAttr)
    {
        super(context, attributeSet, defStyleAttr);

        final int squareWidth = getResources().getDimensionPixelSize(R.dimen.image_count_view_square_width);
        final int squareHeight = getResources().getDimensionPixelSize(R.dimen.image_count_view_square_height);
        final int squareMargin = getResources().getDimensionPixelSize(R.dimen.image_count_view_margin);
        final int squareStroke = getResources().getDimensionPixelSize(R.dimen.image_count_view_stroke_size);
        // Each side is the square plus one margin; for example, a 24 px square with a 4 px margin
        // gives a 28 px view.
        setLayoutParams(new LinearLayout.LayoutParams(squareWidth + squareMargin, squareHeight + squareMargin));
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_image_count));
        setGravity(Gravity.CENTER);
        // Top and right padding is the margin plus half the stroke, so margin 4 px and stroke 2 px
        // give 5 px, pushing the centred text down and left by that much.
        final int padding = squareMargin + squareStroke / 2;
        setPadding(0, padding, padding, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.f);
        clearCount();
    }

    public void setCount(int imageCount)
    {
        // Zero and negative counts go through clearCount, which changes colour and selection but
        // leaves the previous text in place.
        if (imageCount > 0) {
            setText(String.valueOf(imageCount));
            setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            setSelected(true);
        } else {
            clearCount();
        }
    }

    public void clearCount()
    {
        setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        setSelected(false);
    }
}
