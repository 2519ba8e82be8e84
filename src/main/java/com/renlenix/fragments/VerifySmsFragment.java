package com.renlenix.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlenix.base.AppGraph;
import com.renlenix.base.BaseFragment;

/**
 * SMS step of the verification: the code received must equal the activation code that the
 * server's answer to the phone link stored in the database.
 */
public class VerifySmsFragment extends BaseFragment
{
	public interface Callbacks
	{
		void onVerified();
		void onError(String message);
	}

	private Callbacks callbacks;
	private EditText codeView;

	public void setCallbacks(Callbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		codeView = new EditText(getActivity());
		codeView.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (getArguments() != null)
			codeView.setHint(getArguments().getString("phone_number"));
		layout.addView(codeView);
		Button verify = new Button(getActivity());
		verify.setText(android.R.string.ok);
		verify.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				verify(codeView.getText().toString().trim());
			}
		});
		layout.addView(verify);
		return layout;
	}

	void verify(String code)
	{
		String expected = AppGraph.getInstance().getDatabase().GetCredentials().activationCode;
		if (callbacks == null)
			return;
		if (expected != null && expected.length() > 0 && expected.equals(code))
			callbacks.onVerified();
		else
			callbacks.onError("Wrong code: " + code);
	}
}
