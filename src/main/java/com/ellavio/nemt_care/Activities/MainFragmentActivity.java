/*
 * Hosts the driver's main screen: a ViewPager of six fragments, switched by a row of image
 * buttons, plus a logout button. onCreate lays out the views, wires the buttons, builds the pages,
 * acquires a partial wake lock, schedules a periodic job and starts TestServices with the action
 * "Start". doGetLogOut sends a GET request to the user's domain. When the JSON reply has status
 * "true", it clears the logged-in flag, releases the wake lock, stops the background work and
 * returns to LoginActivity. Static and public helpers can also set a repeating alarm or relaunch
 * the whole app through AlarmManager.
 */
package com.ellavio.nemt_care.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ellavio.nemt_care.Adapters.InitPagerAdapter;
import com.ellavio.nemt_care.Fragments.HomeScreenFragment;
import com.ellavio.nemt_care.Fragments.LocationMapFragment;
import com.ellavio.nemt_care.Fragments.NextScheduleScreenFragment;
import com.ellavio.nemt_care.Fragments.PaySummaryScreenFragment;
import com.ellavio.nemt_care.Fragments.RecieptScreenFragment;
import com.ellavio.nemt_care.Fragments.ScheduleScreenFragment;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.Receiver.AlarmReceiver;
import com.ellavio.nemt_care.Services.SchedulerJjob;
import com.ellavio.nemt_care.Services.TestServices;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;

import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity
 {
	
	/**
	 * Specific pages are kept in fields so other methods can reach them: the receipt page for
	 * activity results and the map page for addresses.
	 */
	private HomeScreenFragment homeScreenFragment;
	private ScheduleScreenFragment scheduleScreenFragment;
	private NextScheduleScreenFragment nextScheduleScreenFragment;
	private PaySummaryScreenFragment paySummaryScreenFragment;
	private LocationMapFragment locationMapFragment;
	private RecieptScreenFragment recieptScreenFragment;
	/**
	 * The insertion order in initFragments sets the page indices used by the buttons: home 0,
	 * schedule 1, next schedule 2, map 3, pay summary 4, receipt 5.
	 */
	private List fragmentsList;
	private ViewPager pager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Static, so it is shared by every instance; onCreate creates it, and the logout onStart may
	 * replace it with a dialog that is already showing.
	 */
	private static ProgressDialog progress;
	/**
	 * One client is shared by every logout request from any instance.
	 */
	private static AsyncHttpClient asHclient = new AsyncHttpClient();
	private ImageButton homeScreenIB, schedualScreenIB, nextSchedualScreenIB,
			mapScreenIB, payDetaliesScreenIB, recipetScreenIB, logoutIB;
	PendingIntent pendingIntent;
	AlarmManager alarmManager;
	PowerManager.WakeLock wakeLock;
	Context context;
	/**
	 * The scheduler keys the job by this id, so scheduling again with the same id replaces the
	 * pending job instead of adding a second one.
	 */
	private int mJobId = 1;
	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_fragment);
		context = MainFragmentActivity.this;
		// Buttons are wired before the pager exists; the listeners read pager only when clicked,
		// and by then initFragments has assigned it.
		initButtonActions();
		initFragments();
		progress = new ProgressDialog(MainFragmentActivity.this);
		UserDataSingleton.getInstance(this).updateObjectOnLogin();
		PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		// Acquired with no timeout, so it stays held until logout or onDestroy releases it.
		wakeLock.acquire();
		final Intent intent = new Intent(this, TestServices.class);
		intent.setAction("Start");
		// Both branches schedule the job. On O and later the service must be started as a
		// foreground service, which requires it to call startForeground shortly after it starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			SetJobSchduler();
			ContextCompat.startForegroundService(this, intent);
		} 
		else 
		{
			SetJobSchduler();
			startService(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is forwarded to the receipt page; other codes get only the default
		// handling.
		if (requestCode == 0) {
			recieptScreenFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A logout may have released it already.
		if(wakeLock!=null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}

	private void initFragments() 
	{
		homeScreenFragment = (HomeScreenFragment) Fragment.instantiate(
				MainFragmentActivity.this, HomeScreenFragment.class.getName());
		scheduleScreenFragment = (ScheduleScreenFragment) Fragment
				.instantiate(MainFragmentActivity.this,
						ScheduleScreenFragment.class.getName());
		nextScheduleScreenFragment = (NextScheduleScreenFragment) Fragment
				.instantiate(MainFragmentActivity.this,
						NextScheduleScreenFragment.class.getName());
		paySummaryScreenFragment = (PaySummaryScreenFragment) Fragment
				.instantiate(MainFragmentActivity.this,
						PaySummaryScreenFragment.class.getName());
		locationMapFragment = (LocationMapFragment) Fragment.instantiate(
				MainFragmentActivity.this, LocationMapFragment.class.getName());
		recieptScreenFragment = (RecieptScreenFragment) Fragment.instantiate(
				MainFragmentActivity.this, RecieptScreenFragment.class.getName());
		fragmentsList = new Vector<Fragment>();
		fragmentsList.add(homeScreenFragment);
		fragmentsList.add(scheduleScreenFragment);
		fragmentsList.add(nextScheduleScreenFragment);
		fragmentsList.add(locationMapFragment);
		fragmentsList.add(paySummaryScreenFragment);
		fragmentsList.add(recieptScreenFragment);
		mPagerAdapter = new InitPagerAdapter(
				super.getSupportFragmentManager(), fragmentsList);
		pager = (ViewPager) super.findViewById(R.id.viewpager);
		pager.setAdapter(mPagerAdapter);
		// A limit of 8 is above the six pages, so every page stays alive once created and keeps
		// its state when swiped away.
		pager.setOffscreenPageLimit(8);
	}

	private void initButtonActions() 
	{
		homeScreenIB = (ImageButton) findViewById(R.id.homeScreenIB);
		schedualScreenIB = (ImageButton) findViewById(R.id.schedualScreenIB);
		nextSchedualScreenIB = (ImageButton) findViewById(R.id.nextSchedualScreenIB);
		mapScreenIB = (ImageButton) findViewById(R.id.mapScreenIB);
		payDetaliesScreenIB = (ImageButton) findViewById(R.id.payDetaliesScreenIB);
		recipetScreenIB = (ImageButton) findViewById(R.id.recipetScreenIB);
		logoutIB = (ImageButton) findViewById(R.id.logoutIB);
		// Each listener's index must match the position of its fragment in fragmentsList;
		// reordering that list changes which button opens which page.
		homeScreenIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0, true);
			}
		});
		schedualScreenIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1, true);
			}
		});
		nextSchedualScreenIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(2, true);
			}
		});
		mapScreenIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(3, true);
			}
		});
		payDetaliesScreenIB.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				pager.setCurrentItem(4, true);
			}
		});
		recipetScreenIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(5, true);
			}
		});

		logoutIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetLogOut();
			}
		});

	}

	/**
	 * The public address fields are set before switching, so they are already in place when page 3
	 * becomes current.
	 */
	public void showLocationOnMapFragment(String address, String dropAddress) {
		locationMapFragment.ClientAddress = address;
		locationMapFragment.ClientAddressDrop = dropAddress;
		pager.setCurrentItem(3, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the task to the background instead of finishing, so the activity, its wake
		// lock and the service keep running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void doGetLogOut() 
	{
		UserDataSingleton user = UserDataSingleton.getInstance(MainFragmentActivity.this);
		// With encoding off, the URL is sent as built; action and driverID travel both in the
		// query string and in params.
		asHclient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("action", "logout");
		params.put("driverID", user.drv_code);
		asHclient.get("https://" + user.domain
				+ "/android/driver_login.php?action=logout&driverID="
				+ user.drv_code, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// A new dialog is shown only if the current one is not showing; progress is
				// non-null after onCreate.
				if (progress != null && !progress.isShowing()) {
					progress = ProgressDialog.show(MainFragmentActivity.this,
							"Logout", "Please wait...", true, false);
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				try {
					String response = new String(responseBody, "UTF-8");
					Log.d("Webservices", response);
					JSONObject jResults = new JSONObject(response);

					// Success requires "status" to equal "true", ignoring case. A missing key or
					// non-JSON body throws, and the catch below shows the same Retry toast.
					if (jResults.getString("status").equalsIgnoreCase("true")) 
					{
						SharedPreferences driverPreference = getSharedPreferences(
								"com.ellavio.nemt_disptach_hospic.user",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = driverPreference
								.edit();
						// commit writes the flag synchronously, so it is stored before finish()
						// runs.
						editor.putBoolean("QST_DRIVER_LOGGEDIN_STATUS", false);
						editor.commit();
						UserDataSingleton.getInstance(MainFragmentActivity.this).isLoggedIn = false;
						if(wakeLock!=null)
						{
							wakeLock.release();
						}

					
						// On Lollipop and later, every scheduled job is cancelled, and the service
						// is sent a "Stop" intent through startService for onStartCommand to
						// handle. Below Lollipop it is stopped directly with stopService.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							JobScheduler js = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
							js.cancelAll();
							Intent stopIntent = new Intent(MainFragmentActivity.this, TestServices.class);
							stopIntent.setAction("Stop");
							startService(stopIntent);
						}
						else
						{
							Intent cancelIntent = new Intent(MainFragmentActivity.this, TestServices.class);
							cancelIntent.setAction("Stop");
							stopService(cancelIntent);
						}
						
						Intent intent = new Intent(MainFragmentActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(MainFragmentActivity.this,
								"Retry...", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MainFragmentActivity.this,
							"Retry...", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish() {
				// Dismisses whichever dialog progress refers to at that moment, including one
				// shown by onStart.
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a network or HTTP error only a toast appears; the preference, wake lock and
				// service are left as they were.
				Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
				error.printStackTrace(System.out);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}
		});
	}

	
/**
 * FLAG_NO_CREATE returns null when no matching broadcast exists for AlarmReceiver with request
 * code 0. The alarm is therefore set only once: it fires immediately and then repeats every 3000
 * ms of elapsed time, waking the device.
 */
public void start()
{
	context= this;
	 Intent intent = new Intent(context, AlarmReceiver.class);
	boolean alarmUp = (PendingIntent.getBroadcast(context, 0, 
	                intent, PendingIntent.FLAG_NO_CREATE) != null);
	    if (!alarmUp)
	    {
	         pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	         alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	         alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),3000, pendingIntent);
	    }
}

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public void SetJobSchduler()
{
	JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
	ComponentName mServiceComponent = new ComponentName(this, SchedulerJjob.class);
	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	{
		// 15*60*1000 = 900000 ms, fifteen minutes, which is the minimum period the platform allows
		// for periodic jobs from Nougat onward.
		mJobScheduler.schedule(new JobInfo.Builder(mJobId, mServiceComponent).setPeriodic(15*60*1000).build());
	}
}

/**
 * Schedules a relaunch of the app's launcher activity and exits the process.
 */
public static void doRestart(Context c)
{
	// With a null context, a missing package manager or no launch intent, nothing happens. Any
	// exception is swallowed, so the process is not exited in that case.
	if (c != null) 
	{
		try 
		{
			PackageManager pm = c.getPackageManager();
			if (pm != null) 
			{
				Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
				if (mStartActivity != null) 
				{
					mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					int mPendingIntentId = 223344;
					// FLAG_CANCEL_CURRENT drops any earlier pending intent with this id before
					// creating the new one, so only the latest relaunch request stays pending.
					PendingIntent mPendingIntent = PendingIntent
							.getActivity(c, mPendingIntentId, mStartActivity,
									PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
					// RTC does not wake a sleeping device; the launch fires about 100 ms after
					// now, once this process is gone.
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
					// Ends the process right away; the relaunch relies entirely on the alarm set
					// just above.
					System.exit(0);
				}
			}
		} catch (Exception ex) 
		{
		}
	}
}

}
