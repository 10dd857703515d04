/*
 * Start screen, opened full screen with no title bar, which adds a new EditorFragment to its
 * container in onCreate. loadImage feeds the chosen picture to the editor as if a request with
 * code 2 had come back with RESULT_OK. Back opens the editor's exit dialog instead of finishing
 * the activity.
 */
package real;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import vila.android.pro.photo.R;

/**
 * The start: holds the EditorFragment, whose chooser is the first screen. imageUri is the picture
 * the editor loads; selectedImageUri is the one ImageChooserFragment picked.
 */
public class AllInOneActivity extends Activity {
    public Uri imageUri;
    public Uri selectedImageUri;
    EditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.all_in_one);
        // Kept in a field so that loadImage and onBackPressed can reach the editor.
        editorFragment = new EditorFragment();
        getFragmentManager().beginTransaction().add(R.id.all_in_one_container, editorFragment).commit();
    }

    /**
     * Hands selectedImageUri on as the editor's own gallery pick does, so it goes through the crop
     * screen into the editor.
     */
    public void loadImage(Bundle arguments) {
        // The arguments bundle is not read; only selectedImageUri goes into the intent.
        Intent data = new Intent();
        data.setData(selectedImageUri);
        // Calls the editor's result handler directly with request code 2 and RESULT_OK, instead of
        // starting a chooser.
        editorFragment.onActivityResult(2, RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the activity here; the editor's dialog
        // decides what happens.
        editorFragment.showExitDialog();
    }
}
