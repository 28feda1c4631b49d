/*
 * A Button that shows a spinner drawable beside its text while work is in progress.
 * startLoadingAnimation saves the current text, swaps in the loading text if one is configured,
 * places the drawable just right of the text, starts it and disables clicks. stopLoadingAnimation
 * restores the saved text, so it must follow a start call, or it sets null text. onDraw paints the
 * drawable over the button on every frame, and detaching from the window stops it.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralmenix.communitystaff.R;

public class ProgressButton extends Button
{
    private ProgressDrawable progressDrawable;
    private String myText;
    private String loadingText;


    public ProgressButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressButton);
        // Index 1: loading text, index 0: progress image
        loadingText = typedArray.getString(1);

        // Falls back to the spinner_16_inner_holo drawable when the attribute is not set.
        int resID = typedArray.getResourceId(0,
                R.drawable.spinner_16_inner_holo);
        progressDrawable = new ProgressDrawable(this, context
                .getResources().getDrawable(
                        resID));
        progressDrawable.initValues(0.5f, 0.5f, 60);
        typedArray.recycle();
    }

    public ProgressButton(Context context, AttributeSet attrs)
    {
        // Uses the platform's buttonStyle so it looks like an ordinary Button.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ProgressButton(Context context)
    {
        this(context, null);
    }

    public void startLoadingAnimation()
    {

        // Saves the text before it may be replaced, so stopLoadingAnimation can restore it.
        myText = getText().toString();
        if (loadingText != null)
            setText(loadingText);

        // Place the spinner just right of the centered text
        int widthOfText = (int) getPaint().measureText(getText().toString());
        // Bounds come from the current size, so this call must come after layout. Example: width
        // 200 and text width 80 give left = 140, the right edge of the centred text. Before
        // layout, width is 0, so left = 40.
        int left = (getWidth() + widthOfText) / 2;

        // Centres the spinner vertically. Example: height 48 and drawable height 16 give top = 16
        // and bottom = 32.
        int top = (getHeight() - progressDrawable.getIntrinsicHeight()) / 2;
        int right = left + progressDrawable.getIntrinsicWidth();
        int bottom = top + progressDrawable.getIntrinsicHeight();

        progressDrawable.setBounds(new Rect(left, top, right, bottom));
        progressDrawable.start();
        // Stops repeat taps while loading. stopLoadingAnimation turns clicks back on.
        setClickable(false);
    }

    public void stopLoadingAnimation()
    {
        setText(myText);
        progressDrawable.stop();
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Drawn after the button's own content, so the spinner sits on top of it.
        progressDrawable.draw(canvas);

    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the spinner once the view is off the window, even if stopLoadingAnimation was
        // never called.
        progressDrawable.stop();
    }
}
