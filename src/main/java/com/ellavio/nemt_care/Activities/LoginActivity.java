/*
 * Runs driver sign-in in two server round trips. The first press of the login button fetches a
 * vehicle list from the domain the user typed. Once a vehicle is picked, a second press posts the
 * credentials, that vehicle and device identifiers to the same endpoint. State carries between the
 * presses in fields: vehicalListUpdated, selectVehical, the credential strings and phoneIMINum. A
 * successful login saves the response and driver details to shared preferences, sends the push
 * token to the server and opens MainFragmentActivity. onResume skips the screen when GPS is on and
 * the user singleton already reports a login, and it refills the fields from the remember-me
 * preferences.
 */
package com.ellavio.nemt_care.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.ellavio.nemt_care.DataModels.VehicleObjectDataModel;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;
import com.ellavio.nemt_care.fcm.UserSessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request goes through the one asHclient instance. Each response handler's onStart replaces
 * progress with the dialog it shows, so onFailure and onFinish act on whichever dialog is current.
 */
public class LoginActivity extends Activity {

    //Data
    private ProgressDialog progress;
    /**
     * Set true only by updateVehicleList after the whole list parses, and set back to false when
     * doGetUserLogint cannot read the selected vehicle; together with selectVehical it decides
     * which request the login button sends.
     */
    private Boolean vehicalListUpdated = false;
    /**
     * Kept in the same order as vehicleStringList, so the index picked in the dialog selects the
     * matching model here.
     */
    private List<VehicleObjectDataModel> vehicleObjectDataModelList = new ArrayList<>();
    /**
     * Labels for the vehicle picker; null until a vehicle list has loaded at least once.
     */
    private CharSequence vehicleStringList[];
    /**
     * -1 means no vehicle is chosen; otherwise it is the index the picker dialog reported.
     */
    private int selectVehical = -1;
    /**
     * userDomainStr holds the URL-encoded domain once updateStrings has run. phoneIMINum stays
     * empty when the phone-state permission is missing on API 23 and above.
     */
    private String userNameStr = "", userPasswordStr = "", userDomainStr = "", phoneIMINum = "";
    /**
     * Each request method calls setURLEncodingEnabled(false) on this shared client before sending.
     */
    private AsyncHttpClient asHclient = new AsyncHttpClient();
    /**
     * Receives the odometer image value, username and password once a login succeeds.
     */
    UserSessionManager um;
    /**
     * Filled asynchronously by the instance-id task, so it can still be null when a login response
     * arrives.
     */
    String FCMToken;
    /**
     * Queried for the GPS provider in onResume and before each login attempt.
     */
    LocationManager manager;
    /**
     * Held in a field so the dialog's own button handlers can dismiss it.
     */
    AlertDialog alert;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST = 100;
    //Views
    private EditText userNameET, userPasswordET, userDomainET;
    private CheckBox rememberMeCheckButton;
    /**
     * userVehicalET is a Button that opens the vehicle picker; updateVehicleList makes it visible
     * once a list has loaded.
     */
    private Button btn_number, loginButton, hybridWebLinkButton, userVehicalET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Firebase must be initialized before FirebaseInstanceId.getInstance is called below.
        FirebaseApp.initializeApp(this);
        // Android only accepts window features requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_screen);
        // The token arrives later on the listener. A failure only shows the exception text, and
        // FCMToken stays null.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            FCMToken = task.getResult().getToken();
                        } else {
                            Toast.makeText(LoginActivity.this, "" + task.getException(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        um = new UserSessionManager();
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // initView must run first, because initActions attaches listeners to views that initView
        // looks up.
        initView();
        initActions();
        // Runtime permission requests exist only from API 23, which getPermissions requires.
        if (Build.VERSION.SDK_INT >= 23) {
            getPermissions();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Forwards to the main screen only when GPS is on and the singleton reports a login.
            // finish removes this screen from the back stack.
            if ((manager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                if (UserDataSingleton.getInstance(this).isLoggedIn) {
                    startActivity(new Intent(LoginActivity.this, MainFragmentActivity.class));
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets the identifier later sent as "imei". This is independent of the block above, so a
        // failure there does not stop it.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                // Returning here also skips updateTextFeildsRememberMe, so saved fields are not
                // refilled while the phone-state permission is missing.
                if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // From API 26 a new random UUID is made on every resume, so the value sent as "imei"
            // differs between visits to this screen.
            if (Build.VERSION.SDK_INT >= 26) {
                phoneIMINum = UUID.randomUUID().toString();
            } else {
                phoneIMINum = telephonyManager.getDeviceId().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every resume, so stored values overwrite whatever was typed before the activity
        // paused.
        updateTextFeildsRememberMe();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initializes all the Views
     */
    private void initView() {
        // Created here so progress is never null; the request handlers' onStart replaces it with a
        // shown dialog.
        progress = new ProgressDialog(LoginActivity.this);
        userNameET = (EditText) findViewById(R.id.userNameET);
        userPasswordET = (EditText) findViewById(R.id.userPasswordET);
        userDomainET = (EditText) findViewById(R.id.userDomainET);
        rememberMeCheckButton = (CheckBox) findViewById(R.id.rememberMeCheckButton);

        btn_number = (Button) findViewById(R.id.btn_number);
        loginButton = (Button) findViewById(R.id.loginButton);
        hybridWebLinkButton = (Button) findViewById(R.id.hybridWebLinkButton);
        userVehicalET = (Button) findViewById(R.id.userVehicalET);

        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        btn_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:5550100199"));
                startActivity(callIntent);
            }
        });

        // Opens the fixed web address in whatever app handles ACTION_VIEW for it.
        hybridWebLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.company.example"));
                startActivity(i);
            }
        });
    }

    private void initActions() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With GPS off, nothing is sent; the user only gets the dialog that links to
                // location settings.
                if (!(manager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                    showAlertDialog();
                } else {
                    // For example, the first press with no list and no pick fetches vehicles. A
                    // press after the list loads but before a pick shows the toast. A press after
                    // picking index 2 logs in with vehicle 2.
                    if (!vehicalListUpdated && (selectVehical == -1)) {
                        // updateStrings must run before rememberMeAction so preferences store the
                        // current text, and before the request so the domain is set.
                        updateStrings();
                        rememberMeAction();
                        doGetVehicalList();
                    } else {
                        if (selectVehical == -1)
                            Toast.makeText(LoginActivity.this, "Select a Vehicle First !", Toast.LENGTH_LONG).show();
                        else {
                            updateStrings();
                            rememberMeAction();
                            doGetUserLogint();
                        }
                    }
                }
            }
        });

        userVehicalET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index passed as which is a position in vehicleStringList and therefore also
                // in vehicleObjectDataModelList.
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Pick a Vehicle");
                builder.setItems(vehicleStringList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        userVehicalET.setText(vehicleStringList[which]);
                        selectVehical = which;
                    }
                });
                builder.show();
            }
        });
    }

    private void hideKeyboard(View view) {
        // Hides the software keyboard
        InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that holds the given view; flag 0 requests no special
        // hide behavior.
        inputmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Copies the three fields into the string fields used by the requests and by remember-me.
     */
    private void updateStrings() {
        userNameStr = userNameET.getText().toString();
        userPasswordStr = userPasswordET.getText().toString();
        userDomainStr = userDomainET.getText().toString();
        try {
            // URL-encodes the domain, so a space becomes "+". The encoded form is what the URL
            // builders and preferences receive. Java guarantees UTF-8, so the catch is not reached
            // in practice.
            userDomainStr = URLEncoder.encode(userDomainStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the box is unchecked, the flag goes false and the three strings are blanked, so later
     * resumes leave the fields as typed.
     */
    private void rememberMeAction() {
        SharedPreferences prefs = this.getSharedPreferences("com.ellavio.nemt_disptach_hospic", this.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (rememberMeCheckButton.isChecked() == true) {
            editor.putBoolean("rememberMeAction", true);
            editor.putString("userNameStr", userNameStr);
            editor.putString("userPasswordStr", userPasswordStr);
            editor.putString("userDomainStr", userDomainStr);
            // commit writes synchronously, so the preferences are saved before the request that
            // follows starts.
            editor.commit();
        } else {
            editor.putBoolean("rememberMeAction", false);
            editor.putString("userNameStr", "");
            editor.putString("userPasswordStr", "");
            editor.putString("userDomainStr", "");
            editor.commit();
        }
    }

    /**
     * Acts only when the remember-me flag is true. The domain field receives the stored encoded
     * form, not the text originally typed.
     */
    private void updateTextFeildsRememberMe() {
        SharedPreferences prefs = this.getSharedPreferences("com.ellavio.nemt_disptach_hospic", this.MODE_PRIVATE);
        boolean rememberMeAction = prefs.getBoolean("rememberMeAction", false);
        if (rememberMeAction == true) {
            userNameStr = prefs.getString("userNameStr", "");
            userPasswordStr = prefs.getString("userPasswordStr", "");
            userDomainStr = prefs.getString("userDomainStr", "");

            userNameET.setText(userNameStr);
            userPasswordET.setText(userPasswordStr);
            userDomainET.setText(userDomainStr);
            rememberMeCheckButton.setChecked(true);
        }
    }

    /**
     * Reads the first element of the "userdata" array. It stores driver code, names, domain and a
     * logged-in flag in a separate "...user" preferences file, then opens the main screen. A
     * missing key or an empty array throws JSONException, so nothing is stored and no navigation
     * happens.
     */
    private void updateUserLogin(JSONObject jObj) {

        try {
            JSONArray jsonMainArr = jObj.getJSONArray("userdata");
            JSONObject curUser = jsonMainArr.getJSONObject(0);

            String acCode = curUser.getString("drv_code");
            String fName = curUser.getString("fname");
            String lName = curUser.getString("lname");
            SharedPreferences pre = this.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", this.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("QST_DRIVER_CODE", acCode);
            editor.putString("QST_DRIVER_F_NAME", fName);
            editor.putString("QST_DRIVER_L_NAME", lName);
            editor.putString("QST_DRIVER_DOMAIN", userDomainStr);
            editor.putBoolean("QST_DRIVER_LOGGEDIN_STATUS", true);
            editor.commit();
            Intent i = new Intent(LoginActivity.this, MainFragmentActivity.class);
            startActivity(i);
            // finish does not stop the calling onSuccess handler, which keeps saving data and
            // sending the token after this returns.
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the login form. The vehicle is looked up by selectVehical. If that index is -1 or past
     * the list, the lookup throws, and the catch resets both flags so the next press fetches the
     * list again. This request still goes out without vehicle parameters.
     */
    public void doGetUserLogint() {
        // ANDROID_ID is sent as "udid" alongside the "imei" value set in onResume.
        String android_id = Settings.Secure.getString(LoginActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "login");
        params.put("username", userNameStr);
        params.put("password", userPasswordStr);
        params.put("imei", phoneIMINum);
        params.put("udid", android_id);
        try {
            VehicleObjectDataModel objData = vehicleObjectDataModelList.get(selectVehical);
            params.put("vnumber", objData.vnumber);
            params.put("vname", objData.vname);
            params.put("id", objData.id);
        } catch (Exception e) {
            e.printStackTrace();
            vehicalListUpdated = false;
            selectVehical = -1;
        }

        // Stays empty only if the encoding call throws.
        String url = "";
        try {
            url = "https://" + URLEncoder.encode(userDomainStr, "UTF-8") + "/android/driver_login.php";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The credentials go in the request body, not in the URL.
        asHclient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // The two true arguments make the dialog indeterminate and cancelable.
                progress = ProgressDialog.show(LoginActivity.this, "Requesting for login", "Please wait...", true, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                String result = "";
                try {
                    result = new String(bytes, "UTF-8");
                    Log.d("Webservices", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Compared as a string, ignoring case, so "true" or "TRUE" pass. A missing
                    // status key throws into the catch, and the user sees no message.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        // A missing "odometerimage" key throws here, before any data is stored or
                        // the screen changes.
                        String odometerim = jsonObject.getString("odometerimage");
                        um.setmsg(getApplicationContext(), "odometerimage", odometerim);
                        um.setmsg(getApplicationContext(), "username", userNameStr);
                        um.setmsg(getApplicationContext(), "password", userPasswordStr);

                        // Navigates and finishes, but the lines below still run in this handler.
                        updateUserLogin(jsonObject);
                        SharedPreferences pre = getSharedPreferences("com.ellavio.nemt_disptach_hospic", LoginActivity.this.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pre.edit();
                        editor.putString("UserLoginData", result);
                        editor.commit();
                        // The refetch completes asynchronously, so the send below uses whatever
                        // FCMToken holds at this moment.
                        if (FCMToken == null || FCMToken.isEmpty()) {
                            FirebaseInstanceId.getInstance().getInstanceId()
                                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                            if (task.isSuccessful()) {
                                                FCMToken = task.getResult().getToken();
                                            } else {
                                                Toast.makeText(LoginActivity.this, "" + task.getException(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }

                        Log.d("FMAINFRAGMENT", "" + FCMToken);

                        // If FCMToken is still null here, string concatenation puts the text
                        // "null" into the reg_id parameter.
                        sendRegistrationIdToBackend1(FCMToken);
                    } else {
                        Toast.makeText(LoginActivity.this, "Invalid User ID/PASSWORD", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                // Removes the dialog before the toast, so the error shows over the login form.
                progress.cancel();
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure. The check covers the dialog already cancelled in
                // onFailure or by the user.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

        });
    }

    /**
     * Gson maps each element to a VehicleObjectDataModel. The label is built as vname, then
     * vnumber in parentheses, so "Van 1" with "AB12" becomes "Van 1 ( AB12 )". An exception
     * mid-loop leaves the lists partly filled and the flag unchanged.
     */
    private void updateVehicleList(JSONObject jsonObj) {
        Gson gsonObj = new Gson();
        try {
            JSONArray jsonMainArr = jsonObj.getJSONArray("data");
            // The label array is resized to the new count before the model list is cleared, so
            // both hold the same number of entries when the loop finishes.
            vehicleStringList = new CharSequence[jsonMainArr.length()];
            vehicleObjectDataModelList.clear();
            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject curDriver = jsonMainArr.getJSONObject(i);
                VehicleObjectDataModel obj = gsonObj.fromJson(curDriver.toString(), VehicleObjectDataModel.class);
                vehicleObjectDataModelList.add(obj);
                vehicleStringList[i] = obj.vname + " ( " + obj.vnumber + " )";
            }
            // Setting the flag makes the next login press ask for a vehicle instead of fetching
            // the list again.
            userVehicalET.setVisibility(View.VISIBLE);
            vehicalListUpdated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET with action=getvehicles to the same driver_login.php endpoint used for login.
     */
    public void doGetVehicalList() {
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "getvehicles");

        String url = null;
        try {
            // If encoding fails, the catch below skips the request entirely and no dialog appears.
            url = "https://" + URLEncoder.encode(userDomainStr, "UTF-8") + "/android/driver_login.php";
            asHclient.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

                @Override
                public void onStart() {
                    progress = ProgressDialog.show(LoginActivity.this, "Checking Vehicle List", "Please wait...", true, true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, byte[] bytes) {
                    String result = "";
                    try {
                        result = new String(bytes, "UTF-8");
                        Log.d("Webservices", result);
                        JSONObject jsonObject = new JSONObject(result);

                        // On a false status the flag stays false, so the next login press fetches
                        // the list again.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            updateVehicleList(jsonObject);
                        } else {
                            Toast.makeText(LoginActivity.this, "Vehicle List Not Available", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, byte[] bytes, Throwable error) {
                    progress.cancel();
                    Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                    error.printStackTrace(System.out);
                }

                @Override
                public void onFinish() {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                }

            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A second back press within two seconds sends the user to the home screen.
     */

    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // For example, presses at 0 s and 1.5 s exit to the home screen, while presses at 0 s and
        // 2.5 s each just show the toast.
        if (doubleBackToExitPressedOnce) {
            // Starts the launcher's home intent, then finishes this activity, instead of relying
            // on the default back behavior.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag 2000 ms after the first press, ending the window in which a second press
        // exits.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * setCancelable(false) means only the two buttons close the dialog; back and outside touches
     * do not.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You need to activate location service to use this feature. Please turn on network or GPS mode in location settings").setTitle("Enable GPS")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system location settings screen, where the user can turn GPS
                        // on and then press login again.
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        alert.dismiss();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert.dismiss();
            }
        });
        // alert is assigned before show, so it is set by the time either button handler calls
        // dismiss.
        alert = builder.create();
        alert.show();
    }

    /**
     * Builds the query string by plain concatenation, with client URL encoding off, so regid and
     * android_id go into the URL unescaped. Success only logs the id and failure only prints the
     * stack trace; the login flow does not wait on either.
     */
    public void sendRegistrationIdToBackend1(final String regid) {
        String android_id = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(LoginActivity.this);
        String url = "https://" + userDomainStr + "/android/userRegistration.php?" +
                "action" + "=" + "add_reg_id" + "&" + "reg_id" + "=" + regid + "&" + "udid" + "=" + android_id;
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        asHclient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    Log.d("FCMMAINFRAGMENT", "" + regid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace(System.out);
            }
        });
    }

    /**
     * Checks each permission and collects the ones not granted into one list. If any are missing,
     * they are all requested in a single call.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissions() {
        int fgServPer = checkCallingOrSelfPermission(Manifest.permission.FOREGROUND_SERVICE);
        int fine_locPer = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coa_locPer = checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        int accNSPer = checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        int intePer = checkCallingOrSelfPermission(Manifest.permission.INTERNET);
        int accWiFiPer = checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        int chgWiFiPer = checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
        int wrtStoPer = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camPer = checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        int chgNSPer = checkCallingOrSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE);
        int getAcPer = checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS);
        int reaPhPer = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int recBootPer = checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        int readStorPer = checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int callPer = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);

        List<String> permissions = new ArrayList<String>();

        if (fgServPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        }
        if (fine_locPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (reaPhPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (coa_locPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (accNSPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (intePer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.INTERNET);
        }
        if (accWiFiPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (chgWiFiPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        }
        if (wrtStoPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (recBootPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStorPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (camPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (chgNSPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }
        if (getAcPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (callPer != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }
        // An empty list means nothing is requested, so onRequestPermissionsResult is not called.
        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST);
        }
    }

    /**
     * The result is only logged for each permission; no flow here is restarted when a permission
     * is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // permissions and grantResults are parallel arrays, so index i pairs each name
                // with its outcome.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //Permission Granted
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Permission Denied
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
            }
            break;
            default: {
                // Request codes other than PERMISSIONS_REQUEST go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }
}
