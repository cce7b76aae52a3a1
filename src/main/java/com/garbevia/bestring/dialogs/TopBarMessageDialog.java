/*
 * Shows a cancelable, undimmed message dialog pinned to the top-right corner, just below the
 * toolbar. newInstance stores the text in the arguments and onCreate reads it back. onCreateDialog
 * inflates the layout, binds messageView, sets the text and positions the window. onStart then
 * sets the window's width from a dimension resource.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;

public class TopBarMessageDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "MESSAGE";

    @BindView(R.id.message)
    TextView messageView;

    private String message;

    public static TopBarMessageDialog newInstance(String message) {
        TopBarMessageDialog dialogFragment = new TopBarMessageDialog();
        dialogFragment.setCancelable(true);
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        message = getArguments().getString(ARG_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_top_bar_message, null);
        ButterKnife.bind(this, view);
        messageView.setText(message);
        AlertDialog.Builder messageBoxBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
        messageBoxBuilder.setView(view);
        AlertDialog messageBox = messageBoxBuilder.create();

        Window window = messageBox.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();

            // The gravity anchors the window to the top-right corner. Clearing FLAG_DIM_BEHIND
            // leaves the screen behind undimmed, and y moves the window down by the toolbar height
            // in pixels so it sits below the toolbar.
            wlp.gravity = Gravity.TOP | Gravity.RIGHT;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            int topDimens = (int) getResources().getDimension(R.dimen.toolbar_height);
            wlp.y = topDimens;
            window.setAttributes(wlp);
            window.setLayout(view.getWidth(), view.getHeight());
        }

        return messageBox;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            // onStart runs after onCreateDialog, so this pixel width and the WRAP_CONTENT height
            // replace the layout set when the dialog was built.
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.heartbeat_info_dialog_width);
            getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
