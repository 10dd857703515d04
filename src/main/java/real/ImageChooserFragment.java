/*
 * Offers two ways to get an image, camera or gallery, and hands the result to the hosting
 * AllInOneActivity by setting selectedImageUri and calling loadImage(null). The camera path
 * reserves a unique file name in a hidden .temp folder on external storage and passes its file Uri
 * as the capture output under request code 1. The gallery path launches a pick of external images
 * under request code 2. onActivityResult matches those codes and acts only on RESULT_OK.
 * onCreateView must run first because it sets activity and wires the buttons; it also shows the
 * app version labelled Premium or Regular.
 */
package real;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import imageeffect.ImageUtils;

import vila.android.pro.photo.R;

public class ImageChooserFragment extends Fragment {
    AllInOneActivity activity;
    Context context;

    private android.net.Uri photoUri;
    String photoPath = "";
    /**
     * File.createTempFile joins prefix, a generated part and postfix, and creates the empty file;
     * if the folder could not be made, that call throws IOException.
     */
    private File createImageFile(String prefix, String postfix) throws IOException {

        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.temp/");

        if(!storageDir.exists()){
            storageDir.mkdirs();
        }

        return File.createTempFile(
                prefix,  /* prefix */
                postfix,         /* suffix */
                storageDir      /* directory */
        );
    }
    /**
     * Request code 2 is matched in onActivityResult.
     */
    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, 2);
    }

    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app can handle the capture intent, the method does nothing.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile("picture", ".jpg");
                // Only the unique path is kept; the empty file is removed so the camera app writes
                // to that path.
                photoFile.delete();
            } catch (Exception ex) {
                Log.d("PhotoDebug","storage "+ex.toString());
                Log.v("PhotoDebug", "Can't create file to take picture!");
                Toast.makeText(activity, "Please check SD card! Image shot is impossible!", Toast.LENGTH_SHORT).show();
                return;
            }

            // onActivityResult reads this field back instead of reading the result intent.
            photoUri = Uri.fromFile(photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePictureIntent, 1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.d("PhotoDebug","picture file " + photoPath);

            File photofile = new File(photoPath);
            if (photofile != null) {
                // The Uri saved by takePhoto is the one the activity loads.
                activity.selectedImageUri = photoUri;
                activity.loadImage(null);
            } else {
                Log.d("PhotoDebug","err picture file " + photofile);
            }

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Uri selectedImage = data.getData();
            Cursor cursor = activity.getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            // A provider may give no cursor, no row or no data column; the path is then null.
            if (cursor != null) {
                boolean hasRow = cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                cursor.close();
            }

            Bundle params = new Bundle();

            // The activity receives the picker's content Uri itself.
            activity.selectedImageUri = selectedImage;
            activity.loadImage(null);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getActivity() is cast, so the fragment works only inside AllInOneActivity.
        activity = (AllInOneActivity) getActivity();
        context = activity;
        View mainView = inflater.inflate(R.layout.choose_image_layout, container, false);

        cameraButton = (Button) mainView.findViewById(R.id.choose_image_camera);
        galleryButton = (Button) mainView.findViewById(R.id.choose_image_gallery);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });
        // createFromAsset throws if the font asset is missing.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Chantelli_Antiqua.ttf");
        galleryButton.setTypeface(font);
        cameraButton.setTypeface(font);

        versionText = (TextView) mainView.findViewById(R.id.choose_image_version);

        String version = "";

        // If the package lookup fails, version stays empty and the label reads only Premium or
        // Regular followed by a space.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (ImageUtils.enabled) {
            versionText.setText("Premium "+version);
        } else {
            versionText.setText("Regular "+version);
        }

        return mainView;
    }

    /**
     * Set in onCreateView from the inflated layout.
     */
    Button galleryButton;
    Button cameraButton;

    TextView versionText;
}
