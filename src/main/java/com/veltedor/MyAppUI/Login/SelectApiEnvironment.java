/*
 * Switches the backend API environment behind a code prompt. promptUser opens a single-choice list
 * of four environments, with the current one preselected, only when the entered text exactly
 * matches a fixed string. Picking an entry stores it and logs the user out.
 */
package com.veltedor.MyAppUI.Login;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LoginManager;

class SelectApiEnvironment {
    /**
     * A wrong or empty code closes the dialog silently, with no feedback.
     */
    static void promptUser(final Activity activity) {
        final EditText textCode = new EditText(activity);

        new AlertDialog.Builder(activity)
                .setTitle("Enter Code")
                .setMessage("Please enter the security code.")
                .setView(textCode)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exact, case-sensitive comparison.
                        if(!textCode.getText().toString().equals("12!80nly"))
                            return;

                        selectEnvironment(activity);
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    private static void selectEnvironment(Activity activity) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setTitle("Please select the API to use. Current API is - " + ApiConstants.Services.getApiEnvironment());
        // The order here must match the index mapping below: Production 0, Staging 1, Test 2,
        // MacDebug 3.
        final String [] items = new String [] { ApiConstants.ApiEnvironment.Production, ApiConstants.ApiEnvironment.Staging, ApiConstants.ApiEnvironment.Test, ApiConstants.ApiEnvironment.MacDebug };
        // Any environment not matched below, Production included, leaves index 0 checked.
        int selectedItem = 0;
        if(ApiConstants.Services.getApiEnvironment().equals(ApiConstants.ApiEnvironment.MacDebug)) selectedItem = 3;
        else if(ApiConstants.Services.getApiEnvironment().equals(ApiConstants.ApiEnvironment.Test)) selectedItem = 2;
        else if(ApiConstants.Services.getApiEnvironment().equals(ApiConstants.ApiEnvironment.Staging)) selectedItem = 1;

        builderSingle.setNegativeButton("Cancel", null);

        builderSingle.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiConstants.Services.setApiEnvironment(items[which]);
                // Logging out after the switch keeps the session from the previous environment out
                // of the new one.
                LoginManager.logOut();
                dialog.dismiss();
            }
        });

        builderSingle.show();
    }
}
