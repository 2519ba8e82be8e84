package com.renlenix.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.slidingmenu.lib.SlidingMenu;

public class UIUtils
{
	public static final DateFormat MESSAGE_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static final DateFormat MESSAGE_DATE_NO_HOUR_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	public static final DateFormat MESSAGE_TIME_FORMAT = new SimpleDateFormat("HH:mm");

	// Unscaled text size of each TextView, so that scaling again (recycled rows) does not compound.
	private static final Map<TextView, Float> s_baseTextSizes = new WeakHashMap<TextView, Float>();

	/** A span that calls its listener when clicked. */
	public static class ClickSpan extends ClickableSpan
	{
		public interface OnClickListener
		{
			void onClick();
		}

		private final OnClickListener m_listener;

		public ClickSpan(OnClickListener listener)
		{
			m_listener = listener;
		}

		@Override
		public void onClick(View widget)
		{
			if (m_listener != null)
				m_listener.onClick();
		}
	}

	/** Makes the first occurrence of clickableText in the view's text a link to the listener. */
	public static void clickify(TextView view, String clickableText, ClickSpan.OnClickListener listener)
	{
		CharSequence text = view.getText();
		int start = text.toString().indexOf(clickableText);
		if (start < 0)
			return;
		SpannableString s = new SpannableString(text);
		s.setSpan(new ClickSpan(listener), start, start + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(s);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static int convertDpToPixel(int dp, Context context)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static void createChooserToShareText(Context context, String text)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	private static DisplayMetrics getDisplayMetrics()
	{
		return RenlenixApplication.getAppContext().getResources().getDisplayMetrics();
	}

	public static int getScreenHeight()
	{
		return getDisplayMetrics().heightPixels;
	}

	public static int getScreenMinDimension()
	{
		DisplayMetrics dm = getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	/** 0.85 for the "small" text size setting, 1.2 for "large", else 1. */
	public static float getTextSizeSettingsFactor()
	{
		String size = null;
		ProcessSettings settings = ActivityBase.getInstance().getSettings();
		if (settings != null)
			size = settings.getTextSize();
		if (ProcessSettings.TEXT_SIZE_SMALL_VALUE.equals(size))
			return 0.85f;
		if (ProcessSettings.TEXT_SIZE_LARGE_VALUE.equals(size))
			return 1.2f;
		return 1f;
	}

	/** Applies the Roboto typefaces to every TextView under the view. */
	public static void modifyFont(View view)
	{
		FontUtils.setRobotoFont(view);
	}

	/** Scales every TextView under the view by the text size settings factor. */
	public static void modifyTextSizeBySettingsFactor(View view)
	{
		if (view == null)
			return;
		float factor = getTextSizeSettingsFactor();
		scaleTextSize(view, factor);
	}

	private static void scaleTextSize(View view, float factor)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				scaleTextSize(group.getChildAt(i), factor);
		}
		else if (view instanceof TextView)
		{
			TextView textView = (TextView) view;
			Float base = s_baseTextSizes.get(textView);
			if (base == null)
			{
				base = textView.getTextSize();
				s_baseTextSizes.put(textView, base);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, base * factor);
		}
	}

	/** The menus hide behind the content leaving a fifth of the screen width visible. */
	public static void setupLateralViewsAppearance(SlidingMenu sm)
	{
		sm.setBehindOffset(getDisplayMetrics().widthPixels / 5);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/** Seconds as "m:ss", or "h:mm:ss" from one hour on. */
	public static String timeToHourMinSecChrono(int seconds)
	{
		return timeToHourMinSecChrono((long) seconds, false);
	}

	/** Seconds as "m:ss", or "h:mm:ss" from one hour on or when showHours; empty for a negative (unknown) time. */
	public static String timeToHourMinSecChrono(long seconds, boolean showHours)
	{
		if (seconds < 0)
			return "";
		long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
		if (h > 0 || showHours)
			return String.format("%d:%02d:%02d", h, m, s);
		return String.format("%d:%02d", m, s);
	}

	/** The resource id a theme attribute points at (0 when unset). */
	public static int resolveAttribute(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		if (!context.getTheme().resolveAttribute(attr, value, true))
			return 0;
		return value.resourceId;
	}

	/** The bitmap resource as a drawable repeated along the width. */
	public static Drawable decodeAndRepeatHorizontally(Context context, int drawableRes)
	{
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), drawableRes));
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		return drawable;
	}
}
