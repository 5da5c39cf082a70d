/*
 * Fragment that inflates the other-devices chip layout and looks up its chip, info, image, text,
 * status, local, broadcasting and overflow views once, keeping them in fields for later use.
 */
package com.zaldania.aeryonconnect.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaldania.aeryonconnect.R;

public class OtherDevicesChipFragment extends Fragment {

    /**
     * These are assigned only in onCreateView, so they are null until the view has been created.
     */
    private View otherDevicesChip;
    private View otherDeviceInfo;
    private ImageView otherDevicesChipImage;
    private TextView otherDevicesChipText;
    private View deviceStatusArea;
    private View otherDevicesLocalImage;
    private View otherDevicesBroadcastingImage;
    private View otherDevicesOverflowChip;
    private View otherDevicesOverflowText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // parent itself.
        View v = inflater.inflate(R.layout.chip_other_devices, parent, false);
        this.otherDevicesChip = v.findViewById(R.id.otherChip);
        this.otherDeviceInfo = v.findViewById(R.id.otherDeviceInfo);
        this.otherDevicesChipImage = v.findViewById(R.id.otherChipImage);
        this.otherDevicesChipText = v.findViewById(R.id.otherChipText);
        this.deviceStatusArea = v.findViewById(R.id.otherDeviceStatus);
        this.otherDevicesLocalImage = v.findViewById(R.id.otherLocalImage);
        this.otherDevicesBroadcastingImage = v.findViewById(R.id.otherBroadcastingImage);
        this.otherDevicesOverflowChip = v.findViewById(R.id.otherOverflowChip);
        this.otherDevicesOverflowText = v.findViewById(R.id.otherOverflowText);
        return v;
    }


}
