package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Two stacked TextViews share the same XML attributes and text and differ only in typeface.
 * Exactly one is visible, and changing the style swaps which one.
 */
public class TextStyleAnimTextView extends RelativeLayout
{
    private TextView mOriginal;//TextView with NORMAL TextStyle
    private TextView mSwitched;//TextView with BOLD TextStyle

    // Anispeed for FadeIn FadeOut
    private static int ANIMATION_DURATION_FADE_IN = 450;
    private static int ANIMATION_DURATION_FADE_OUT = 450;

    private Animation fadeIn;
    private Animation fadeOut;

    public TextStyleAnimTextView(final Context context, final AttributeSet attrs)
    {
        super(context,attrs);

        // Init original Textview
        mOriginal = new TextView(context, attrs);
        mOriginal.setTypeface( null, Typeface.NORMAL );
        addView(mOriginal);

        // Init bold Textview
        mSwitched = new TextView(context, attrs);
        mSwitched.setTypeface(null, Typeface.BOLD);
        // The normal view starts out visible.
        mSwitched.setVisibility(View.GONE);
        addView(mSwitched);

        // init fadeIn FadeOut Animation
        fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // Both directions share these two animation instances, each running on one view at a time.
        fadeIn.setDuration(ANIMATION_DURATION_FADE_IN);
        fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOut.setDuration(ANIMATION_DURATION_FADE_OUT);
    }

    /**
     * Shows the textview with the NORMAL textStyle and animates the transition by fading the bold
     * textview out and the normal textview in
     */
    public void fadeToNormal()
    {
        mOriginal.setVisibility(View.VISIBLE);
        mSwitched.setVisibility(View.GONE);

        //Set Animation for API 11 and up
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mOriginal.startAnimation(fadeIn);
            mSwitched.startAnimation(fadeOut);
        }
    }

    /**
     * Shows the textview with the BOLD textStyle and animates the transition by fading the normal
     * textview out and the bold textview in
     */
    public void fadeToBold()
    {
        mSwitched.setVisibility(View.VISIBLE);
        mOriginal.setVisibility(View.GONE);

        //Set Animation for API 11 and up
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mSwitched.startAnimation(fadeIn);
            mOriginal.startAnimation(fadeOut);
        }
    }

    /**
     * Changes the TextStyle by switching between the textviews. When _withAnimation is true then the
     * change will be animated
     * @param _tf               Typeface (not used)
     * @param _style            Style which should be shown e.g. Typeface.BOLD
     * @param _withAnimation    Enable Animation
     */
    public void setTypeface(final Typeface _tf, final int _style, final boolean _withAnimation)
    {


        // _tf is ignored; only _style picks the view. With animation on, styles other than BOLD
        // and NORMAL fall through to the else branch.
        if(_style == Typeface.BOLD && _withAnimation)
        {
            fadeToBold();
        }
        else if(_style == Typeface.NORMAL && _withAnimation)
        {
            fadeToNormal();
        }
        else
        {
            // Any style except BOLD, for example ITALIC, shows the normal view.
            if(_style == Typeface.BOLD)
            {
                mSwitched.setVisibility(View.VISIBLE);
                mOriginal.setVisibility(View.GONE);
            }
            else
            {
                mSwitched.setVisibility(View.GONE);
                mOriginal.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set text of both textviews.
     * @param _ressource    string resource id of the text
     */
    public void setText(final int _ressource)
    {
        // Both views get the same text, so switching style never changes what is shown.
        mOriginal.setText(_ressource);
        mSwitched.setText(_ressource);
    }

    /**
     * Set text of both textviews.
     * @param _text         text which should be displayed
     */
    public void setText(final String _text)
    {
        mOriginal.setText(_text);
        mSwitched.setText(_text);
    }
}
