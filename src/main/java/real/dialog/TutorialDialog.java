/*
 * Presents three guide buttons that each open a video link and then close the dialog, plus one
 * button that turns off a stored first-use flag and one that only hides the dialog. The
 * constructor wires everything against the inflated notice view. openVideo maps a button's type
 * number to a link and relies on the context field.
 */
package real.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import imageeffect.EffectPrefs;
import imageeffect.ImageUtils;
import vila.android.pro.photo.R;

public class TutorialDialog extends AlertDialog {
    Context context;
    AlertDialog dialog;
    Button guideButton;
    Button blurGuideButton;
    Button grayGuideButton;
    public TutorialDialog(Context context) {
        super(context);
        this.context = context;
        dialog = this;
        View noticeView = LayoutInflater.from(context).inflate(R.layout.tutorial_noticec,null);
        guideButton = (Button)noticeView.findViewById(R.id.notice_bt_guide);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video is launched before dismiss, so the dialog is still showing when
                // startActivity runs.
                openVideo(1);
                dialog.dismiss();
            }
        });
        blurGuideButton = (Button)noticeView.findViewById(R.id.notice_bt_guide_blur);
        blurGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(2);
                dialog.dismiss();
            }
        });
        grayGuideButton = (Button)noticeView.findViewById(R.id.notice_bt_guide_gray);
        grayGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(3);
                dialog.dismiss();
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, "Don't show again" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores false as the first-use flag before closing; the HIDE button below leaves
                // the flag as it is.
                EffectPrefs.saveFirstUse(context,false);
                TutorialDialog.this.dialog.dismiss();
            }
        });
        setButton(DialogInterface.BUTTON_POSITIVE, "HIDE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TutorialDialog.this.dialog.dismiss();
            }
        });
        setView(noticeView);
        setTitle(ImageUtils.colorHtml(
                context.getResources().getColor(R.color.title_color),
                context.getResources().getString(R.string.tutorial_title)
        ));
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(TutorialDialog.this.dialog);
            }
        });
    }
    public void openVideo(int type){
        // Types 1 and 2 choose their own link; any other value, including 3, falls to the last
        // branch.
        if(type == 1){
            // ACTION_VIEW lets whichever installed app handles the link display it.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=VIDEO_ID_1&feature=youtu.be")));
        }else if(type == 2){
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=VIDEO_ID_2")));
        }else {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=VIDEO_ID_3&feature=youtu.be")));
        }
    }
}
