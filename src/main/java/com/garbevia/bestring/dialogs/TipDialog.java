/*
 * Shows a tip prompt for an order payment, lets the user build a tip from fixed-amount, percentage
 * or typed choices, and picks how the receipt is sent before reporting to the host activity. A
 * factory puts the payment, tip settings, tip cap and optional sponsorship totals in the
 * arguments. onCreate reads the button values, and onCreateDialog works out the untipped base and
 * wires the views. Every tip change updates paymentTip and calculatedPaymentAmountBeforeSurcharge
 * together, then calls refreshAmounts to redraw the grand total and re-check the OK button. OK
 * reports through TipDialogListener, and cancel first asks for an admin code.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.TipSettings;
import com.garbevia.bestring.printutils.ReceiptPrinterManager;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.Constants;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the TextWatcher for the custom tip field and as the listener for the receipt radio
 * group, so those callbacks below run on this fragment's own state.
 */
public class TipDialog extends DialogFragment implements TextWatcher, RadioGroup.OnCheckedChangeListener {
    /**
     * Fallbacks used by onCreate whenever the settings do not supply exactly three values; the
     * amounts are whole currency units and the percentages are whole percent.
     */
    private static final int[] DEFAULT_TIP_AMOUNTS = new int[]{1, 5, 10};
    private static final int[] DEFAULT_PERCENTAGES = new int[]{15, 20, 25};

    /**
     * Bundle keys shared by both factories and the lifecycle methods; only the sponsored factory
     * stores the subtotal, sponsor name and sponsorship entries, so readers of those keys must
     * allow null.
     */
    private static final String ARG_SUBTOTAL = "subtotal";
    private static final String ARG_SPONSOR_NAME = "sponsor_name";
    private static final String ARG_SPONSORSHIP = "sponsorship";
    private static final String ARG_MAX_TIP = "max_tip";
    private static final String ARG_PAYMENT = "payment";
    private static final String ARG_TIP_SETTINGS = "tip_settings";

    @BindView(R.id.btn_custom)
    Button btnCustom;
    @BindView(R.id.btn_first_amount)
    Button btnFirstAmount;
    @BindView(R.id.btn_first_percentage)
    RelativeLayout btnFirstPercentage;
    @BindView(R.id.btn_second_amount)
    Button btnSecondAmount;
    @BindView(R.id.btn_second_percentage)
    RelativeLayout btnSecondPercentage;
    @BindView(R.id.btn_third_amount)
    Button btnThirdAmount;
    @BindView(R.id.btn_third_percentage)
    RelativeLayout btnThirdPercentage;
    @BindView(R.id.custom_tip_holder)
    LinearLayout customTipHolder;
    @BindView(R.id.email_address_input)
    EditText emailAddressInput;
    @BindView(R.id.email_address_text)
    TextView emailAddressView;
    @BindView(R.id.email_layout)
    LinearLayout emailLayout;
    @BindView(R.id.first_percentage_amount)
    TextView firstPercentageAmountView;
    @BindView(R.id.first_percentage)
    TextView firstPercentageView;
    @BindView(R.id.grand_total)
    TextView grandTotalView;
    @BindView(R.id.banner_branding)
    ImageView imgBannerBranding;
    @BindView(R.id.tip_amount)
    EditText inputTip;
    @BindView(R.id.label_amount)
    TextView labelAmount;
    @BindView(R.id.option_email)
    RadioButton optionEmail;
    @BindView(R.id.option_no_receipt)
    RadioButton optionNoReceipt;
    @BindView(R.id.option_print)
    RadioButton optionPrint;
    @BindView(R.id.btn_ok)
    Button positiveButton;
    @BindView(R.id.print_options)
    RadioGroup printOptionsRadioGroup;
    @BindView(R.id.second_percentage_amount)
    TextView secondPercentageAmountView;
    @BindView(R.id.second_percentage)
    TextView secondPercentageView;
    @BindView(R.id.third_percentage_amount)
    TextView thirdPercentageAmountView;
    @BindView(R.id.third_percentage)
    TextView thirdPercentageView;

    /**
     * Running payment total without surcharge: it starts as the payment's total before surcharge,
     * and each tip change adds to it or rebuilds it, so it always includes the current tip.
     */
    private BigDecimal calculatedPaymentAmountBeforeSurcharge;
    private TipDialogListener mListener;
    private MenuCurrency mCurrency;
    private OrderPayment mPayment;
    private TipSettings tipSettings;
    /**
     * Upper bound on the tip; null means no cap, and both refreshAmounts and
     * updatePositiveButtonStatus skip the check in that case.
     */
    private BigDecimal maxTip;
    private int percentage1;
    private int percentage2;
    private int percentage3;
    /**
     * Base that the percentage tips are computed on and the figure OK compares the tip against;
     * fixed once in onCreateDialog.
     */
    private BigDecimal orderTotalWithoutTip;
    /**
     * Tip being built, seeded from the payment's existing tip; amount and percentage buttons add
     * to it, while typed input and clear replace it.
     */
    private BigDecimal paymentTip;
    private BigDecimal tipAmount1;
    private BigDecimal tipAmount2;
    private BigDecimal tipAmount3;

    /**
     * Plain factory with no sponsorship, so onCreateDialog derives the base from the payment
     * itself; the dialog cannot be dismissed by back press or outside touch.
     */
    public static TipDialog newInstance(TipSettings tipSettings, OrderPayment payment, BigDecimal maxTip) {
        TipDialog frag = new TipDialog();
        frag.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        args.putParcelable(ARG_TIP_SETTINGS, tipSettings);
        args.putSerializable(ARG_MAX_TIP, maxTip);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Sponsored factory: the original total is used as the tip base only when both it and
     * sponsorship are above zero, as decided in onCreateDialog.
     */
    public static TipDialog newInstance(TipSettings tipSettings, OrderPayment payment, BigDecimal originalTotal,
                                        String sponsorName, BigDecimal sponsorship, BigDecimal maxTip) {
        TipDialog frag = new TipDialog();
        frag.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT, payment);
        args.putParcelable(ARG_TIP_SETTINGS, tipSettings);
        args.putSerializable(ARG_SUBTOTAL, originalTotal);
        args.putString(ARG_SPONSOR_NAME, sponsorName);
        args.putSerializable(ARG_SPONSORSHIP, sponsorship);
        args.putSerializable(ARG_MAX_TIP, maxTip);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, so the fragment must be built through a factory and
        // not the bare constructor.
        tipSettings = getArguments().getParcelable(ARG_TIP_SETTINGS);
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
        maxTip = (BigDecimal) getArguments().getSerializable(ARG_MAX_TIP);

        int[] amounts = tipSettings.getAmountValues();

        // A null array or one with any length other than three falls back to the defaults as a
        // whole, so partial settings are never mixed with defaults.
        if (amounts == null || amounts.length != 3) {
            amounts = DEFAULT_TIP_AMOUNTS;
        }

        // Values are whole numbers; the amount buttons later show them through intValue, so a
        // setting of 5 reads as 5 and adds exactly 5.00 when tapped.
        tipAmount1 = new BigDecimal(amounts[0]);
        tipAmount2 = new BigDecimal(amounts[1]);
        tipAmount3 = new BigDecimal(amounts[2]);

        int[] percentages = tipSettings.getPercentageValues();

        if (percentages == null || percentages.length != 3) {
            percentages = DEFAULT_PERCENTAGES;
        }

        percentage1 = percentages[0];
        percentage2 = percentages[1];
        percentage3 = percentages[2];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_tip, null);

        // Views must be bound before any of the field setters below; the same view tree is passed
        // to the builder at the end.
        ButterKnife.bind(this, customView);

        mCurrency = ShoppingCart.getInstance().getShoppingCartCurrency();

        // Taken from the payment so that a tip already on it is kept and built on, not lost.
        paymentTip = mPayment.getTip();

        BigDecimal originalOrderTotal = (BigDecimal) getArguments().getSerializable(ARG_SUBTOTAL);

        if (originalOrderTotal == null) {
            originalOrderTotal = BigDecimal.ZERO;
        }

        BigDecimal sponsorship = (BigDecimal) getArguments().getSerializable(ARG_SPONSORSHIP);

        if (sponsorship == null) {
            sponsorship = BigDecimal.ZERO;
        }

        calculatedPaymentAmountBeforeSurcharge = mPayment.getTotalBeforeSurcharge();

        // Sponsored case: the pre-sponsorship total is the base. Otherwise the existing tip is
        // removed from the payment total, e.g. total 50.00 with tip 5.00 gives a base of 45.00.
        if (originalOrderTotal.compareTo(BigDecimal.ZERO) > 0 && sponsorship.compareTo(BigDecimal.ZERO) > 0) {
            orderTotalWithoutTip = originalOrderTotal;
        } else {
            orderTotalWithoutTip = calculatedPaymentAmountBeforeSurcharge.subtract(paymentTip);
        }

        // Draws the grand total and sets the OK button before any tip has changed, so the cap
        // check also applies to a tip carried over from the payment.
        refreshAmounts();

        // Rounded half up to cents, e.g. base 42.50 at 15 percent: 637.50 / 100 = 6.375, shown as
        // 6.38. The click handlers repeat the same formula, so the label matches the amount added.
        BigDecimal firstPercentagePrice = orderTotalWithoutTip
                .multiply(new BigDecimal(percentage1))
                .divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

        firstPercentageAmountView.setText(DisplayPriceFormatter.format(firstPercentagePrice, ShoppingCart.getInstance().getShoppingCartCurrency()));
        firstPercentageView.setText(getString(R.string.percentage_amount, percentage1));

        BigDecimal secondPercentagePrice = orderTotalWithoutTip.multiply(new BigDecimal(percentage2)).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

        secondPercentageAmountView.setText(DisplayPriceFormatter.format(secondPercentagePrice, ShoppingCart.getInstance().getShoppingCartCurrency()));
        secondPercentageView.setText(getString(R.string.percentage_amount, percentage2));

        BigDecimal thirdPercentagePrice = orderTotalWithoutTip.multiply(new BigDecimal(percentage3)).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);

        thirdPercentageAmountView.setText(DisplayPriceFormatter.format(thirdPercentagePrice, ShoppingCart.getInstance().getShoppingCartCurrency()));
        thirdPercentageView.setText(getString(R.string.percentage_amount, percentage3));

        btnFirstAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount1.intValue()));
        btnSecondAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount2.intValue()));
        btnThirdAmount.setText(getString(R.string.cash_amount_no_decimals, tipAmount3.intValue()));

        // Each group of three buttons is shown or hidden together from its own setting; a later
        // check may hide the percentage group again.
        if (tipSettings.isAmountButtonsEnabled()) {
            btnFirstAmount.setVisibility(View.VISIBLE);
            btnSecondAmount.setVisibility(View.VISIBLE);
            btnThirdAmount.setVisibility(View.VISIBLE);
        } else {
            btnFirstAmount.setVisibility(View.GONE);
            btnSecondAmount.setVisibility(View.GONE);
            btnThirdAmount.setVisibility(View.GONE);
        }

        if (tipSettings.isPercentageButtonsEnabled()) {
            btnFirstPercentage.setVisibility(View.VISIBLE);
            btnSecondPercentage.setVisibility(View.VISIBLE);
            btnThirdPercentage.setVisibility(View.VISIBLE);
        } else {
            btnFirstPercentage.setVisibility(View.GONE);
            btnSecondPercentage.setVisibility(View.GONE);
            btnThirdPercentage.setVisibility(View.GONE);
        }

        if (tipSettings.isManualEntryButtonsEnabled()) {
            btnCustom.setVisibility(View.VISIBLE);

            // The filter checks dest, the text as it is before this edit, against digits with at
            // most one decimal digit, an empty string or a lone dot; returning an empty string
            // drops the typed characters and returning null keeps them.
            inputTip.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // A lone dot is refused as the first character, so the field cannot start with
                    // a dot.
                    if (source.toString().equals(".") && dest.length() == 0) {
                        return "";
                    }

                    Matcher mMatcher = Pattern.compile("[0-9]+((\\.[0-9]{0,1})?)||(\\.)?").matcher(dest);
                    if (!mMatcher.matches()) {
                        return "";
                    }

                    return null;
                }
            }
            });

            // Registered before the prefill below, so the setText call runs afterTextChanged and
            // rebuilds the tip and total from the payment's amount before tip.
            inputTip.addTextChangedListener(this);

            // An existing tip goes into the typed field, and the percentage and amount buttons are
            // locked; they stay locked until clear re-enables the percentage group. The amount
            // buttons are not re-enabled there.
            if (paymentTip.compareTo(BigDecimal.ZERO) > 0) {
                inputTip.setText(String.valueOf(paymentTip));

                btnFirstPercentage.setEnabled(false);
                btnSecondPercentage.setEnabled(false);
                btnThirdPercentage.setEnabled(false);

                btnFirstAmount.setEnabled(false);
                btnSecondAmount.setEnabled(false);
                btnThirdAmount.setEnabled(false);
            }
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the other
            // groups.
            btnCustom.setVisibility(View.INVISIBLE);
        }

        // Runs after the settings check so that a zero or negative base always hides the
        // percentage buttons, even when the settings enable them.
        if (orderTotalWithoutTip.compareTo(BigDecimal.ZERO) <= 0) {
            btnFirstPercentage.setVisibility(View.GONE);
            btnSecondPercentage.setVisibility(View.GONE);
            btnThirdPercentage.setVisibility(View.GONE);
        }

        // These two tender types show the payment's email as read-only text and no receipt
        // choices. Other non-null types get the radio group, and a null type gets neither.
        if (mPayment.getType() == TenderType.OPEN_LOOP || mPayment.getType() == TenderType.PATRON_LOADED_FUNDS) {
            emailLayout.setVisibility(View.VISIBLE);
            emailAddressView.setVisibility(View.VISIBLE);
            emailAddressView.setText(mPayment.getEmail());
        } else if (mPayment.getType() != null) {
            printOptionsRadioGroup.setVisibility(View.VISIBLE);

            if (mPayment.getEmail() != null) {
                emailAddressInput.setText(mPayment.getEmail());
            }

            emailAddressInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty address disables OK directly; any other text is left to
                    // updatePositiveButtonStatus, which also applies the tip cap and the email
                    // pattern.
                    if (s.length() == 0) {
                        positiveButton.setEnabled(false);
                    } else {
                        updatePositiveButtonStatus();
                    }
                }
            });

            ReceiptOptions receiptOptions = ShoppingCart.getInstance().getMenu().getReceiptOptions();

            // Computed once and used twice: for the Print option's visibility and for the PRINT
            // default below.
            boolean isPrintAvailable = isPrintAvailable(getActivity(), mPayment, receiptOptions);

            if (isPrintAvailable) {
                optionPrint.setVisibility(View.VISIBLE);
            } else {
                optionPrint.setVisibility(View.GONE);
            }

            // Sets the starting receipt choice from the menu settings; a PRINT default falls back
            // to no receipt when printing is unavailable, so a hidden option is never checked.
            switch (receiptOptions.getDefaultReceiptType()) {
                case NO_RECEIPT:
                    optionNoReceipt.setChecked(true);
                    break;
                case EMAIL:
                    optionEmail.setChecked(true);
                    emailLayout.setVisibility(View.VISIBLE);
                    emailAddressInput.setVisibility(View.VISIBLE);
                    break;
                case PRINT:
                    if (isPrintAvailable) {
                        optionPrint.setChecked(true);
                    } else {
                        optionNoReceipt.setChecked(true);
                    }
                    break;
                default:
                    break;
            }

            // Attached after the default is checked, so setting the default does not run
            // onCheckedChanged or force the keyboard open.
            printOptionsRadioGroup.setOnCheckedChangeListener(this);

            // With email as the default, OK starts disabled until the prefilled or typed address
            // matches the email pattern.
            if (optionEmail.isChecked()) {
                if (!Patterns.EMAIL_ADDRESS.matcher(emailAddressInput.getText().toString()).matches()) {
                    positiveButton.setEnabled(false);
                }
            }
        }

        int bannerBrandingId = BrandingUtils.getBannerBrandingImage(getActivity());
        // A positive value is taken as a drawable resource id; otherwise the banner keeps its
        // layout visibility.
        if (bannerBrandingId > 0) {
            imgBannerBranding.setVisibility(View.VISIBLE);
            imgBannerBranding.setImageResource(bannerBrandingId);
        }

        AlertDialog.Builder builder;

        // That reader device uses the default dialog theme; every other device gets a light
        // full-screen theme without a title bar.
        if (EmvSwipeReader.isWisePOSE()) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        }
        builder.setView(customView);
        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // The keyboard stays hidden when the dialog opens, and pan mode moves the content so a
            // focused field stays visible.
            dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TipDialogListener, or this cast throws as soon as the
        // fragment attaches.
        mListener = (TipDialogListener) activity;
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Cancelling needs the menu's admin code; only the success callback dismisses this dialog
        // and reports the cancellation, so a failed or abandoned code entry leaves the tip dialog
        // open.
        AdminCodeEntryDialog.newInstance(
                ShoppingCart.getInstance().getMenu().getAdminCode(),
                R.string.dlg_title_admin_code,
                getString(R.string.admin_code), fragment -> {
                    dismiss();
                    mListener.onTipCancelled();
                }).show(getFragmentManager(), "CancelSignature");
    }

    @OnClick(R.id.btn_first_amount)
    void onBtn1DollarClick() {
        // Amount taps add up, e.g. tapping the 5 button twice on a zero tip gives 10; the running
        // total grows by the same amount so the two stay in step.
        paymentTip = paymentTip.add(tipAmount1);
        calculatedPaymentAmountBeforeSurcharge = calculatedPaymentAmountBeforeSurcharge.add(tipAmount1);
        refreshAmounts();
    }

    @OnClick(R.id.btn_second_amount)
    void onBtn5DollarsClick() {
        paymentTip = paymentTip.add(tipAmount2);
        calculatedPaymentAmountBeforeSurcharge = calculatedPaymentAmountBeforeSurcharge.add(tipAmount2);
        refreshAmounts();
    }

    @OnClick(R.id.btn_third_amount)
    void onBtn10DollarsClick() {
        paymentTip = paymentTip.add(tipAmount3);
        calculatedPaymentAmountBeforeSurcharge = calculatedPaymentAmountBeforeSurcharge.add(tipAmount3);
        refreshAmounts();
    }

    @OnClick(R.id.btn_first_percentage)
    void onBtn15PercentClick() {
        // Same rounding as the label in onCreateDialog. The computed tip is added to any tip
        // already built, e.g. 3 from an amount button plus 15 percent of 40.00 gives 9.00.
        BigDecimal tipAmount = orderTotalWithoutTip.multiply(new BigDecimal(percentage1)).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        paymentTip = paymentTip.add(tipAmount);
        calculatedPaymentAmountBeforeSurcharge = calculatedPaymentAmountBeforeSurcharge.add(tipAmount);
        // All three percentage buttons and the typed field are locked after one percentage tap, so
        // only one percentage can be added until clear; the chosen button is marked selected.
        btnFirstPercentage.setEnabled(false);
        btnFirstPercentage.setSelected(true);
        btnSecondPercentage.setEnabled(false);
        btnThirdPercentage.setEnabled(false);
        inputTip.setEnabled(false);
        refreshAmounts();
    }

    @OnClick(R.id.btn_second_percentage)
    void onBtn20PercentClick() {
        BigDecimal tipAmount = orderTotalWithoutTip.multiply(new BigDecimal(percentage2)).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        paymentTip = paymentTip.add(tipAmount);
        calculatedPaymentAmountBeforeSurcharge = calculatedPaymentAmountBeforeSurcharge.add(tipAmount);
        btnFirstPercentage.setEnabled(false);
        btnSecondPercentage.setEnabled(false);
        btnSecondPercentage.setSelected(true);
        btnThirdPercentage.setEnabled(false);
        inputTip.setEnabled(false);
        refreshAmounts();
    }

    @OnClick(R.id.btn_third_percentage)
    void onBtn25PercentClick() {
        BigDecimal tipAmount = orderTotalWithoutTip.multiply(new BigDecimal(percentage3)).divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
        paymentTip = paymentTip.add(tipAmount);
        calculatedPaymentAmountBeforeSurcharge = calculatedPaymentAmountBeforeSurcharge.add(tipAmount);
        btnFirstPercentage.setEnabled(false);
        btnSecondPercentage.setEnabled(false);
        btnThirdPercentage.setEnabled(false);
        btnThirdPercentage.setSelected(true);
        inputTip.setEnabled(false);
        refreshAmounts();
    }

    @OnClick(R.id.btn_clear)
    void onBtnClearClick() {
        // Resets to the payment's amount before tip, not to the tip the dialog opened with, so a
        // tip carried over from the payment is removed as well.
        paymentTip = BigDecimal.ZERO;
        calculatedPaymentAmountBeforeSurcharge = mPayment.getAmountBeforeTip();
        btnFirstPercentage.setEnabled(true);
        btnFirstPercentage.setSelected(false);
        btnSecondPercentage.setEnabled(true);
        btnSecondPercentage.setSelected(false);
        btnThirdPercentage.setEnabled(true);
        btnThirdPercentage.setSelected(false);
        inputTip.setEnabled(true);
        // The watcher is detached while the field is emptied, so afterTextChanged does not run for
        // this reset; refreshAmounts below redraws the total instead.
        inputTip.removeTextChangedListener(this);
        inputTip.setText("");
        inputTip.addTextChangedListener(this);
        // The custom entry area is folded back behind its button only when manual entry is
        // allowed, so the button stays hidden when the settings disable it.
        if (tipSettings.isManualEntryButtonsEnabled()) {
            customTipHolder.setVisibility(View.GONE);
            btnCustom.setVisibility(View.VISIBLE);
        }
        refreshAmounts();

        hideSoftKeyboard(getActivity());
    }

    @OnClick(R.id.btn_custom)
    void onCustomClick() {
        // Swaps the custom button for the entry area and forces the keyboard open with the field
        // focused.
        btnCustom.setVisibility(View.GONE);
        customTipHolder.setVisibility(View.VISIBLE);
        inputTip.requestFocus();
        showSoftKeyboard();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // Only when the items total is positive and the tip is larger than the untipped base, e.g.
        // tip 50.00 on a 40.00 base, is a confirmation shown; otherwise the tip goes out straight
        // away.
        if ((ShoppingCart.getInstance().getOriginalItemsTotal().compareTo(BigDecimal.ZERO) > 0) &&
                (paymentTip.compareTo(orderTotalWithoutTip) > 0)) {

            View infoDialogView = View.inflate(getActivity(), R.layout.dialog_tip_exceeds_subtotal, null);

            AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
            infoDialogBuilder.setCancelable(false).setView(infoDialogView);
            infoDialogBuilder.setTitle(R.string.dlg_tip_exceeds_order_total_title);

            AlertDialog dialog = infoDialogBuilder.create();

            ((TextView) infoDialogView.findViewById(R.id.order_total)).setText(DisplayPriceFormatter.format(orderTotalWithoutTip, ShoppingCart.getInstance().getShoppingCartCurrency()));
            ((TextView) infoDialogView.findViewById(R.id.tip)).setText(DisplayPriceFormatter.format(paymentTip, ShoppingCart.getInstance().getShoppingCartCurrency()));
            Button yesBtn = infoDialogView.findViewById(R.id.btn_ok);

            // Yes sends the tip as it is; No runs the full clear, dropping the tip to zero, and
            // leaves the tip dialog open for a new choice.
            yesBtn.setOnClickListener(view1 -> {
                applyTheTip();
                dialog.dismiss();
            });

            Button noBtn = infoDialogView.findViewById(R.id.btn_cancel);
            noBtn.setOnClickListener(view1 -> {
                onBtnClearClick();
                dialog.dismiss();
            });

            dialog.show();
        } else {
            applyTheTip();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typed text replaces the tip and is not added to it, so earlier amount-button additions
        // are lost once the field changes.
        double tip = 0;

        if (s.length() > 0) {
            // A lone dot counts as zero, and any non-empty text locks the percentage buttons;
            // emptying the field unlocks them.
            if (!s.toString().equals(".")) {
                tip = Double.valueOf(s.toString());
            }

            btnFirstPercentage.setEnabled(false);
            btnSecondPercentage.setEnabled(false);
            btnThirdPercentage.setEnabled(false);
        } else {
            btnFirstPercentage.setEnabled(true);
            btnSecondPercentage.setEnabled(true);
            btnThirdPercentage.setEnabled(true);
        }

        // The total is rebuilt from the payment's amount before tip, e.g. typed 7.5 on 40.00 gives
        // 47.50 before surcharge.
        paymentTip = BigDecimal.valueOf(tip);
        calculatedPaymentAmountBeforeSurcharge = mPayment.getAmountBeforeTip().add(paymentTip);
        refreshAmounts();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Choosing email shows the address field, focuses it and forces the keyboard; any other
        // choice hides the field and the keyboard for it.
        if (checkedId == R.id.option_email) {
            emailLayout.setVisibility(View.VISIBLE);
            emailAddressInput.setVisibility(View.VISIBLE);
            emailAddressInput.requestFocus();
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            emailLayout.setVisibility(View.GONE);
            emailAddressInput.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailAddressInput.getWindowToken(), 0);
            }
        }

        // Switching options can enable or disable OK, since only the email choice needs a valid
        // address.
        updatePositiveButtonStatus();
    }

    private void refreshAmounts() {
        // A surcharge is added only to the displayed grand total; a zero percentage shows the
        // running total as it is.
        if (mPayment.getSurchargePercentage() > 0.0d) {
            BigDecimal surchargeAmount = getSurchargeAmount();
            grandTotalView.setText(DisplayPriceFormatter.format(calculatedPaymentAmountBeforeSurcharge.add(surchargeAmount), mCurrency));
        } else {
            grandTotalView.setText(DisplayPriceFormatter.format(calculatedPaymentAmountBeforeSurcharge, mCurrency));
        }

        // The warning toast needs a positive items total, but updatePositiveButtonStatus disables
        // OK for any tip over the cap, whatever the items total.
        if (maxTip != null && paymentTip.compareTo(maxTip) > 0 &&
                ShoppingCart.getInstance().getOriginalItemsTotal().compareTo(BigDecimal.ZERO) > 0) {
            Toast.makeText(getActivity(), getString(R.string.err_tip_exceeds_balance, maxTip.toString()), Toast.LENGTH_SHORT).show();
        }

        updatePositiveButtonStatus();
    }

    private void applyTheTip() {
        if (optionEmail.isChecked()) {
            // The email overload carries the typed address. Every other case uses the print
            // overload, which gets false for no receipt and also for email-only tenders.
            mListener.onTipPositiveClick(paymentTip, emailAddressInput.getText().toString());
        } else {
            mListener.onTipPositiveClick(paymentTip, optionPrint.isChecked());
        }

        // Dismisses right after notifying, so the listener runs while the dialog is still
        // attached.
        dismiss();
    }

    /**
     * Printing needs a configured printer and enabled receipt options, plus either this tender
     * listed as printable or a chip payment where chip is listed, or swipe is enabled on the menu
     * and swipe is listed.
     */
    static boolean isPrintAvailable(Context context, OrderPayment payment, ReceiptOptions receiptOptions) {
        return ReceiptPrinterManager.isPrinterConfigured(context) && receiptOptions.isEnabled()
                && (receiptOptions.getPrintableTenders().contains(payment.getType()) ||
                (payment.getType() == TenderType.CREDIT_DIP) && (receiptOptions.getPrintableTenders().contains(TenderType.CREDIT_DIP) ||
                        (ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled() && receiptOptions.getPrintableTenders().contains(TenderType.CREDIT_SWIPE))));
    }

    private BigDecimal getSurchargeAmount() {
        BigDecimal percentage = BigDecimal.valueOf(mPayment.getSurchargePercentage());
        // Uses the payment's amount before tip plus the current tip.
        BigDecimal amount = mPayment.getAmountBeforeTip().add(paymentTip);

        // The division by 100 rounds half up to 2 places, once: e.g. amount before tip 40.00 plus
        // tip 6.00 at 3.5 percent: 46.00 × 3.5 = 161.000, divided by 100 is 1.61. The base leaves
        // out any amount-button taps folded into calculatedPaymentAmountBeforeSurcharge.
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).multiply(percentage)
                .divide(Constants.BIG_DECIMAL_HUNDRED, 2, RoundingMode.HALF_UP);
    }

    private void updatePositiveButtonStatus() {

        // The cap check comes first, so going over it disables OK even with a valid email.
        if (maxTip != null && paymentTip.compareTo(maxTip) > 0) {
            positiveButton.setEnabled(false);
        } else if (optionEmail.isChecked()) {
            // With email chosen, OK follows whether the text matches the platform email pattern.
            positiveButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(emailAddressInput.getText().toString()).matches());
        } else {
            positiveButton.setEnabled(true);
        }
    }

    private void hideSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the tip field's window token, so it closes a keyboard opened for the custom
            // tip.
            imm.hideSoftInputFromWindow(inputTip.getWindowToken(), 0);
        }
    }

    /**
     * SHOW_FORCED toggles the keyboard on; calling it while the keyboard is already showing can
     * hide it instead.
     */
    private void showSoftKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Implemented by the host activity. Exactly one positive callback runs per confirmed tip,
     * chosen by whether email was the receipt option, and cancel follows a successful admin code.
     */
    public interface TipDialogListener {
        void onTipPositiveClick(BigDecimal tip, String email);

        void onTipPositiveClick(BigDecimal tip, boolean printReceipt);

        void onTipCancelled();
    }
}
