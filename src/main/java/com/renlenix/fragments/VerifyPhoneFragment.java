package com.renlenix.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlenix.base.ActivityBase;
import com.renlenix.base.BaseFragment;

import java.util.ArrayList;

/**
 * Phone step of the verification: the number is entered as "+<country code><number>" and linked
 * through the API, whose answer stores a new activation code for the SMS step.
 */
public class VerifyPhoneFragment extends BaseFragment
{
	public interface Callbacks
	{
		void onPhoneNumberSubmitted(String apiKey, String phoneNumber);
		void onCancel();
		void onError(String message);
	}

	private Callbacks callbacks;
	private EditText phoneView;

	public void setCallbacks(Callbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		phoneView = new EditText(getActivity());
		phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneView.setHint("+");
		layout.addView(phoneView);
		Button submit = new Button(getActivity());
		submit.setText(android.R.string.ok);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit(phoneView.getText().toString());
			}
		});
		layout.addView(submit);
		Button cancel = new Button(getActivity());
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callbacks != null)
					callbacks.onCancel();
			}
		});
		layout.addView(cancel);
		return layout;
	}

	/**
	 * "+<country code> <number>", or without the space when the enabled codes tell where the
	 * country code ends. The country code must be one of the enabled ones when a list was given.
	 */
	void submit(String text)
	{
		ArrayList<Integer> enabled = getArguments() != null ? getArguments().getIntegerArrayList("enabled_country_codes") : null;
		String trimmed = text.trim();
		String number = trimmed.replaceAll("[\\s-]", "");
		int countryCode = -1;
		String local = null;
		if (number.matches("\\+\\d{6,15}"))
		{
			String[] parts = trimmed.substring(1).split("\\s+", 2);
			if (parts.length == 2 && parts[0].matches("\\d{1,3}"))
			{
				countryCode = Integer.parseInt(parts[0]);
				local = parts[1].replaceAll("[\\s-]", "");
				if (enabled != null && !enabled.contains(countryCode))
					countryCode = -1;
			}
			else if (enabled != null)
			{
				for (int len = 1; len <= 3 && countryCode < 0; len++)
				{
					if (enabled.contains(Integer.parseInt(number.substring(1, 1 + len))))
					{
						countryCode = Integer.parseInt(number.substring(1, 1 + len));
						local = number.substring(1 + len);
					}
				}
			}
		}
		if (countryCode < 0)
		{
			if (callbacks != null)
				callbacks.onError("Invalid phone number: " + text);
			return;
		}
		ActivityBase.getInstance().getApi().LinkPhone(countryCode, local);
		if (callbacks != null)
			callbacks.onPhoneNumberSubmitted(getArguments() != null ? getArguments().getString("api_key") : null, number);
	}
}
