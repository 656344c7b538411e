/*
 * Drives a driver's home screen: it shows the driver's name, a running clock-in timer and a chat
 * with the dispatcher, and lets the driver clock in or out. Clock state lives in the private
 * preferences file "com.ellavio.nemt_disptach_hospic" under the keys "UserClockIn" and
 * "UserClockInTime". The clock dialogs, the server replies and the one-second timer all read or
 * write those keys. After onCreateView, two Handler loops run: every five seconds the message
 * request is repeated and every second the timer label is redrawn, both only while the fragment is
 * resumed. Clocking in or out goes through a dialog that may ask for mileage and an odometer
 * photo, and the photo is posted in its own request alongside the clock request.
 */
package com.ellavio.nemt_care.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ellavio.nemt_care.DataModels.RGBtoGRAY;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.Permissions;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_care.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_care.WebserviceManger.RequestParams;
import com.ellavio.nemt_care.fcm.UserSessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Chat bubbles are only ever appended to chatMessagesLinearLayout and never removed, so the list
 * grows for as long as the view lives.
 */
public class HomeScreenFragment extends Fragment{

	private EditText userEnterdMessageTV;
	private TextView userFullNameTV, checkInTimeTV, currentCheckInTimeTV;
	private ImageButton checkInCheckOutButton, messageSendButton;
	private ProgressDialog progress;
	private LinearLayout chatMessagesLinearLayout, checkInCheckOutButton_layout;
	private View adminChatView;
	/**
	 * Formats the elapsed clock-in time as hours, minutes and seconds; updateCheckInTime shifts
	 * the duration first so this clock-time format prints it correctly.
	 */
	private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Reposts the message-poll runnable every five seconds; onDestroy sets it to null, which is
	 * what ends that loop.
	 */
	Handler handlerForAdminMessages = new Handler();
	/**
	 * Reposts the timer runnable every second; it is nulled in onDestroy for the same reason as
	 * the message handler.
	 */
	Handler handlerForCheckInTimer = new Handler();
	/**
	 * True only between onResume and onPause. Both loops test it on every tick, so no request is
	 * sent and no label is updated while the fragment is paused.
	 */
	private boolean handelrCheck = false;
	/**
	 * A single client instance is shared by the send, receive, clock-in, clock-out and upload
	 * requests.
	 */
	private AsyncHttpClient  asHclient  = new  AsyncHttpClient();
	UserSessionManager us;
	
	/**
	 * Read from the session store in initView. Only the value "1" shows the photo section and
	 * makes a picture mandatory in both clock dialogs.
	 */
	String ODOMETERIMAGESHOW = "";

	ImageButton uploadReciptIB;
	Dialog clockDialog;
	static final int REQUEST_IMAGE_CAPTURE = 1;

	/**
	 * Public Pictures subfolder. It is created each time a clock dialog opens and deleted by
	 * updateAfterUpload after a successful upload.
	 */
	final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			+ "/nemt_disptach_hospic_premium/";
	File newdir = new File(dir);

	private RadioGroup radioGroup;
	/**
	 * Text of the radio button last chosen in a clock dialog, sent as selected_value. It stays
	 * null until a choice is made.
	 */
	String SelectedValue;

	TextView tv_question;
	Button update, cancel; 
	/**
	 * Mileage field of the most recently opened clock dialog. doGetClockIn, doGetClockOut and
	 * doPostUploadOdometer read it, so they need a dialog to have been opened first.
	 */
	EditText ed_ord;
	LinearLayout pic_layout, odo_layout;
	RGBtoGRAY rgBtoGRAY;

	/**
	 * Set by onActivityResult from the camera. When ODOMETERIMAGESHOW is "1" it must be non-null
	 * to submit, and updateAfterUpload clears it after a successful upload.
	 */
	Bitmap photo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_screen, container, false);
		// Inflated once here and added as the first bubble by initView, with no text set on it.
		adminChatView = inflater.inflate(R.layout.infalte_send_message_admin_layout, container, false);

		us = new UserSessionManager();
		initView(view);
		initActions();
		// The loops start now, but their ticks do nothing until onResume sets handelrCheck.
		loopForUpdateMessages();
		// Fetches messages right away. onResume fetches again soon after, so the first display
		// sends two requests.
		doGetReciveMsg();
		return view;
	}
	
	private void initView(View view) {
		userFullNameTV = (TextView) view.findViewById(R.id.userFullNameTV);
		checkInTimeTV = (TextView) view.findViewById(R.id.checkInTimeTV);
		currentCheckInTimeTV = (TextView) view.findViewById(R.id.currentCheckInTimeTV);
		userEnterdMessageTV = (EditText) view.findViewById(R.id.userEnterdMessageTV);
		messageSendButton = (ImageButton) view.findViewById(R.id.messageSendButton);
		checkInCheckOutButton = (ImageButton) view.findViewById(R.id.checkInCheckOutButton);
		checkInCheckOutButton_layout = (LinearLayout) view.findViewById(R.id.checkInCheckOutButton_layout);
		chatMessagesLinearLayout = (LinearLayout) view.findViewById(R.id.chatMessagesLinearLayout);
		
		chatMessagesLinearLayout.addView(adminChatView);
		
		
		// Read once per view creation, so a change in the stored value takes effect only when the
		// view is rebuilt.
		ODOMETERIMAGESHOW = us.getmsg(getActivity(),"odometerimage");
		// Getting shared preference
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
		// The button mirrors the stored flag, and its label names the next action: a clocked-out
		// driver sees "Clock In" with the clock_out image.
		boolean isClockedIn = sharedPreferences.getBoolean("UserClockIn", false);
		if(!isClockedIn){
			checkInCheckOutButton.setImageResource(R.drawable.clock_out);
			checkInTimeTV.setText("Clock In");
		}else{
			checkInCheckOutButton.setImageResource(R.drawable.clock_in);
			checkInTimeTV.setText("Clock Out");
		}
		// Digital-style font asset, used only for the running timer label.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/TickingTimebombBB_ital.ttf");
		currentCheckInTimeTV.setTypeface(tf);

	}

	@Override
	public void onStart() {
		super.onStart();
		UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
		// The name is set on every start from the singleton's fname and lname fields.
		userFullNameTV.setText(userDataSingleton.fname + " " + userDataSingleton.lname);
	}
 
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes messages at once on return, instead of waiting up to five seconds for the next
		// poll tick.
		doGetReciveMsg();
		 handelrCheck = true;
	}
	@Override
	public void onPause() {
		super.onPause();
		 handelrCheck = false;
	}
	
	@Override
	public void onDestroy() {
		 super.onDestroy();
		  // With the handlers nulled, each runnable's null check stops it from reposting itself. A
		  // tick already queued still runs once, but handelrCheck is false by then.
		  handlerForAdminMessages = null;
		  handlerForCheckInTimer  =null;
	}
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		 super.setMenuVisibility(menuVisible);
	}
	/**
	 * Starts two self-rescheduling runnables. Each does its work only when handelrCheck is true,
	 * then posts itself again on its handler, so the loops keep running while paused and end only
	 * when onDestroy nulls the handlers.
	 */
	public void loopForUpdateMessages() {
		 try {
		Runnable runnableCode = new Runnable() {
			@Override
			public void run() {
				if(handelrCheck)
				 doGetReciveMsg();
				// Reposting comes after the work and does not depend on handelrCheck, so the loop
				// survives pause and resume without being restarted.
				if(handlerForAdminMessages != null)
					handlerForAdminMessages.postDelayed(this, 5000); // post message in every 05 second

			}
		};
	

		// Start the initial runnable task by posting through the handler
		 handlerForAdminMessages.postDelayed(runnableCode, 5000);
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		}
		 
		 try {
				Runnable runnableCode = new Runnable() {
					@Override
					public void run() {
						if(handelrCheck)
						updateCheckInTime();
						if(handlerForCheckInTimer != null)
							handlerForCheckInTimer.postDelayed(this, 1000); // post message in every 1 second

					}
				};

				// Start the initial runnable task by posting through the handler
				handlerForCheckInTimer.postDelayed(runnableCode, 1000);
				 }
		catch (Exception e) {
			 e.printStackTrace();	
		}

	}

	/**
	 * Computes the time elapsed since the stored clock-in moment and shows it as HH:mm:ss. Any
	 * exception, for example getActivity() returning null after detach, is caught and printed.
	 */
	private void updateCheckInTime() {
		 try {
		long inTime;
		// Getting shared preference
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
		boolean isClockedIn = sharedPreferences.getBoolean("UserClockIn", false);
			// Defaults to 0 when no clock-in was ever stored. The result is shown only when the
			// flag is set, and clock-in always stores a time along with the flag.
			inTime = sharedPreferences.getLong("UserClockInTime", 0);
			// Getting current time in milliseconds
			long currentTimeInMillis = new Date().getTime();
			// Calculating duration
			long durationInMillis = currentTimeInMillis - inTime;
			// The raw offset is taken away because the format prints local clock time. For
			// example, 90 minutes elapsed is 5,400,000 ms; in a zone at UTC+2 (offset 7,200,000)
			// inTime becomes -1,800,000, and formatting it locally adds 7,200,000 back, printing
			// 01:30:00.
			int offset = Calendar.getInstance().getTimeZone().getRawOffset();
			inTime = durationInMillis - offset;
			// When clocked out the label is not updated, so it keeps whatever it last showed.
			if(isClockedIn){ //SHOW THE CURRENT CHECK IN TIME ONLY WHEN USER IS CLOCK IN (In)
			currentCheckInTimeTV.setText(_sdfWatchTime.format(new Date(inTime)));
		}
		 }

		 catch (Exception e) {
			 e.printStackTrace();
		}
	}

	/**
	 * Wires the send button and the clock button. The clock button reads the stored flag on each
	 * tap to decide which dialog to open.
	 */
	private void initActions() {
		messageSendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		checkInCheckOutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Getting shared preference
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
				boolean isClockedIn = sharedPreferences.getBoolean("UserClockIn", false);
				if(!isClockedIn){
					startDialogClockin();
				}else{
					startDialogClockout();
				}
			}
		});
	}

	private void sendMessage() {
		String userEnteredMessage = userEnterdMessageTV.getText().toString();
		// Only a fully empty field is skipped; text made of spaces is still sent.
		if (!userEnteredMessage.isEmpty()) {
			// The field is not cleared here. updateSendSms reads it again on success, so the
			// bubble shows whatever the field holds when the reply arrives.
			doGetSendSms(userEnteredMessage);
		}
	}

    /**
     * Called after the server accepts a message. It adds a user bubble with the current field
     * text, then empties the field.
     */
    public void updateSendSms() {
       String userEnteredMessage = userEnterdMessageTV.getText().toString();

	   LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   View userChatView = vi.inflate(R.layout.infalte_send_message_user_layout, null);
	   TextView userMessageTV = (TextView) userChatView.findViewById(R.id.userMessageTV);
	   userMessageTV.setText(userEnteredMessage);

	   chatMessagesLinearLayout.addView(userChatView);
	   
	   userEnterdMessageTV.setText("");
	   
    }
    /**
     * Adds one dispatcher bubble per call. doGetReciveMsg calls it once for each caret-separated
     * part of the stored push text.
     */
    public void updateRecivedMsg(String AdminMessage) {

	   LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   View userChatView = vi.inflate(R.layout.infalte_send_message_admin_layout, null);
	   TextView userMessageTV = (TextView) userChatView.findViewById(R.id.adminMessageTV);
	   userMessageTV.setText(AdminMessage);

	   chatMessagesLinearLayout.addView(userChatView);
	   
    }
	//******************** send sms *******************
	
	public void doGetSendSms(String msg) {
		// The same message and driver ID go both into params and into a query string built by
		// hand.
		UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
		asHclient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("driverMessage",msg);
        params.put("driverID", userDataSingleton.drv_code);
        //** for sending special characters like #/+/*,hear use special urlencoding method.
        String encodeURL=Uri.encode("https://"+userDataSingleton.domain+"/android/driver_message.php?driverMessage="+Uri.encode(msg)+"&driverID="+userDataSingleton.drv_code, "@#&=*+-_.,:!?()/~'%");
       
        asHclient.get(encodeURL, params ,new AsyncHttpResponseHandler() {
        	
        	
        	 @Override
             public void onStart() {
        		 // A fresh dialog is never showing, so the check always passes and the shown,
        		 // non-cancelable dialog replaces the unused one.
        		 progress = new ProgressDialog(getActivity());
        		 if( progress!= null && !progress.isShowing()){
      				progress = ProgressDialog.show(getActivity(), "Updating List",
      						"Please wait...", true, false);
      				}
             }

        	 @SuppressWarnings("deprecation")
			@Override
        	    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
        	        try{
        	            String json = new String(response,"UTF-8");
        	            Log.d("Webservices", json);
        	
        	                try {
        	                    JSONObject jsonObject = new JSONObject(json);
        	                   
        	                    String status = jsonObject.getString("status");
        	                    // Only a status of "true" adds the bubble. Any other status shows
        	                    // the retry toast, and a reply without a status throws a
        	                    // JSONException, which is caught and printed.
        	                    if(status.equalsIgnoreCase("true")){
        	                   
        	                    	 updateSendSms();
        					    	
        	                    	
        	                    	
        	                    }else{
        	                    	Toast.makeText(getActivity(), "Message not sent.Try again!", Toast.LENGTH_LONG).show();
        	                    }
        	                } catch (Exception e) {
        	                	e.printStackTrace();
        	                }
        	        }
        	        
        	        catch (Exception e) {
        	            e.printStackTrace();
        	        }}

        	 

        	    @Override
        	    public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
        	        // getActivity() returns null once the fragment is detached.
        	        if (getActivity() != null)
        	        	Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
        	        // Failures are only reported by the toast and the log. The typed text stays in
        	        // the field so the user can send again.
        	        e.printStackTrace(System.out);

        	    }

        	    @Override
        	    public void onRetry(int retryNo) {
        	        // called when request is retried
        	    }

        	    @Override
        	    public void onProgress(int bytesWritten, int totalSize) {
        	        // progress notification
        	    }
        	    @Override
        	    public void onFinish() {
        	        // progress is the dialog created in onStart, which the client is expected to
        	        // call first.
        	        if (progress.isShowing()) {
        	            progress.dismiss();
        	        }
        	    }

        	});

    }
	
	//******************** end send sms ***************
	
	
	
	//******************** recive sms *****************
	public void doGetReciveMsg() {
		// Polls the server for clock status and, at the same time, shows any dispatcher messages
		// stored locally under "gcmmsg".
		UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
		asHclient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("action","GetMessages");
		params.put("driverID", userDataSingleton.drv_code);
       
        asHclient.get("https://"+userDataSingleton.domain+"/android/driver_schedule.php?action=GetMessages&driverID="+userDataSingleton.drv_code,params , new AsyncHttpResponseHandler () {
        	
        	
   
        	
          
        	    @Override
        	    public void onSuccess(int statusCode, org.apache.http.Header[] headers,
        	            byte[] response) {
        	        try{
        	            String json = new String(response,"UTF-8");
        				
        	            // The flag is read once, before the reply is parsed, and the "in" branch
        	            // below compares against this snapshot.
        	            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        				boolean isClockedIn = sharedPreferences.getBoolean("UserClockIn", false);
        	            Log.d("Webservices", json);
        	            
        	                try {                	                
        	                    JSONObject jsonObject = new JSONObject(json);
        	                        String status = jsonObject.getString("status");
        	                        String action = jsonObject.getString("clockstatus");
        							// Pending push text is stored as one string with parts joined
        							// by '^'; each part becomes its own bubble, in the stored
        							// order.
        							String gcmmsg = us.getmsg(getActivity(), "gcmmsg");
        							if(!gcmmsg.isEmpty()) {
        		        				   List<String> msplist = Arrays.asList(gcmmsg.split("\\^"));
        		        					for(int i=0;i<= msplist.size() - 1;i++){
        		        					updateRecivedMsg(msplist.get(i));
        		        					}
        		        					// Cleared after display so the next five-second poll
        		        					// does not show the same messages again.
        		        					us.setmsg(getActivity(), "gcmmsg", ""); 
        	                        	}
        	                          
        	                        // This branch does nothing, and no message text from the
        	                        // server's reply is shown; bubbles here come only from the
        	                        // stored push text.
        	                        if(status.equalsIgnoreCase("NoMessage")){
        	                        	
        	                        	
        	                        }
        	                    	// The server's clockstatus takes priority over local state, so
        	                    	// a clock-in or clock-out made elsewhere is picked up within
        	                    	// one poll.
        	                    	if(action.equalsIgnoreCase("in")){
        	                    		
        	                    		// Only a change from clocked out starts the timer from
        	                    		// now; an existing stored start time is kept while the
        	                    		// driver stays in.
        	                    		if(!isClockedIn){
        	                    			// Clock in, save in time
        	                    			SharedPreferences.Editor sharedPreferencesEditor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
        	                    			sharedPreferencesEditor.putBoolean("UserClockIn", true);
        	                    			sharedPreferencesEditor.putLong("UserClockInTime", new Date().getTime());
        	                    			sharedPreferencesEditor.commit();
        	                    			checkInCheckOutButton.setImageResource(R.drawable.clock_in);
        	                    			checkInTimeTV.setText("Clock Out");
        	                    		}
        	                    	}
        	                    	else if(action.equalsIgnoreCase("out")){
        	                    		// Clock out
        	                    		SharedPreferences.Editor sharedPreferencesEditor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
        	                			sharedPreferencesEditor.putBoolean("UserClockIn", false);
        	                			sharedPreferencesEditor.commit();
        	                			
        	                			checkInCheckOutButton.setImageResource(R.drawable.clock_out);
        	                			checkInTimeTV.setText("Clock In");
        	                		}
        	                    
        	                } catch (Exception e) {
        	                	e.printStackTrace();
        	                }
        	        }
        	        catch (Exception e) {
        	            e.printStackTrace();
        	        }}

        	 

        	    @Override
        	    public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
        	        // Failures of this repeating poll show a toast each time they happen, which
        	        // can be every five seconds while offline.
        	        if (getActivity() != null)
        	        	Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
        	        e.printStackTrace(System.out);

        	    }

        	    @Override
        	    public void onRetry(int retryNo) {
        	        // called when request is retried
        	    }

        	    @Override
        	    public void onProgress(int bytesWritten, int totalSize) {
        	        // progress notification
        	    }
        	    @Override
        	    public void onFinish() {
        	 
        	    }

        	});

    }
	//********************* clockin ***********************
	public void doGetClockIn() {
		// Sends the clock-in with the mileage from ed_ord and the dialog's yes or no answer. Local
		// state changes only when the server answers status "true"; any other reply leaves the
		// driver clocked out with no message.
		UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
		asHclient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("action","clockin");
        params.put("driverID", userDataSingleton.drv_code);
        params.put("mileage", ed_ord.getText().toString());
        params.put("selected_value", SelectedValue);
        // Mileage and the answer are appended without separate encoding; the whole URL then gets
        // the same Uri.encode pass as doGetSendSms.
        String encodeURL=Uri.encode("https://"+userDataSingleton.domain+"/android/driver_login.php?action=clockin&driverID="+userDataSingleton.drv_code+"&mileage="+ed_ord.getText().toString()+"&selected_value="+SelectedValue, "@#&=*+-_.,:!?()/~'%");
        asHclient.get(encodeURL, params ,new AsyncHttpResponseHandler() {
        	
        	
        	    @Override
                public void onStart() {
        	    		// Unlike the send dialog, this one can be cancelled by the user;
        	    		// cancelling only hides it and does not stop the request.
        	    		progress = ProgressDialog.show(getActivity(), "Clock In",
        						"Please wait...", true, true);
                }
        	@SuppressWarnings("static-access")
			@Override
        	    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
        	        try{
        	            String json = new String(response,"UTF-8");
        	            Log.d("Webservices", json);
        	
        	                try {
        	                    JSONObject jsonObject = new JSONObject(json);
        	                   
        	                    String status = jsonObject.getString("status");
        	                    if(status.equalsIgnoreCase("true")){
        	                   
        	      				    // Clock in, save in time
		                			SharedPreferences.Editor sharedPreferencesEditor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
		                			sharedPreferencesEditor.putBoolean("UserClockIn", true);
		                			// The current time becomes the start the one-second timer
		                			// counts from.
		                			sharedPreferencesEditor.putLong("UserClockInTime", new Date().getTime());
		                			sharedPreferencesEditor.commit();
		                			// Clears the mileage so a later dialog does not reuse the old
		                			// reading.
		                			ed_ord.setText("");
        	                    	checkInCheckOutButton.setImageResource(R.drawable.clock_in);
        	    					checkInTimeTV.setText("Clock Out");
      				                
        	                    }
        	                } catch (Exception e) {
        	                	e.printStackTrace();
        	                }
        	        }
        	        catch (Exception e) {
        	            e.printStackTrace();
        	        }}

        	 

        	    @Override
        	    public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
        	        if (getActivity() != null)
        	        	Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
        	        e.printStackTrace(System.out);

        	    }

        	    @Override
        	    public void onRetry(int retryNo) {
        	        // called when request is retried
        	    }

        	    @Override
        	    public void onProgress(int bytesWritten, int totalSize) {
        	        // progress notification
        	    }
        	    @Override
        	    public void onFinish() {
        	        if (progress.isShowing()) {
        				progress.dismiss();
        		}}

        	});

    }
	//******************** End clock in ****************************
	
	//********************* Clockout *********************
		public void doGetClockOut() {
			// Mirrors doGetClockIn with action clockout. Success clears the flag and leaves the
			// stored start time as it was.
			UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
			asHclient.setURLEncodingEnabled(false);
			RequestParams params = new RequestParams();
			params.put("action","clockout");
	        params.put("driverID", userDataSingleton.drv_code);
	        params.put("mileage", ed_ord.getText().toString());
	        params.put("selected_value", SelectedValue);
	        String encodeURL=Uri.encode("https://"+userDataSingleton.domain+"/android/driver_login.php?action=clockout&driverID="+userDataSingleton.drv_code+"&mileage="+ed_ord.getText().toString()+"&selected_value="+SelectedValue, "@#&=*+-_.,:!?()/~'%");
	        asHclient.get(encodeURL, params ,new AsyncHttpResponseHandler() {
	        	
	        	
	        	    @Override
	                public void onStart() {
	        	    	progress = ProgressDialog.show(getActivity(), "Clock Out",
	        						"Please wait...", true, true);
	                }
	        	@SuppressWarnings("static-access")
				@Override
	        	    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {
	        	        try{
	        	            String json = new String(response,"UTF-8");
	        	            Log.d("Webservices", json);
	        	
	        	                try {
	        	                    JSONObject jsonObject = new JSONObject(json);
	        	                   
	        	                    String status = jsonObject.getString("status");
	        	                    if(status.equalsIgnoreCase("true")){
	        	                   
	        	      				    // Clock out
	        						SharedPreferences.Editor sharedPreferencesEditor = getActivity().getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).edit();
	        	                	// Once the flag is cleared the timer label stops updating and
	        	                	// keeps its last value.
	        	                	sharedPreferencesEditor.putBoolean("UserClockIn", false);
	        	                	sharedPreferencesEditor.commit();
	        	                	ed_ord.setText("");
	        	                	
	        	                	checkInCheckOutButton.setImageResource(R.drawable.clock_out);
	        	        			checkInTimeTV.setText("Clock In");
	        						
	        	      				                
	        	                    }
	        	                } catch (Exception e) {
	        	                	e.printStackTrace();
	        	                }
	        	        }
	        	        catch (Exception e) {
	        	            e.printStackTrace();
	        	        }}

	        	 

	        	    @Override
	        	    public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
	        	        if (getActivity() != null)
	        	        	Toast.makeText(getActivity().getApplicationContext(), "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
	        	        e.printStackTrace(System.out);

	        	    }

	        	    @Override
	        	    public void onRetry(int retryNo) {
	        	        // called when request is retried
	        	    }

	        	    @Override
	        	    public void onProgress(int bytesWritten, int totalSize) {
	        	        // progress notification
	        	    }
	        	    @Override
	        	    public void onFinish() {
	        	        if (progress.isShowing()) {
	        				progress.dismiss();
	        		}}

	        	});

	    }
		//******************** End clock Out ****************************
		
		public void startDialogClockin() {
			// Builds the clock-in dialog. Choosing "Yes" (first clock-in) asks for mileage, plus a
			// photo when ODOMETERIMAGESHOW is "1". Any other answer clocks in at once. ed_ord,
			// radioGroup and the layouts are fields, so the newest dialog replaces them.
			clockDialog = new Dialog(getActivity());
			clockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			clockDialog.setCanceledOnTouchOutside(false);
			clockDialog.setContentView(R.layout.clockindropdown);
			
			// This creates the picture folder that updateAfterUpload later deletes after a
			// successful upload.
			newdir.mkdirs();
			// A new converter is made for each dialog; onActivityResult uses it, so a camera
			// result needs a dialog to have been opened first.
			rgBtoGRAY = new RGBtoGRAY();
			uploadReciptIB = (ImageButton) clockDialog.findViewById(R.id.uploadReciptIB);
			tv_question = (TextView) clockDialog.findViewById(R.id.tv_question);
			tv_question.setText("Is this your first clock in ?");
			cancel = (Button) clockDialog.findViewById(R.id.cancel);
			update = (Button) clockDialog.findViewById(R.id.upadte);
			ed_ord = (EditText) clockDialog.findViewById(R.id.edin_or);
			radioGroup = (RadioGroup) clockDialog.findViewById(R.id.radio);

			odo_layout = (LinearLayout) clockDialog.findViewById(R.id.odo_layout);
			pic_layout = (LinearLayout) clockDialog.findViewById(R.id.pic_layout);

			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton radioButton = (RadioButton) clockDialog.findViewById(checkedId);
					SelectedValue = radioButton.getText().toString();
					if (SelectedValue.equalsIgnoreCase("Yes")) {

						// The photo section appears only when a picture is required; the mileage
						// section appears for every "Yes".
						if(ODOMETERIMAGESHOW.equalsIgnoreCase("1")){
							pic_layout.setVisibility(View.VISIBLE);
						}else{
							pic_layout.setVisibility(View.GONE);
						}
						
						odo_layout.setVisibility(View.VISIBLE);
					} else {
						pic_layout.setVisibility(View.GONE);
						odo_layout.setVisibility(View.GONE);
						
						
						// Choosing any other answer submits immediately, without pressing update.
						// SelectedValue already holds that answer because it was set just above.
						doGetClockIn();
						clockDialog.dismiss();
					}
				}
			});

			uploadReciptIB.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					 // Installs a VM policy with no checks turned on, which turns off any VM-level
					 // StrictMode detection for the whole process from this tap on.
					 StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			        StrictMode.setVmPolicy(builder.build());

					boolean hasCameraPermission = Permissions.hasCameraPermissions(getActivity());
					// call needed camera permissions if not already granted.
					if (!hasCameraPermission) {
						// After asking for permission nothing more happens; the user has to tap
						// the button again once permission is granted.
						Permissions.getCameraPermissions(getActivity());
					} else {

						Intent takePictureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera is launched only if some activity can handle the capture
						// intent; otherwise the tap does nothing.
						if (takePictureIntent
								.resolveActivity(getActivity()
										.getPackageManager()) != null) {
							startActivityForResult(takePictureIntent,
									REQUEST_IMAGE_CAPTURE);
						}
					}
				}
			});

			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clockDialog.dismiss();
				}
			});
			
			update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// SelectedValue stays null until a radio button is chosen, which counts as
					// not "Yes". It also keeps its value from an earlier dialog, because it is a field.
					if ("Yes".equalsIgnoreCase(SelectedValue)) {
						// Mileage must be non-empty, but its content is not checked, so any text
						// is sent.
						if (ed_ord.getText().toString().length()>0) {
							if(ODOMETERIMAGESHOW.equalsIgnoreCase("1")){
								if (photo != null) {
									clockDialog.dismiss();
									// The photo upload and the clock-in are fired one after the
									// other; neither waits for the other, and both read ed_ord
									// before any reply clears it.
									doPostUploadOdometer("ClockIn");
									
									doGetClockIn();
								} else {
									Toast.makeText(getActivity(),
											"Please Take a Picture ", Toast.LENGTH_LONG)
											.show();
								}
							}else{
								clockDialog.dismiss();
								doGetClockIn();
							}
							

						} else {
							Toast.makeText(getActivity(),
									"Please enter the  mileage ",
									Toast.LENGTH_LONG).show();
						}
					}else{
						// This path also covers a null SelectedValue, so pressing update without
						// choosing clocks in without mileage.
						doGetClockIn();
						clockDialog.dismiss();
					}

				}
			});
			
			clockDialog.show();
		}
		
		
		/**
		 * Same layout and flow as the clock-in dialog with a clock-out question. "Yes" here means
		 * the last clock-out of the day, and it asks for mileage and the photo. Unlike the
		 * clock-in dialog, it does not change the StrictMode policy before launching the camera.
		 */
		public void startDialogClockout() {
			clockDialog = new Dialog(getActivity());
			clockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			clockDialog.setCanceledOnTouchOutside(false);
			clockDialog.setContentView(R.layout.clockindropdown);
			
			newdir.mkdirs();
			rgBtoGRAY = new RGBtoGRAY();
			uploadReciptIB = (ImageButton) clockDialog.findViewById(R.id.uploadReciptIB);
			tv_question = (TextView) clockDialog.findViewById(R.id.tv_question);
			tv_question.setText("Are you clocking out for day ?");
			cancel = (Button) clockDialog.findViewById(R.id.cancel);
			update = (Button) clockDialog.findViewById(R.id.upadte);
			ed_ord = (EditText) clockDialog.findViewById(R.id.edin_or);
			radioGroup = (RadioGroup) clockDialog.findViewById(R.id.radio);

			pic_layout = (LinearLayout) clockDialog.findViewById(R.id.pic_layout);
			odo_layout = (LinearLayout) clockDialog.findViewById(R.id.odo_layout);

			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton radioButton = (RadioButton) clockDialog.findViewById(checkedId);
					SelectedValue = radioButton.getText().toString();
					if (SelectedValue.equalsIgnoreCase("Yes")) {

						if(ODOMETERIMAGESHOW.equalsIgnoreCase("1")){
							pic_layout.setVisibility(View.VISIBLE);
						}else{
							pic_layout.setVisibility(View.GONE);
						}
						
						odo_layout.setVisibility(View.VISIBLE);
					} else {
						pic_layout.setVisibility(View.GONE);
						odo_layout.setVisibility(View.GONE);
						// Any answer other than "Yes" clocks out immediately and closes the
						// dialog.
						doGetClockOut();
						clockDialog.dismiss();
					}
				}
			});

			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clockDialog.dismiss();
				}
			});
			uploadReciptIB.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean hasCameraPermission = Permissions.hasCameraPermissions(getActivity());
					// call needed camera permissions if not already granted.
					if (!hasCameraPermission) {
						Permissions.getCameraPermissions(getActivity());
					} else {

						Intent takePictureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						if (takePictureIntent
								.resolveActivity(getActivity()
										.getPackageManager()) != null) {
							startActivityForResult(takePictureIntent,
									REQUEST_IMAGE_CAPTURE);
						}
					}
				}
			});
			update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if ("Yes".equalsIgnoreCase(SelectedValue)) {
						if (ed_ord.getText().toString().length()>0) {
							if(ODOMETERIMAGESHOW.equalsIgnoreCase("1")){
								if (photo != null) {
									clockDialog.dismiss();
									// The upload is tagged "ClockOut" so the server can tell it
									// from a clock-in reading.
									doPostUploadOdometer("ClockOut");
									
									doGetClockOut();
								} else {
									Toast.makeText(getActivity(),
											"Please Take a Picture ", Toast.LENGTH_LONG)
											.show();
								}
							}else{
								clockDialog.dismiss();
								doGetClockOut();
							}
							

						} else {
							Toast.makeText(getActivity(),
									"Please enter the  mileage ",
									Toast.LENGTH_LONG).show();
						}
					}else{

						doGetClockOut();
						clockDialog.dismiss();
					}

				}
			});
			clockDialog.show();
		}
		/**
		 * Posts the current photo as a Base64 JPEG with the mileage and the "ClockIn" or
		 * "ClockOut" tag. It assumes photo is non-null; both callers check this before calling.
		 */
		public void doPostUploadOdometer(final String EnterType) {
			
		    UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			// Quality 100 keeps the JPEG as close to the bitmap as the format allows, which also
			// makes the upload larger.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
			byte[] ba = bytearrayoutputstream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output, so the server receives the image
            // as wrapped text in the myFile field.
            String encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);
			asHclient.setURLEncodingEnabled(false);
			RequestParams params = new RequestParams();
			params.put("driverID", userDataSingleton.drv_code);
			params.put("enter_type", EnterType);
			params.put("mileage", ed_ord.getText().toString());
	        params.put("myFile",encodedImage);

		    // Unlike the other requests this is a POST, so the image travels in the body and not
		    // in the URL.
		    asHclient.post("https://"+userDataSingleton.domain+"/android/odouploader.php",params, new AsyncHttpResponseHandler() {
		    	public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] response) {

				try {
					String json = new String(response, "UTF-8");
					 Log.d("WebservicesODOMETER", json);
					JSONObject jsonobject = new JSONObject(json);

				// On any status other than "true", updateAfterUpload does nothing, so the photo is
				// kept and the next submit sends it again.
				if (jsonobject.getString("status").equalsIgnoreCase("true")) {
					updateAfterUpload(true);		
				} else {
					updateAfterUpload(false);   
						
			    	
				}

				} catch (Exception e) {
				e.printStackTrace();
				}
				}
		    	public void onStart() { 
		    	}
		    	public void onFinish() {
		    	}
		    	// Upload failures are only logged, with no toast and no change to the photo or the
		    	// button.
		    	public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] errorResponse, Throwable throwable) {
		    		throwable.printStackTrace(System.out);
		    	}
		    	public void onRetry(int retryNo) {
		    		 
		    	}
		    	});
				}
		
		 /**
		  * After a successful upload, puts the button back to its placeholder image and releases
		  * the bitmap. Setting photo to null means the next required photo must be taken again.
		  */
		 private void updateAfterUpload(boolean uploaded) {

		        if(uploaded){
		        
		         uploadReciptIB.setImageResource(R.drawable.recipt_pic); 
				 photo.recycle();
		    	// File.delete removes a directory only when it is empty; the return value is
		    	// ignored.
		    	newdir.delete();
		        photo =null;			    		 
			    		 
		     }
		    }
		
		/**
		 * Handles the camera result. On success the button shows the camera bitmap, and photo
		 * holds the result of the toGrayscale chain that doPostUploadOdometer later uploads.
		 */
		public void onActivityResult(int requestCode, int resultCode,
				Intent paramIntent) {
			if ((requestCode == REQUEST_IMAGE_CAPTURE)
					&& (resultCode == Activity.RESULT_OK)) {

				// Without an output location the camera returns its image in the "data" extra as a
				// small bitmap.
				photo = (Bitmap) paramIntent.getExtras().get("data");
				uploadReciptIB.setImageBitmap(photo);
				// The preview was set from the camera bitmap before this point, so the button
				// keeps showing that bitmap and not the converted one.
				photo = rgBtoGRAY.toGrayscale(photo);
				photo = rgBtoGRAY.toGrayscale(photo);
				photo = rgBtoGRAY.toGrayscale(photo);
				photo = rgBtoGRAY.toGrayscale(photo);
				photo = rgBtoGRAY.toGrayscale(photo);

			}

		}

	}
