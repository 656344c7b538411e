/*
 * Collects a fuel receipt. The driver types gallons, price per gallon and vehicle mileage,
 * photographs the receipt with the camera app, then submits. Tapping the image button checks
 * camera permission, creates a file, and hands its FileProvider URI to the camera.
 * onActivityResult then loads that file, scales it to 500x500, compresses it to JPEG and
 * Base64-encodes it into encodedimg. Submit checks the fields and that a photo exists, then posts
 * everything with the stored login to receiptuploader.php; a "true" status clears the form. photo,
 * encodedimg, photoURI and mCurrentPhotoPath carry state from the capture through to validation
 * and upload.
 */
package com.ellavio.nemt_care.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ellavio.nemt_care.DataModels.RGBtoGRAY;
import com.ellavio.nemt_care.R;
import com.ellavio.nemt_care.SingletonClasses.Permissions;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;
import com.ellavio.nemt_care.fcm.UserSessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONObject;

public class RecieptScreenFragment extends Fragment {

    /**
     * Reads the stored username and password in onCreateView; they are sent with every upload.
     */
    UserSessionManager um;
    String Username, Password;

    private AsyncHttpClient asHclient = new AsyncHttpClient();

    private ProgressDialog progress;
    private ImageButton uploadReciptIB;
    private ImageView receiptForFuleImageView;
    private Button submitButton;
    private EditText totalGallonET, pricePerGallonET, currentVehicleMillageET;
    /**
     * Filled by textFeildsvalid from the edit texts. doPostUploadRecipte sends these copies, so
     * validation must run first for current input to be uploaded.
     */
    private String totalGallonStr = "", pricePerGallonStr = "", currentVehicleMillageStr = "";
    byte[] byteArray;

    Context mCurrentActivity;
    //Camera Options Gallery/Camera
    private Uri mImageCaptureUri;
    int TAKE_PHOTO_CODE = 0;
    final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nemt_disptach_hospic_premium/";
    File newdir = new File(dir);
    static final int REQUEST_IMAGE_CAPTURE = 1;



    /**
     * Non-null only after a successful camera result. textFeildsvalid treats it as proof that a
     * receipt image exists, and a successful upload resets it to null.
     */
    Bitmap photo;

    /**
     * The Base64 JPEG of the scaled photo, sent as the myFile parameter. It is empty until a
     * picture is taken and again after a successful upload.
     */
    String encodedimg = "";

    RGBtoGRAY rgBtoGRAY;

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Absolute path of the file created for the current capture. galleryAddPic reads it, so
     * createImageFile must have set it before the camera result arrives.
     */
    String mCurrentPhotoPath;
    final int PIC_CROP = 1;

    public static int count = 0;

    int i=0;

    /**
     * FileProvider URI of that same file. The camera writes into it and onActivityResult reads the
     * bitmap back from it.
     */
    Uri photoURI;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipte_screen, container, false);
        um = new UserSessionManager();
        mCurrentActivity = getActivity();

        Username = um.getmsg(getActivity(), "username");
        Password = um.getmsg(getActivity(), "password");
        totalGallonET = (EditText) view.findViewById(R.id.totalGallonET);
        pricePerGallonET = (EditText) view.findViewById(R.id.pricePerGallonET);
        currentVehicleMillageET = (EditText) view.findViewById(R.id.currentVehicleMillageET);

        uploadReciptIB = (ImageButton) view.findViewById(R.id.uploadReciptIB);
        submitButton= (Button)view.findViewById(R.id.submitButton);
        receiptForFuleImageView=(ImageView)view.findViewById(R.id.receiptForFuleImageView);

        newdir.mkdirs();

        rgBtoGRAY= new RGBtoGRAY();


        initAction();

        // The first use is inside a request callback, so creating it after the listeners are
        // attached is fine. It must be non-null by then because onFinish calls isShowing on it.
        progress = new ProgressDialog(getActivity());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    private void initAction() {
        uploadReciptIB.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {

                // Replaces the process-wide VM policy with one built from an empty builder, which
                // turns on no checks.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // If permission is missing, this only asks for it. The user must tap again after
                // granting to start the camera.
                if (!Permissions.hasCameraPermissions(getActivity())) {
                    Permissions.getCameraPermissions(getActivity());
                } else {

                    byteArray = new byte[0];
                    dispatchTakePictureIntent();
                }
            }
        });




        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textFeildsvalid()){
                    i=0;
                    doPostUploadRecipte();
                }

            }
        });

    }

    /**
     * Copies the three inputs into the string fields as a side effect. It then requires all three
     * to be non-empty and a photo to be captured. Only emptiness is tested, so any non-blank text
     * is accepted and sent as typed.
     */
    private boolean textFeildsvalid() {
        totalGallonStr = totalGallonET.getText().toString();
        pricePerGallonStr = pricePerGallonET.getText().toString();
        currentVehicleMillageStr = currentVehicleMillageET.getText().toString();

        if(totalGallonStr.isEmpty()||pricePerGallonStr.isEmpty()||currentVehicleMillageStr.isEmpty()){
            Toast.makeText(getActivity(), "Kindly enter valid text is Required feilds", Toast.LENGTH_LONG).show();
            return false;
        }
        else {
            try {
                if (photo!=null)return true;
                else {
                    Toast.makeText(getActivity(), "Kindly select Receipt Image", Toast.LENGTH_LONG).show();
                    return false;
                }

            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getActivity(), "Kindly select Receipt Image", Toast.LENGTH_LONG).show();
                return false;
            }
        }

    }


    /**
     * On success, resets the form to blank: text is cleared, the photo and its encoding are
     * dropped so the next submit needs a new capture, and the button shows its placeholder
     * drawable. On failure it only shows a toast, keeping the entries so the user can submit
     * again.
     */
    private void updateAfterUpload(boolean uploaded) {
        if (uploaded){
            totalGallonET.setText("");
            pricePerGallonET.setText("");
            currentVehicleMillageET.setText("");
            byteArray = new byte[0];
            photo = null;
            encodedimg = "";
            uploadReciptIB.setImageResource(R.drawable.recipt_pic);
        }else {
            Toast.makeText(getActivity(), "Some Thing wrong Please submit again !", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The returned Intent is not read, because the camera wrote the image to photoURI. A
        // cancelled capture leaves any earlier photo and encoding unchanged.
        if (reqCode==REQUEST_TAKE_PHOTO && resultCode==Activity.RESULT_OK){
            galleryAddPic();

            try {

                photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoURI);
                // The button shows the full-size bitmap, while photo is replaced by a 500x500 copy
                // that ignores aspect ratio; a 4000x3000 picture becomes 500x500.
                uploadReciptIB.setImageBitmap(photo);

                photo=Bitmap.createScaledBitmap(photo,500,500,true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // Quality 100 keeps JPEG loss at its lowest. Base64 output is about four thirds of
                // the byte count, so 60,000 bytes become roughly 80,000 characters, plus the line
                // breaks that Base64.DEFAULT inserts.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);


                encodedimg = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);



            } catch (IOException e) {
                // If the bitmap can't be read, the exception is caught before photo is assigned,
                // so an earlier photo and encoding survive.
                e.printStackTrace();
            }

        }

    }


    /**
     * Posts the driver code, the three validated strings, the encoded image as myFile, and the
     * stored username and password to receiptuploader.php. A JSON status of "true" clears the
     * form, any other status shows a retry toast, and a reply that isn't parseable JSON is only
     * logged.
     */
    public void doPostUploadRecipte() {
        UserDataSingleton userDataSingleton = UserDataSingleton.getInstance(getActivity());
        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();

        params.put("driverID", userDataSingleton.drv_code);
        params.put("total_galon", totalGallonStr);
        params.put("price_per_galon", pricePerGallonStr);
        params.put("current_vehicle_milage", currentVehicleMillageStr);

        params.put("myFile", encodedimg);

        params.put("username", Username);
        params.put("password", Password);


        asHclient.post("https://" + userDataSingleton.domain + "/android/receiptuploader.php"
                , params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        if (progress != null) {
                            if (!progress.isShowing()) {
                                // As in the pay screen, a dialog is shown only when none is
                                // visible, and it can't be cancelled until onFinish.
                                progress = ProgressDialog.show(getActivity(), "Uploading Receipt",
                                        "Please wait...", true, false);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String responeString = null;

                        try {
                            responeString = new String(response, "UTF-8");
                            Log.d("Webservices", responeString);
                            JSONObject jsonobject_obj = new JSONObject(responeString);
                            if (jsonobject_obj.getString("status").equalsIgnoreCase("true")) {
                                updateAfterUpload(true);
                            } else {
                               updateAfterUpload(false);
                            }
                        }

                        catch(Exception e)

                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // getActivity() returns null once the fragment is detached.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Internet/Domain Issue.Try Again! Cant recive Message ", Toast.LENGTH_LONG).show();
                        e.printStackTrace(System.out);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the dialog always closes once the
                        // upload ends.
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }

                });

    }



    /**
     * Builds a name from "JPEG_", a yyyyMMdd_HHmmss timestamp and "_", and createTempFile appends
     * random digits and ".jpg". The file goes in the app's external pictures directory. The
     * android.icu SimpleDateFormat used here requires API 24, which the annotation declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir=getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);



        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing if no camera app can handle the intent or the file can't be created; then no
     * result arrives and photo stays as it was. The package name is passed as the FileProvider
     * authority, so the provider in the manifest must be registered under that same authority.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName(),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Asks the media scanner to index the captured file, using the path that createImageFile
     * saved.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }


    /**
     * Reads the stream to its end in 1024-byte chunks; 2,500 bytes arrive as 1024 + 1024 + 452.
     * The stream is not closed here, so the caller still owns it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

}
