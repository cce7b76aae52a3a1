/*
 * Asks which email address an order should go to: either the registered address passed in through
 * the arguments or a newly typed one. The choice goes to a SendEmailOrderDialogListener.
 * onCreateDialog sets the starting state from whether a registered address exists. It then
 * attaches a radio-group listener and a text watcher that both call validateEmail, which alone
 * decides whether OK is enabled while the new-address option is active. onOKClick reads whichever
 * source is checked, reports it, hides the keyboard and dismisses. The keyboard helpers share the
 * activity's input method service.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

/**
 * Dialog to input the email to send order to.
 */

public class SendEmailOrderDialog extends DialogFragment {

    /**
     * Bundle key for the registered address; a null value under it means no address is registered.
     */
    private static final String ARG_REGISTERED_EMAIL = "registered_email";

    @BindView(R.id.registered_email_value)
    TextView registeredEmailValue;

    @BindView(R.id.use_registered_email)
    RadioButton useRegisteredEmail;

    @BindView(R.id.use_new_email)
    RadioButton useNewEmail;

    @BindView(R.id.new_email_input)
    EditText newEmailInput;

    @BindView(R.id.order_email_option)
    RadioGroup orderEmailOption;

    @BindView(R.id.btn_ok)
    Button positiveButton;

    /**
     * Held only in this field, not in the arguments bundle, so only an instance made by
     * newInstance has it until the fragment is recreated.
     */
    private SendEmailOrderDialogListener sendEmailOrderDialogListener;

    public interface SendEmailOrderDialogListener {
        void onSendEmailOrderClick(String email);
    }

    /**
     * Not cancelable, so a back press or an outside tap does not close it; only the OK and Cancel
     * buttons end the dialog.
     */
    public static SendEmailOrderDialog newInstance(String registeredEmail, SendEmailOrderDialogListener sendEmailOrderDialogListener) {
        SendEmailOrderDialog f = new SendEmailOrderDialog();
        f.setSendEmailOrderDialogListener(sendEmailOrderDialogListener);

        Bundle args = new Bundle();
        args.putString(ARG_REGISTERED_EMAIL, registeredEmail);
        f.setArguments(args);
        f.setCancelable(false);

        return f;
    }

    private void setSendEmailOrderDialogListener(SendEmailOrderDialogListener sendEmailOrderDialogListener) {
        this.sendEmailOrderDialogListener = sendEmailOrderDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogContent = inflater.inflate(R.layout.dialog_send_order_email, null);

        // Binding must happen before the branch below, which touches the bound views.
        ButterKnife.bind(this, dialogContent);

        String registeredEmail = getArguments().getString(ARG_REGISTERED_EMAIL);

        // With no registered address, the new-address option is forced and OK starts disabled,
        // because the input is empty and validateEmail has not run yet. Otherwise the registered
        // address is preselected and usable as shown, so OK starts enabled.
        if (registeredEmail == null) {
            registeredEmailValue.setText(getString(R.string.txt_no_email_registered));
            useRegisteredEmail.setEnabled(false);
            useNewEmail.toggle();
            newEmailInput.requestFocus();
            positiveButton.setEnabled(false);
        } else {
            registeredEmailValue.setText(registeredEmail);
            newEmailInput.setEnabled(false);
            useRegisteredEmail.toggle();
            positiveButton.setEnabled(true);

            hideSoftKeyboard();
        }

        // Attached after the initial toggle above, so that toggle does not fire this listener,
        // show the keyboard or run validation. Switching to the new address re-checks the text
        // already in the field, so earlier input can enable OK at once; switching back always
        // enables OK.
        orderEmailOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.use_new_email) {
                    newEmailInput.setEnabled(true);
                    showSoftKeyboard();

                    validateEmail(newEmailInput.getText().toString());
                } else {
                    newEmailInput.setEnabled(false);
                    hideSoftKeyboard();

                    // register email
                    positiveButton.setEnabled(true);
                }
            }
        });

        // Validates on every edit; typing is only possible while the new-address option has
        // enabled the field.
        newEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateEmail(s.toString());
            }
        });

        builder.setTitle(R.string.dlg_send_email_order_title).setView(dialogContent);
        AlertDialog dialog = builder.create();

        // Keeps the keyboard from opening when the registered address is preselected.
        if (registeredEmail != null && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        TextView title = getDialog().getWindow().findViewById(android.R.id.message);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.dialog_text_size));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        String emailTo;

        // The registered option can only be checked when an address was registered, so the label
        // then holds that address rather than the no-email text.
        if (useRegisteredEmail.isChecked()) {
            emailTo = registeredEmailValue.getText().toString();
        } else {
            emailTo = newEmailInput.getText().toString();
        }

        // After recreation the field is empty; the host is then the target fragment.
        if (sendEmailOrderDialogListener == null && getTargetFragment() instanceof SendEmailOrderDialogListener)
            sendEmailOrderDialogListener = (SendEmailOrderDialogListener) getTargetFragment();
        sendEmailOrderDialogListener.onSendEmailOrderClick(emailTo);

        // Runs before dismiss, while newEmailInput still has a window token to hide the keyboard
        // from.
        hideSoftKeyboard();

        dismiss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        hideSoftKeyboard();

        dismiss();
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(newEmailInput.getWindowToken(), 0);
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the keyboard's current state, so this shows the keyboard when it
        // is hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void validateEmail(String email) {
        boolean isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();

        if (isValid) {
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setEnabled(false);
        }
    }
}
