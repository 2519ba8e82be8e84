package com.renlenix.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

/**
 * Unlocks the lock screen with the platform biometric prompt (or the device credential). A
 * successful authentication closes the lock screen; anything else leaves it in place.
 */
public class BiometricHelper
{
	private static final int AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK
			| BiometricManager.Authenticators.DEVICE_CREDENTIAL;

	private final Context context;
	private BiometricManager biometricManager;
	private BiometricPrompt prompt;
	private CancellationSignal cancellationSignal;

	public BiometricHelper(Context context)
	{
		this.context = context;
	}

	public void initialize()
	{
		biometricManager = context.getSystemService(BiometricManager.class);
	}

	public void configure()
	{
		prompt = new BiometricPrompt.Builder(context)
				.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setAllowedAuthenticators(AUTHENTICATORS)
				.build();
	}

	public boolean canAuthenticate()
	{
		return biometricManager != null && biometricManager.canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS;
	}

	public void start()
	{
		requestUnlock();
	}

	/**
	 * Shows the prompt; one already showing is cancelled first.
	 */
	public void requestUnlock()
	{
		if (prompt == null || !canAuthenticate())
		{
			Logger2.warning("BiometricHelper: no biometric or device credential available");
			return;
		}
		if (cancellationSignal != null)
			cancellationSignal.cancel();
		cancellationSignal = new CancellationSignal();
		try
		{
			prompt.authenticate(cancellationSignal, context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback()
			{
				@Override
				public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
				{
					onAuthenticated();
				}

				@Override
				public void onAuthenticationError(int errorCode, CharSequence errString)
				{
					Logger2.warning("BiometricHelper: " + errorCode + " " + errString);
				}
			});
		}
		catch (RuntimeException e)
		{
			Logger2.warning("BiometricHelper: " + e);
		}
	}

	/**
	 * Unlocked: the lock screen goes away.
	 */
	public void onAuthenticated()
	{
		cancellationSignal = null;
		if (context instanceof Activity)
			((Activity) context).finish();
	}
}
