/*
 * Shows a login screen with tinted icons, an HTML-formatted description, a login button and a
 * collapsible info section. onCreate builds the views and creates both helpers; a login click
 * disables the button and hands this activity to TobitLoginManager.login. Any activity result is
 * passed to the UiLifecycleHelper, and then the screen closes. showProgressBar and hideProgressBar
 * are public so other code can fade the spinner in or out.
 */
package com.Renrivo.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.sdk.facebook.FacebookManager;
import com.Renrivo.android.slitte.utils.ViewUtils;
import com.facebook.UiLifecycleHelper;

public class LoginActivity
extends Activity
{
//***************************************************************************
//***************************************************************************

//***************************************************************************
//***************************************************************************
	
	private ProgressBar m_pbLoginProgressBar;
	/**
	 * Created once in onCreate and reused by every click on the login button.
	 */
	private TobitLoginManager m_tobitLoginManager;
	/**
	 * Built with FacebookManager.DEFAULT_CALLBACK and used here only to receive activity results.
	 */
	private UiLifecycleHelper m_uiLifecycleHelper;
	
//***************************************************************************
//***************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		TextView tvLoginDescriptionPart2 = (TextView)findViewById(R.id.tvLoginDescriptionPart2);
		ImageView ivLoginLockIcon = (ImageView)findViewById(R.id.ivLoginLockIcon);
		// Html.fromHtml renders markup in the string resource, so it shows as styled text instead
		// of literal tags.
		tvLoginDescriptionPart2.setText(Html.fromHtml(getResources().getString(R.string.com_Renrivo_android_sdk_login_description_part2)));
		final Button btnLogin = (Button)findViewById(R.id.btnLogin);
		m_pbLoginProgressBar = (ProgressBar)findViewById(R.id.pbLoginProgressBar);
		
		///===================
		RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		// Declared final so the anonymous header listener can capture it.
		final LinearLayout llContentSection = (LinearLayout) findViewById(R.id.llContentSection);
		final ImageView ivThinOrder_Pfeil = (ImageView) findViewById(R.id.ivThinOrder_Pfeil);

		// Set the lockicon to the given color
		ivLoginLockIcon.setColorFilter(getResources().getColor(R.color.Percent30), PorterDuff.Mode.SRC_ATOP);
		// Tints the spinner's indeterminate drawable; SRC_ATOP keeps the drawable's own alpha
		// shape.
		m_pbLoginProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		ivThinOrder_Pfeil.setColorFilter(getResources().getColor(R.color.Percent80));
		///===================
		
		m_tobitLoginManager = new TobitLoginManager(this);

		m_uiLifecycleHelper = new UiLifecycleHelper(this, FacebookManager.DEFAULT_CALLBACK);
		
		btnLogin.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Disabled first so further taps cannot start a second login while one is running.
				btnLogin.setEnabled(false);
				m_tobitLoginManager.login(LoginActivity.this);
			}
		});
		
		/// Expandable-Section: the header toggles the content section and rotates the arrow
		rlHeader.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Visibility picks the direction. A visible section collapses and the arrow turns
				// from 90 to 0 degrees; GONE or INVISIBLE expands it and turns the arrow from 0 to
				// 90.
				if(llContentSection.getVisibility() == View.VISIBLE)
				{
					ViewUtils.collapse(llContentSection);

					// Pivots of 0.5 relative to the view turn the arrow around its own centre over
					// 500 ms.
					RotateAnimation ra = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);     
					ra.setDuration(500);
					ra.setFillEnabled(true);
					// Fill-after keeps the arrow at its end angle; without it, the arrow would
					// snap back to its layout orientation.
					ra.setFillAfter(true);
					ivThinOrder_Pfeil.startAnimation(ra);
				}
				else
				{
					ViewUtils.expand(llContentSection);

					RotateAnimation ra = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);     
					ra.setDuration(500);
					ra.setFillEnabled(true);
					ra.setFillAfter(true);
					ivThinOrder_Pfeil.startAnimation(ra);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Lets the Facebook session process the result of the login it started.
		m_uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
		
		// Runs for every result, whatever the requestCode or resultCode, so a cancelled login also
		// closes this screen.
		finish();
	}
	
//***************************************************************************
//***************************************************************************

	public void showProgressBar()
	{
		Animation anim = AnimationUtils.loadAnimation(LoginActivity.this, android.R.anim.fade_in);
		m_pbLoginProgressBar.setVisibility(View.VISIBLE);
		m_pbLoginProgressBar.setAnimation(anim);
	}
	
	public void hideProgressBar()
	{
		Animation anim = AnimationUtils.loadAnimation(LoginActivity.this, android.R.anim.fade_out);
		m_pbLoginProgressBar.setVisibility(View.GONE);
		m_pbLoginProgressBar.setAnimation(anim);
	}
}
