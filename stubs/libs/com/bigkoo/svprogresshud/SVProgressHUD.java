// Stand-in for the SVProgressHUD library's HUD: shows a status text over an activity in a small
// dialog. Error, success and info messages hide themselves after a moment; a plain status stays
// until dismiss(). The text sits in a TextView (id android.R.id.message) that is the dialog's
// content view.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows each status as plain white text in a dark rounded box, with no spinner for a plain status
 * and no icon for error, success or info, unlike the library's HUD, which draws those. Calls from
 * other threads are posted to the main looper, and the one dialog is built on the first show and
 * then reused.
 */
public class SVProgressHUD {
    private static final long MESSAGE_MILLIS = 1500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private Dialog dialog;
    private TextView textView;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showWithStatus(String status) {
        show(status, false);
    }

    public void showErrorWithStatus(String status) {
        show(status, true);
    }

    public void showSuccessWithStatus(String status) {
        show(status, true);
    }

    public void showInfoWithStatus(String status) {
        show(status, true);
    }

    public void dismiss() {
        onMain(hideTask);
    }

    private void show(final String status, final boolean hidesItself) {
        onMain(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(hideTask);
                Activity activity = activityOf(context);
                // A finished activity has no window to show on; without an activity there is none.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (dialog == null) {
                    dialog = build(activity);
                }
                textView.setText(status);
                dialog.show();
                if (hidesItself) {
                    handler.postDelayed(hideTask, MESSAGE_MILLIS);
                }
            }
        });
    }

    private void hide() {
        handler.removeCallbacks(hideTask);
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The activity's window is already gone, and the dialog with it.
        }
    }

    private Dialog build(Activity activity) {
        float dp = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * dp);
        textView = new TextView(activity);
        textView.setId(android.R.id.message);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(pad, pad, pad, pad);
        textView.setMaxWidth((int) (260 * dp));
        textView.setBackground(background);
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(textView);
        d.setCancelable(false);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return d;
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
