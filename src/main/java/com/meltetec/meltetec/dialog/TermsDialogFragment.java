/*
 * Shows a consent dialog that cannot be cancelled, with three switches and a terms text whose HTML
 * links can be followed. The continue button stays disabled and grey until all three switches are
 * on, because each switch change calls updateAgreeButton, which checks all three again. Continuing
 * records the agreement in shared preferences, asks the host CallerActivity to start the app and
 * closes the dialog. Exiting closes the dialog and finishes the host activity.
 */
package com.meltetec.meltetec.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.meltetec.meltetec.CallerActivity;
import com.meltetec.meltetec.Constants;
import com.meltetec.meltetec.MelteTecApp;
import com.meltetec.meltetec.R;
import com.meltetec.meltetec.databinding.FragmentTermsDialogBinding;

/**
 * Диалоговое окно дополнительного подтверждения согласия.
 */
public class TermsDialogFragment extends DialogFragment {
    /**
     * View binding set in onCreateView; every handler and updateAgreeButton read it, so none of
     * them may run before the view is created.
     */
    public FragmentTermsDialogBinding binding;

    public TermsDialogFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentTermsDialogBinding.inflate(inflater, container, false);
        // Removes the dialog's title bar; a window feature has to be requested before the dialog's
        // content is set, which is why it happens here during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // With cancelling off, back and outside taps do not close the dialog, so the continue and
        // exit buttons are the only ways out.
        setCancelable(false);

        // Each of these strings takes the app name as its format argument.
        binding.textMainDataTypes.setText(getString(R.string.regulations_data_types, getString(R.string.app_name)));
        binding.textConfirmDataTypes.setText(getString(R.string.regulations_data_types_accept, getString(R.string.app_name)));
        binding.textConfirmPermissions.setText(getString(R.string.regulations_permissions_accept, getString(R.string.app_name)));
        // The fromHtml overload that takes flags exists only from API 24 (N); older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.termOfUseLabel.setText(Html.fromHtml(getString(R.string.register_terms_of_use), Html.FROM_HTML_MODE_LEGACY));
        } else {
            binding.termOfUseLabel.setText(Html.fromHtml(getString(R.string.register_terms_of_use)));
        }
        binding.termOfUseLabel.setMovementMethod(LinkMovementMethod.getInstance()); // Ссылки активны

        // Starts disabled and opaque grey (ARGB 0xFF9E9E9E), the same state updateAgreeButton sets
        // while any switch is off.
        binding.agree.setEnabled(false);
        binding.agree.setBackgroundColor(0xFF9E9E9E);

        binding.agree.setOnClickListener(this::onAgreeClicked);
        binding.exit.setOnClickListener(this::onExitClicked);
        binding.switchRegulations.setOnCheckedChangeListener(this::onRegulationsToggled);
        binding.switchPermission.setOnCheckedChangeListener(this::onPermissionToggled);
        binding.switchDataTypes.setOnCheckedChangeListener(this::onDataTypesToggled);

        return binding.getRoot();
    }

    /**
     * Нажатие кнопки закрыть.
     */
    private void onExitClicked(View view) {
        exitApp();
    }

    /**
     * Нажатие кнопки продолжить.
     */
    private void onAgreeClicked(View view) {
        acceptTerms();
    }

    /**
     * The three switch listeners ignore the new value and work out the button state from all
     * switches together.
     */
    private void onRegulationsToggled(CompoundButton compoundButton, boolean b) {
        updateAgreeButton();
    }

    private void onPermissionToggled(CompoundButton compoundButton, boolean b) {
        updateAgreeButton();
    }

    private void onDataTypesToggled(CompoundButton compoundButton, boolean b) {
        updateAgreeButton();
    }

    /**
     * Принятие условий.
     */
    public final void acceptTerms() {
        // Stored in the preferences file named after MelteTecApp; apply() writes to disk in the
        // background while the in-memory value changes at once.
        getBaseActivity().getSharedPreferences(MelteTecApp.class.getName(), Context.MODE_PRIVATE)
                .edit().putBoolean(Constants.TERMS_AGREEMENT, true).apply();
        getBaseActivity().startApp();
        // Allowing state loss lets the dismissal go through even if the host has already saved its
        // instance state.
        dismissAllowingStateLoss();
    }

    /**
     * Выход из приложения.
     */
    public final void exitApp() {
        dismissAllowingStateLoss();
        getBaseActivity().finish();
    }

    /**
     * Обновление кнопки продолжить.
     */
    public final void updateAgreeButton() {
        // All three switches must be on; turning any one off disables the button again and
        // restores the grey.
        if (binding.switchDataTypes.isChecked() && binding.switchPermission.isChecked() && binding.switchRegulations.isChecked()) {
            binding.agree.setEnabled(true);
            binding.agree.setBackground(ContextCompat.getDrawable(getBaseActivity(), R.drawable.selector_warn));
        } else {
            binding.agree.setEnabled(false);
            binding.agree.setBackgroundColor(0xFF9E9E9E);
        }
    }

    /**
     * Получить основное активити.
     *
     * @return Основное активити.
     */
    public CallerActivity getBaseActivity() {
        // The cast requires the host activity to be a CallerActivity; any other host makes this
        // throw ClassCastException.
        return (CallerActivity) getActivity();
    }
}
