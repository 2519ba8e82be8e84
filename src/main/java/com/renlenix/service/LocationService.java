package com.renlenix.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.AppResources;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.utils.LocationUtils;
import com.renlenix.utils.Logger2;

import f.m.f.b.f.u;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LocationService extends Service
{
	public static final String CHANNEL_ID_KEY = "CHANNEL_ID_STRING";
	public static final String ACTION_START_FOREGROUND = "START_FOREGROUND_SERVICE";
	public static final String ACTION_STOP_FOREGROUND = "STOP_FOREGROUND_SERVICE";
	
	/**
	 * Only the foreground request uses this minimum distance. The background request sets none.
	 */
	private static final float DISPLACEMENT_METERS = 50.0f;
	/**
	 * 60 * 1000 = 60,000 ms, one minute.
	 */
	private static final long UPDATE_INTERVAL_MS = 60 * 1000L;
	/**
	 * 5 * 60 * 1000 = 300,000 ms, five minutes.
	 */
	private static final long BACKGROUND_UPDATE_INTERVAL_MS = 5 * 60 * 1000L;
	/**
	 * Built once when the class loads.
	 */
	private static final String COMMAND_API_URL = u.A() + "/public-api/commands/command-api.php";
	
	public static final String FOREGROUND_CHANNEL_ID = "ForegroundServiceChannel";
	private String channelName;
	private LocationRequest locationRequest;
	private LocationRequest backgroundLocationRequest;
	private com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
	private com.google.android.gms.location.FusedLocationProviderClient backgroundLocationClient;
	private Location lastLocation;
	/**
	 * Both start at 0.0, so the first fix passes the first half of the check at the callback
	 * unless its latitude or longitude is exactly 0.0.
	 */
	private double lastLatitude;
	private double lastLongitude;
	private final OkHttpClient httpClient = new OkHttpClient();
	private NotificationManager notificationManager = null;
	private com.google.android.gms.location.LocationCallback locationCallback = null;
	private com.google.android.gms.location.LocationCallback backgroundLocationCallback = null;
	private PendingIntent pendingIntent = null;
	private Handler handler = null;

	private void createNotificationChannel3()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			String channelName = RenlenixApplication.getInstance().getString(AppResources.StringRes.app_name);
			CharSequence name = RenlenixApplication.getInstance().getString(AppResources.StringRes.cap_other_notifications);
			int importance = NotificationManager.IMPORTANCE_LOW;
			// The id must equal the one buildNotification passes to the builder. IMPORTANCE_LOW
			// gives no sound.
			NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID, name, importance);
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

    private Notification buildNotification(String channelName)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        intent.putExtra("android.provider.extra.CHANNEL_ID", "serviceNotificationChannelId");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Kept in a field because the stop branch of onStartCommand passes the same PendingIntent
        // to removeLocationUpdates.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        return new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID)
			.setContentTitle(channelName)
			.setContentText(getString(AppResources.StringRes.sending_location))
			.setSmallIcon(AppResources.DrawableRes.logo_notif_large)
			.setContentIntent(pendingIntent)
			.setPriority(NotificationCompat.PRIORITY_MIN)
            .build();
    }

	@RequiresPermission(allOf={Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
	private void requestLocationUpdates() 
	{
		locationCallback = new com.google.android.gms.location.LocationCallback() 
		{
			@Override
			public void onLocationResult(LocationResult locationResult)
			{
				Location location = locationResult.getLastLocation();
				// && binds tighter than ||. A fix is reported when both latitude and longitude
				// changed, or when isBetterLocation prefers it. Moving due north alone counts only
				// if isBetterLocation says so.
				if (lastLatitude != location.getLatitude() && lastLongitude != location.getLongitude() || LocationUtils.isBetterLocation(location, lastLocation))
				{
					updateLastLocation(location);
					logLocation(location);
					try
					{
						reportLocation( COMMAND_API_URL, location.getLatitude(), location.getLongitude());
					}

					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		// Every background fix is reported with no comparison against the last one.
		backgroundLocationCallback = new com.google.android.gms.location.LocationCallback()
		{
			@Override
			public void onLocationResult(LocationResult locationResult)
			{
				Location location = locationResult.getLastLocation();
				updateLastLocation(location);
				logLocation(location);
				try
				{
					reportLocation(COMMAND_API_URL, location.getLatitude(), location.getLongitude());
				}

				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};

		startLocationUpdates();

		startBackgroundLocationUpdates();
	}

	private void initLocation()
	{
		fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(RenlenixApplication.getInstance());

		backgroundLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(RenlenixApplication.getInstance());

		createNotificationChannel3();

		requestLocationUpdates();

	}
	
	private void updateLastLocation(Location location)
	{
		lastLocation = location;
		lastLatitude = location.getLatitude();
		lastLongitude = location.getLongitude();
	}

	@RequiresPermission(allOf={Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
	private void startLocationUpdates() 
	{
		locationRequest = LocationRequest.create();
		locationRequest.setInterval(UPDATE_INTERVAL_MS);
		locationRequest.setFastestInterval(UPDATE_INTERVAL_MS);
		locationRequest.setMaxWaitTime(UPDATE_INTERVAL_MS);
		locationRequest.setSmallestDisplacement(DISPLACEMENT_METERS);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			// From M on, updates are requested only if fine location is granted. Otherwise nothing
			// is registered and no error is raised. Below M, install-time grants apply.
			if (ContextCompat.checkSelfPermission(RenlenixApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				// initLocation runs from the Handler made in onCreate, so this is the main looper
				// and callbacks arrive there.
				fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
			}

		}

		else 
		{
			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
		}

	}

	@RequiresPermission(allOf={Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
	private void startBackgroundLocationUpdates()
	{
		backgroundLocationRequest = LocationRequest.create();
		backgroundLocationRequest.setInterval(BACKGROUND_UPDATE_INTERVAL_MS);
		backgroundLocationRequest.setFastestInterval(BACKGROUND_UPDATE_INTERVAL_MS);
		backgroundLocationRequest.setMaxWaitTime(BACKGROUND_UPDATE_INTERVAL_MS);
		backgroundLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			if (ContextCompat.checkSelfPermission(RenlenixApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) 
			{
				backgroundLocationClient.requestLocationUpdates(backgroundLocationRequest, backgroundLocationCallback, Looper.myLooper());
			}

		}

		else
		{
			backgroundLocationClient.requestLocationUpdates(backgroundLocationRequest, backgroundLocationCallback, Looper.myLooper());
		}

	}

	private void logLocation(Location location)
	{
		// "hh" is a 12-hour clock with no AM/PM, so 01:00 and 13:00 log alike.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
		String currentDateTimeString = sdf.format(new Date(System.currentTimeMillis()));
		Logger2.debug("LocationManager: onLocationResult latitude: " + location.getLatitude() + " longitude: " + location.getLongitude()+" Time: "+currentDateTimeString);
	}

    public void reportLocation(String url, double latitude, double longitude) throws IOException
	{
		// COMMAND_API_URL must parse as an http(s) URL. HttpUrl.parse returns null otherwise.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
		urlBuilder.addQueryParameter("command", "reportUserLocation");
		// channelName comes only from the start intent's extras. It is sent with every report.
		urlBuilder.addQueryParameter("channel", channelName);
		urlBuilder.addQueryParameter("latitude", String.valueOf(latitude));
		urlBuilder.addQueryParameter("longitude", String.valueOf(longitude));
		String requestUrl = urlBuilder.build().toString();
		Request request = new Request.Builder().url(requestUrl).build();
		// enqueue is asynchronous. Network failures arrive in onFailure, not as the IOException
		// the callers catch.
		httpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				if (!response.isSuccessful())
				{
					// Thrown on OkHttp's callback thread. It never reaches reportLocation's
					// caller.
					throw new IOException("Unexpected code " + response);
				}
			}
		});
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
   }

	@RequiresPermission(allOf={Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION})
	@Override
	public void onCreate()
	{
		super.onCreate();
		handler = new Handler();
		// Runs later on this thread's looper rather than inside onCreate.
		handler.post(() -> {initLocation();});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Any action other than ACTION_START_FOREGROUND takes the stop branch.
		if (intent != null && intent.getAction().equals(ACTION_START_FOREGROUND))
		{
			Bundle extras = intent.getExtras();
			// The start intent must carry CHANNEL_ID_KEY in its extras.
			channelName = extras.getString(CHANNEL_ID_KEY);
			String title = getString(AppResources.StringRes.app_name);
			Notification notification = buildNotification(title);
			startForeground(1, notification);
		}

		else
		{
			stopForeground(true);
			stopSelf();
			// Null when a stop arrives before the posted initLocation has run.
			if (fusedLocationClient != null) 
			{
				fusedLocationClient.removeLocationUpdates(locationCallback);
				fusedLocationClient.removeLocationUpdates(backgroundLocationCallback);
				fusedLocationClient.removeLocationUpdates(pendingIntent);
			}

		}

		return START_STICKY;
	}
}
