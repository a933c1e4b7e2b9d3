/*
 * Shows a profile popup that cannot be cancelled, with a name field, a gender spinner, and pickers
 * for weight goal, weight and unit. The weight goal and the unit are saved to SettingsInfo as soon
 * as each picker's OK is pressed, while the chosen weight is only shown in tvWeight. Continue
 * closes the popup and sends a broadcast with a fixed action, so that any registered receivers can
 * refresh.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.SettingsInfo;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppConstants;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;

public class ProfileDialogFragment extends DialogFragment {

    /**
     * Kept as fields because the picker callbacks update them after buildUI has returned.
     */
    private TextView tvWeightGoal;
    private TextView tvWeight,tvUnit;

    private User currUser;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        // A transparent window background lets the popup layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.popup_profile);
        // Back presses and outside touches do not close the dialog; only Continue does.
        setCancelable(false);

        buildUI(dialog);

        return dialog;
    }

    private void buildUI(final Dialog dialog) {

        final EditText etName = (EditText) dialog.findViewById(R.id.etName);

        final Spinner spinnerGender = (Spinner)dialog.findViewById(R.id.spinnerGender);
        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(getActivity(),
                R.array.gender, android.R.layout.simple_spinner_item);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(adapterGender);
        // Recolors the selected item's view white. The cast relies on the adapter's
        // simple_spinner_item layout being a TextView.
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                ((TextView) v).setTextColor(Color.WHITE);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        LinearLayout layoutWeightGoal = (LinearLayout) dialog.findViewById(R.id.layoutWeightGoal);
        layoutWeightGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeightGoalPickerDialog();
            }
        });
        tvWeightGoal = (TextView)dialog.findViewById(R.id.tvWeightGoal);
        // The empty-string concatenation turns the int into text, because setText(int) would treat
        // the number as a resource id.
        tvWeightGoal.setText(SettingsInfo.getMyWeightGoal(getActivity())+"");

        tvWeight = (TextView)dialog.findViewById(R.id.tvWeight);
        tvUnit = (TextView)dialog.findViewById(R.id.tvUnit);

        LinearLayout layoutWeight = (LinearLayout) dialog.findViewById(R.id.layoutWeight);
        LinearLayout layoutUnit  = (LinearLayout) dialog.findViewById(R.id.layoutUnit);
        layoutWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeightPickerDialog();
            }
        });
        layoutUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnitPickerDialog();
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btnContinue);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // The values are read after dismiss; the views it holds can still be read.
                dialog.dismiss();

                String name = etName.getText().toString();
                String gender = spinnerGender.getSelectedItem().toString();
                String weight = tvWeight.getText().toString();
                String unit = tvUnit.getText().toString();

                Intent intent = new Intent();
                // Only components registered for this exact action string receive the refresh.
                intent.setAction("com.overseasolutions.pedometer.app.updateUI");
                getActivity().sendBroadcast(intent);
            }
        });

    }


    private void showWeightGoalPickerDialog() {

        // The default weight goal is the picker's starting value, and OK stores the choice
        // immediately.
        int defVal = AppUtility.WEIGHT_GOAL;
        final MaterialNumberPicker numberPicker = AppUtility.getWeightPicker(getActivity(), defVal);

        new AlertDialog.Builder(getActivity())
                .setTitle("Weight Goal")
                .setView(numberPicker)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is read only on OK. With no negative button, closing by back
                        // or outside touch keeps the old goal.
                        int value = numberPicker.getValue();
                        tvWeightGoal.setText(value+"");
                        SettingsInfo.saveMyWeightGoal(getActivity(),value);
                    }
                })
                .show();
    }

    private void showWeightPickerDialog() {

        // Always opens at 65, not at the weight already shown, and the result is only displayed,
        // never saved.
        int defVal = 65;
        final MaterialNumberPicker numberPicker = AppUtility.getWeightPicker(getActivity(), defVal);

        new AlertDialog.Builder(getActivity())
                .setTitle("Weight")
                .setView(numberPicker)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int value = numberPicker.getValue();
                        tvWeight.setText(value+"");
                    }
                })
                .show();
    }

    private void showUnitPickerDialog() {

        // Index 0 is selected first. The picked value is used as an index into
        // getWeightUnitList(), so the picker's range must match that array's length. For example,
        // a value of 1 stores and shows the second unit in the list.
        int defVal = 0;
        final MaterialNumberPicker numberPicker = AppUtility.getWeightUnitPicker(getActivity(),
                AppConstants.getWeightUnitList(), defVal);

        new AlertDialog.Builder(getActivity())
                .setTitle("Unit")
                .setView(numberPicker)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int value = numberPicker.getValue();
                        String unit = AppConstants.getWeightUnitList()[value];
                        tvUnit.setText(unit);
                        SettingsInfo.saveWeightUnit(getActivity(),unit);
                    }
                })
                .show();
    }
}
