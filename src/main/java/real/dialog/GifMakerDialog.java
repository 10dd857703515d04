/*
 * Shows a looping frame animation with two choices: the positive button opens a store details page
 * when a network is up, and Cancel adds one to a stored counter. The constructor starts the
 * animation, wires both buttons, sets the view and title, and applies the background when the
 * dialog is shown. doVote relies on isNetworkAvailable and on the context kept in the field.
 */
package real.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import imageeffect.EffectPrefs;
import imageeffect.ImageUtils;
import vila.android.pro.photo.R;

public class GifMakerDialog extends AlertDialog {
    Context context;
    ImageView gifView;
    AnimationDrawable animation;
    AlertDialog dialog;
    public GifMakerDialog(Context context) {
        super(context);
        this.context = context;
        dialog = this;
        View view = LayoutInflater.from(context).inflate(R.layout.gif_maker_ad,null);
        gifView = (ImageView) view.findViewById(R.id.gif_maker_im);
        gifView.setBackgroundResource(R.drawable.gif_maker_back);
        // The background resource must be an animation-list drawable or this cast throws
        // ClassCastException; the animation is started here in the constructor.
        animation = (AnimationDrawable)gifView.getBackground();
        animation.start();

        setButton(DialogInterface.BUTTON_POSITIVE, this.context.getResources().getString(R.string.gif_maker_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GifMakerDialog.this.dialog.dismiss();
                doVote();
            }
        });
       setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               GifMakerDialog.this.dialog.dismiss();
               // Reads the stored count and saves it plus one, so two Cancel presses starting from
               // 0 leave 2.
               int value = EffectPrefs.getEasyGif(GifMakerDialog.this.context);
               EffectPrefs.saveEasyGif(GifMakerDialog.this.context,value + 1);
           }
       });
        setView(view);
        setTitle(ImageUtils.colorHtml(
                context.getResources().getColor(R.color.title_color),
                context.getResources().getString(R.string.gif_maker_title)
        ));
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(GifMakerDialog.this.dialog);
            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, while a connection still being set up counts
        // as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    public void doVote(){
        if(isNetworkAvailable()){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.example.animation"));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            // Without a network only a short toast appears and nothing is opened.
            Toast.makeText(context,context.getResources().getString(R.string.connection_err),Toast.LENGTH_SHORT).show();
        }
    }
}
