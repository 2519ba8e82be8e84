package com.renlenix.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Base of the newer screens' fragments; appGraph is set once the fragment is attached.
 */
public class BaseFragment extends Fragment
{
	public static AppGraph application = AppGraph.getInstance();

	protected AppGraph appGraph;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		appGraph = AppGraph.getInstance();
	}

	public void onSessionStateChanged(lib.core.session.Session.State sessionState, int reason, List<String> reasonValues)
	{
	}
}
