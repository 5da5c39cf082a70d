/*
 * Bottom-sheet picker for choosing among four server address types, where values 0 to 3 stand for
 * Production, Beta, Development and Custom. setupPicker reads the current type from the view
 * model, so it needs setupViewModels to have run first. processSelection writes the chosen type
 * name back to the view model for 0 to 2. For 3 it opens the custom host screen and sets no type.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Intent;
import android.widget.NumberPicker;

import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.managers.ServerAddressType;
import com.zaldania.aeryonconnect.viewmodels.ServerSettingsViewModel;

public class ServerAddressBottomSheetDialogFragment extends PickerBottomSheetDialogFragment{

    private ServerSettingsViewModel mServerSettingsViewModel;

    @Override
    public void setupViewModels(){
        mServerSettingsViewModel = new ViewModelProvider(this).get(ServerSettingsViewModel.class);
    }

    @Override
    protected void setupPicker(NumberPicker picker) {
        // A stored string that matches none of the first three types maps to 3 and shows as
        // Custom.
        int currentSelection = serverAddressTypeOrdinal(mServerSettingsViewModel.getServerType().getValue());
        // With the default minimum of 0 this gives four values, matching the four formatter
        // branches.
        picker.setMaxValue(3);
        picker.setValue(currentSelection);
        picker.setFormatter(value -> {
            if (value == 0) {
                return ServerAddressType.Production.toString();
            } else if (value == 1) {
                return ServerAddressType.Beta.toString();
            } else if (value == 2) {
                return ServerAddressType.Development.toString();
            }
            // Any value above 2 is labelled Custom.
            return ServerAddressType.Custom.toString();

        });
    }

    @Override
    protected void processSelection(int currentSelection) {
        if (currentSelection == 0) {
            mServerSettingsViewModel.setServerType(ServerAddressType.Production.name());
        } else if (currentSelection == 1) {
            mServerSettingsViewModel.setServerType(ServerAddressType.Beta.name());
        } else if (currentSelection == 2) {
            mServerSettingsViewModel.setServerType(ServerAddressType.Development.name());
        } else {
            // Custom does not change the server type here; that is left to the launched activity.
            Intent intent = new Intent(getActivity(), CreateCustomHostAddressActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Compares against toString(), so the stored value must use the same text the enum's toString
     * produces.
     */
    private static int serverAddressTypeOrdinal(String serverString){
        if(serverString.equals(ServerAddressType.Production.toString())){
            return 0;
        } else if(serverString.equals(ServerAddressType.Beta.toString())){
            return 1;
        }  else if(serverString.equals(ServerAddressType.Development.toString())){
            return 2;
        } else {
            return 3;
        }
    }
}
