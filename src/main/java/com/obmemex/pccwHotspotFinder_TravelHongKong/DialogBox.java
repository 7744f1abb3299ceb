/*
 * Builds the modal dialogs shown over SplashScreenActivity: plain alerts with one OK button, and
 * update prompts with two buttons. Every variant is non-cancelable, makes the activity's
 * dialogMask visible just before showing, and picks button text from a locale code of 0, 1 or
 * anything else. Dismissing buttons hide the mask again. The update buttons instead open an app
 * download or quit the process.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogBox 
{
	/**
	 * Full-screen alert from the dialogbox layout, with header as its title. OK is the only way
	 * out: it hides the mask and dismisses the dialog.
	 */
	public static void showAlertDialog(Context mContext,String header,final SplashScreenActivity sView, int locale) 
	{
		final Dialog dsd = new Dialog(mContext,R.style.ThemeDialogCustom);
		// Without this, the back key could dismiss the dialog and leave dialogMask visible, since
		// only the button handlers hide it.
		dsd.setCancelable(false);
		final Window window = dsd.getWindow();
		// requestWindowFeature has to run before setContentView, because the platform throws once
		// content has been set.
		dsd.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		window.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
	    window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    dsd.setContentView(R.layout.dialogbox);
		TextView Header=(TextView)dsd.findViewById(R.id.DialogHeader);
		Header.setText(header);
		Button OKbutton=(Button)dsd.findViewById(R.id.Actbutton);
		// Looked up in the activity, not the dialog, so sView must already hold a view with this
		// id. Otherwise the setVisibility calls below fail.
		final RelativeLayout dialogMask = (RelativeLayout)sView.findViewById(R.id.dialogMask);
		// Locale 0 selects the ENG string, 1 the CHI string, and any other value, such as 2 or -1,
		// falls through to SIM.
		if(locale==0)
			OKbutton.setText(mContext.getResources().getString(R.string.OK_BTN_ENG));
		else if(locale==1)
			OKbutton.setText(mContext.getResources().getString(R.string.OK_BTN_CHI));
		else
			OKbutton.setText(mContext.getResources().getString(R.string.OK_BTN_SIM));
		OKbutton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				dialogMask.setVisibility(View.GONE);
				dsd.dismiss(); // dismiss the dialog
			}
		});
		// The mask is shown before the dialog, so it already covers the activity when the dialog
		// appears.
		dialogMask.setVisibility(View.VISIBLE);
		dsd.show();
	}
	
	/**
	 * Same flow as showAlertDialog, but with the dialogbox3 layout and a white header. OK only
	 * hides the mask and dismisses.
	 */
	public static void showAlertDialogAndClickOKisFinish(Context mContext,
			String header, final SplashScreenActivity sView,
			int locale) {
		final Dialog dsd = new Dialog(mContext, R.style.ThemeDialogCustom);
		dsd.setCancelable(false);
		final Window window = dsd.getWindow();
		dsd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dsd.setContentView(R.layout.dialogbox3);
		TextView Header = (TextView) dsd.findViewById(R.id.DialogHeader);
		Header.setText(header);
		Header.setTextColor(Color.parseColor("#FFFFFF"));
		Button OKbutton = (Button) dsd.findViewById(R.id.Actbutton);
		final RelativeLayout dialogMask = (RelativeLayout) sView
				.findViewById(R.id.dialogMask);
		if (locale == 0)
			OKbutton.setText(mContext.getResources().getString(
					R.string.OK_BTN_ENG));
		else if (locale == 1)
			OKbutton.setText(mContext.getResources().getString(
					R.string.OK_BTN_CHI));
		else
			OKbutton.setText(mContext.getResources().getString(
					R.string.OK_BTN_SIM));
		OKbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogMask.setVisibility(View.GONE);
				dsd.dismiss(); // dismiss the dialog
			}
		});
		dialogMask.setVisibility(View.VISIBLE);
		dsd.show();
	}
	
	/**
	 * Forced-update prompt from dialogbox4. Yes opens the download and leaves the dialog shown,
	 * and No ends the app. Nothing here hides the mask, so the user cannot get past the prompt
	 * without choosing.
	 */
	public static void showCriticalUpdateAlertDialog(Context mContext,final SplashScreenActivity sView, int locale) 
	{
		final Dialog dsd = new Dialog(mContext,R.style.ThemeDialogCustom);
		dsd.setCancelable(false);
		final Window window = dsd.getWindow();
		dsd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the dialogbox4 layout's own drawing show.
		// Unlike the alerts, no full-screen flags are set.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    dsd.setContentView(R.layout.dialogbox4);
		TextView Header = (TextView)dsd.findViewById(R.id.DialogHeader1);
		TextView Content = (TextView)dsd.findViewById(R.id.DialogHeader2);
		Header.setTextColor(Color.parseColor("#FFFFFF"));
		Content.setTextColor(Color.parseColor("#FFFFFF"));
		final RelativeLayout dialogMask = (RelativeLayout)sView.findViewById(R.id.dialogMask);
		Button Yesbutton=(Button)dsd.findViewById(R.id.Yesbutton);
		Button NObutton=(Button)dsd.findViewById(R.id.NoButton);
		// Same locale rule as the alerts (0, 1, otherwise SIM), applied here to the title, the
		// message and both buttons.
		if(locale==0)
		{
			Header.setText(R.string.CRITICAL_UPDATE_ENG);
			Content.setText(R.string.CRITICAL_UPDATE_MSG_ENG);
			Yesbutton.setText(mContext.getResources().getString(R.string.UPDATE_NOW_BTN_ENG));
			NObutton.setText(mContext.getResources().getString(R.string.QUIT_BTN_ENG));
		}
		else if (locale==1)
		{
			Header.setText(R.string.CRITICAL_UPDATE_CHI);
			Content.setText(R.string.CRITICAL_UPDATE_MSG_CHI);
			Yesbutton.setText(mContext.getResources().getString(R.string.UPDATE_NOW_BTN_CHI));
			NObutton.setText(mContext.getResources().getString(R.string.QUIT_BTN_CHI));
		}
		else
		{
			Header.setText(R.string.CRITICAL_UPDATE_SIM);
			Content.setText(R.string.CRITICAL_UPDATE_MSG_SIM);
			Yesbutton.setText(mContext.getResources().getString(R.string.UPDATE_NOW_BTN_SIM));
			NObutton.setText(mContext.getResources().getString(R.string.QUIT_BTN_SIM));
		}
		Yesbutton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent;
				// The static flag on SplashScreenActivity picks the target: the store listing by
				// package name when true, otherwise a direct APK download opened through
				// ACTION_VIEW.
				if(SplashScreenActivity.googlePlayServices)
				{
					intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=com.obmemex.pccwHotspotFinder_TravelHongKong"));
					sView.startActivity(intent);
				}
				else
				{
					intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://downloads.example/PCCW/apps/travelHKWi-Fi/chinaHandset/travelHKWi-Fi.apk"));
					sView.startActivity(intent);
				}
			}
		});
		NObutton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// finish closes the splash screen, then System.exit(0) ends the whole process, so
				// no activity survives the refusal.
				sView.finish();
				System.exit(0);
			}
		});
		dialogMask.setVisibility(View.VISIBLE);
		dsd.show();
	}
	
	
	/**
	 * Optional-update prompt. It matches showCriticalUpdateAlertDialog except for the UPDATE texts
	 * and a later button that hides the mask and dismisses instead of quitting.
	 */
	public static void showUpdateAlertDialog(Context mContext,final SplashScreenActivity sView, int locale) 
	{
		final Dialog dsd = new Dialog(mContext,R.style.ThemeDialogCustom);
		dsd.setCancelable(false);
		final Window window = dsd.getWindow();
		dsd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    dsd.setContentView(R.layout.dialogbox4);
		TextView Header = (TextView)dsd.findViewById(R.id.DialogHeader1);
		TextView Content = (TextView)dsd.findViewById(R.id.DialogHeader2);
		Header.setTextColor(Color.parseColor("#FFFFFF"));
		Content.setTextColor(Color.parseColor("#FFFFFF"));
		final RelativeLayout dialogMask = (RelativeLayout)sView.findViewById(R.id.dialogMask);
		Button Yesbutton=(Button)dsd.findViewById(R.id.Yesbutton);
		Button NObutton=(Button)dsd.findViewById(R.id.NoButton);
		if(locale==0)
		{
			Header.setText(R.string.UPDATE_ENG);
			Content.setText(R.string.UPDATE_MSG_ENG);
			Yesbutton.setText(mContext.getResources().getString(R.string.UPDATE_NOW_BTN_ENG));
			NObutton.setText(mContext.getResources().getString(R.string.UPDATE_LATER_BTN_ENG));
		}
		else if (locale==1)
		{
			Header.setText(R.string.UPDATE_CHI);
			Content.setText(R.string.UPDATE_MSG_CHI);
			Yesbutton.setText(mContext.getResources().getString(R.string.UPDATE_NOW_BTN_CHI));
			NObutton.setText(mContext.getResources().getString(R.string.UPDATE_LATER_BTN_CHI));
		}
		else
		{
			Header.setText(R.string.UPDATE_SIM);
			Content.setText(R.string.UPDATE_MSG_SIM);
			Yesbutton.setText(mContext.getResources().getString(R.string.UPDATE_NOW_BTN_SIM));
			NObutton.setText(mContext.getResources().getString(R.string.UPDATE_LATER_BTN_SIM));
		}
		Yesbutton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent;
				if(SplashScreenActivity.googlePlayServices)
				{
					intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=com.obmemex.pccwHotspotFinder_TravelHongKong"));
					sView.startActivity(intent);
				}
				else
				{
					intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://downloads.example/PCCW/apps/travelHKWi-Fi/chinaHandset/travelHKWi-Fi.apk"));
					sView.startActivity(intent);
				}
			}
		});
		NObutton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				dialogMask.setVisibility(View.GONE);
				dsd.dismiss(); // dismiss the dialog
			}
		});
		dialogMask.setVisibility(View.VISIBLE);
		dsd.show();
	}
}
