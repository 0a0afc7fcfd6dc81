/* Stand-in for the GalleryFinal fork: a spinner dialog with an optional message. */
package cn.finalteam.galleryfinal.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private final TextView message;

    public LoadingDialog(Context context, String msg) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setText(msg);
        content.addView(message);
        setContentView(content);
    }

    public void setTextViewInVisible() {
        message.setVisibility(TextView.GONE);
    }

    public void setAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
