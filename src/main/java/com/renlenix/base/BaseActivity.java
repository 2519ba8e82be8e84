package com.renlenix.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import lib.core.AppCore;

/**
 * Base of the newer screens: themed, content built in onCreateContent, told of session and
 * connection changes through the API client while resumed.
 */
public abstract class BaseActivity extends AppCompatActivity
{
	/**
	 * Whether the screen needs a signed-in session; screens that work without one clear it.
	 */
	protected boolean requiresSession = true;

	protected abstract void onCreateContent(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(ThemeUtils.getThemeResId());
		super.onCreate(savedInstanceState);
		onCreateContent(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppGraph.getInstance().getActivityTracker().setCurrentActivity(this);
		AppGraph.getInstance().getActivityTracker().onActivityResumed();
		AppGraph.getInstance().getApiClient().addActivity(this);
	}

	@Override
	protected void onPause()
	{
		AppGraph.getInstance().getApiClient().removeActivity(this);
		AppGraph.getInstance().getActivityTracker().setActivityVisible(false);
		super.onPause();
	}

	public AppCore getAppCore()
	{
		return AppGraph.getInstance().getAppCore();
	}

	public void onSessionStateChanged(lib.core.session.Session.State sessionState, int reason, List<String> reasonValues)
	{
	}

	public void onConnectionState(client.core.session.Session.ConnectionState state, int reason, List<String> hosts)
	{
	}

	public void showMessage(String message, boolean longDuration)
	{
		Toast.makeText(this, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
