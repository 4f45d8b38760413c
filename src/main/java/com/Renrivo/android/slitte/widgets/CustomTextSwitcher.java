package com.Renrivo.android.slitte.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.slitte.R;

import java.util.ArrayList;

public class CustomTextSwitcher extends LinearLayout{
	
	/**
	 * Ordered from the rightmost character leftwards. Each new view is inserted at layout position
	 * 0, so list index 0 is the last child of contentLayout.
	 */
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	private LinearLayout contentLayout = null;
	private String oldValue = "";
	private Context m_context = null;
	private Activity m_activity = null;
	private boolean isNotInitialized = true;
	
	public CustomTextSwitcher(final Context _context,final AttributeSet _attrs){
		super(_context,_attrs);
		this.m_context = _context;
		// The context must be an Activity, otherwise this cast throws.
		this.m_activity = (Activity)this.m_context;
		LayoutInflater layoutInflater = (LayoutInflater)this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.custom_text_switcher,this);

		contentLayout = (LinearLayout)findViewById(R.id.customTextSwitcherContent);
	}
	
	/**
	 * Displays the given value; only the first call is shown without animation.
	 * @param _value 	value which should be displayed
	 */
	public void refreshTextViews(String _value){
		// The flag is cleared after the call, so only the very first value skips animation.
		makeTextViews(_value,isNotInitialized);
		isNotInitialized = false;
	}
	
	/**
	 * @param _value 	value which should be displayed
	 * @param _first 	indicates if it is the first refreshTextViews-call (which's not animated)
	 */
	private void makeTextViews(final String _value,final boolean _first){
		String chars = _value;
		String oldChars = oldValue;
		// check if the value changed
		if(!chars.equals(oldChars)){
			// check if the amount of character changed
			if(!(oldChars.length() == chars.length())){
				// Drops surplus views until there is one per character. For example, 5 views and
				// the value "12" removes 3. Layout position 0 and the list's last entry are the
				// same leftmost view.
				int count = textViews.size();
				for(int i = textViews.size()-1;i >= 0;i--){
					if(chars.length() < count){
						contentLayout.removeViewAt(0);
						textViews.remove(i);
						count--;
					}
				}
			}
			if(textViews.size() == 0){
			}
			int diff = chars.length()-oldChars.length();
			long delay = 150;
			// Reversed so index i is the i-th character from the right, matching textViews and
			// keeping the characters right-aligned.
			chars = new StringBuilder(chars).reverse().toString();
			for(int i = 0;i < chars.length();i++){
				makeTextView(String.valueOf(chars.charAt(i)),(i >= textViews.size() || _first),i,_first,delay);
				// Each changed character adds 150 ms, so changes ripple right to left at 150, 300,
				// 450 ms and so on.
				if(!_first && !String.valueOf(chars.charAt(i)).equalsIgnoreCase("" + textViews.get(i).getText())){
					delay = delay+150;
				}
			}
			oldValue = _value;
		}
	}
	
	/**
	 * @param _value				value which should be displayed
	 * @param _newTextView		whether a new text view has to be created for this character
	 * @param count				index of the character's text view
	 * @param first				whether the change is shown without animation
	 * @param _when				delay of the animation in milliseconds
	 */
	private void makeTextView(final String _value,final boolean _newTextView,final int count,boolean first,long _when){

		if(_newTextView){
			TextView textView = new TextView(this.m_context);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,35);
			
			textView.setTypeface(null,android.graphics.Typeface.BOLD);
			
			contentLayout.addView(textView,0);
			
			this.textViews.add(textView);	
		}
		// Unchanged characters, and everything on the first call, are set at once without
		// animation.
		if((_value.equalsIgnoreCase("" + this.textViews.get(count).getText()) || first)){
			this.textViews.get(count).setText(_value);
		}
		else{
			// When the character was a comma then set the character 0 and display the new value after
			// it was swiped
			if((""+this.textViews.get(count).getText()).equalsIgnoreCase(",")){
				this.textViews.get(count).setText("0");
			}
			
			final TextView target = this.textViews.get(count);
			target.postDelayed(new Runnable(){
				public void run(){
			        final Animation fadeIn = new AlphaAnimation(0.0f,1.0f);
			        fadeIn.setDuration(500);
			        final Animation fadeOut = new AlphaAnimation(1.0f,0.3f);
			        fadeOut.setDuration(400);
					
					contentLayout.requestLayout();
					// A newly added view is still empty, so it gets its text before the fade
					// starts.
					if(_newTextView)
						target.setText(_value);
			        target.startAnimation(fadeOut);
			        
			        // Attaching the listener after startAnimation still works, because the start
			        // callback fires when the view is next drawn. Starting fadeIn then replaces
			        // fadeOut on the view.
			        fadeOut.setAnimationListener(new Animation.AnimationListener(){
			            @Override
			            public void onAnimationEnd(Animation animation){}
			            @Override
			            public void onAnimationRepeat(Animation animation){}
			            @Override
			            public void onAnimationStart(Animation animation){
							target.setText(_value);
							target.startAnimation(fadeIn);
			            }
			        });
				}
			},_when);
		}
	}
}
