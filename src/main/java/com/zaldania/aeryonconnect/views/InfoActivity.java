/*
 * Diagnostics screen listing live status values from four view models in one scrolling list.
 * onCreate gathers FCVMProperty objects into named InfoGroup sections, and InfoViewAdapter
 * flattens them into a single list in which a String marks a section header and the FCVMProperty
 * entries after it are its rows. A property row registers the holder's observer with the property,
 * tied to this activity's lifecycle, on bind and on attach, and removes it on detach, so the value
 * text is rewritten when the property reports a change.
 */
package com.zaldania.aeryonconnect.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.viewmodels.AircraftCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.DeviceCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.FCBaseStationManagerViewModel;
import com.zaldania.aeryonconnect.viewmodels.FCSourceStreamManagerViewModel;
import com.zaldania.aeryonconnect.viewmodels.FCVMProperty;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, InfoActivity.class);
    }

    // View
    protected InfoViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setLayoutIds(R.layout.activity_info, R.id.rootLayoutInfo);

        super.onCreate(savedInstanceState);

        final Toolbar toolbar = findViewById(R.id.toolbarInfoActivity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same toolbar is looked up again, given its title and set as the action bar a second
        // time.
        Toolbar t = findViewById(R.id.toolbarInfoActivity);
        t.setTitle(getResources().getString(R.string.activity_info_title));
        setSupportActionBar(t);

        // The provider is scoped to this activity, so each view model class yields one instance
        // for this screen, and its property fields are what the rows observe.
        ViewModelProvider provider = new ViewModelProvider(this);
        FCBaseStationManagerViewModel baseStationModel = provider.get(FCBaseStationManagerViewModel.class);
        FCSourceStreamManagerViewModel sourceStreamModel = provider.get(FCSourceStreamManagerViewModel.class);
        AircraftCameraDisplayBroadcastViewModel aircraftCameraDisplayBroadcastViewModel = provider.get(AircraftCameraDisplayBroadcastViewModel.class);
        DeviceCameraDisplayBroadcastViewModel deviceCameraDisplayBroadcastViewModel = provider.get(DeviceCameraDisplayBroadcastViewModel.class);

        // Build the data Group Items
        List<InfoGroup> groups = new ArrayList<>();

        // Groups are added in display order: Base Station, ADS Status, ADS Messages, Vehicle
        // Broadcast Status, Phone Broadcasting Status.
        InfoGroup bsGroup = new InfoGroup();
        bsGroup.name = "Base Station";
        bsGroup.info.add(baseStationModel.baseStationAddr);
        bsGroup.info.add(baseStationModel.isConnected);
        bsGroup.info.add(baseStationModel.protocolMessageCount);
        bsGroup.info.add(baseStationModel.streamMessageCount);
        bsGroup.info.add(baseStationModel.aircraftStateMessageCount);
        bsGroup.info.add(baseStationModel.gimbalStateMessageCount);
        bsGroup.info.add(baseStationModel.cameraStreamStateMessageCount);
        bsGroup.info.add(baseStationModel.eventMessageCount);
        bsGroup.info.add(baseStationModel.manifestMessageCount);

        groups.add(bsGroup);
        InfoGroup adsStatusGroup = new InfoGroup();
        adsStatusGroup.name = "ADS Status";
        adsStatusGroup.info.add(sourceStreamModel.adsConnection);
        adsStatusGroup.info.add(sourceStreamModel.eventID);
        adsStatusGroup.info.add(sourceStreamModel.videoID);

        groups.add(adsStatusGroup);

        InfoGroup smGroup = new InfoGroup();
        smGroup.name = "ADS Messages";
        smGroup.info.add(sourceStreamModel.aircraftTelemetryMessageCount);
        smGroup.info.add(sourceStreamModel.deviceTelemetryMessageCount);
        smGroup.info.add(sourceStreamModel.availableCamerasMessageCount);
        smGroup.info.add(sourceStreamModel.cameraChangeMessageCount);

        smGroup.info.add(sourceStreamModel.imageMessageCount);
        smGroup.info.add(sourceStreamModel.vdmMessageCount);
        smGroup.info.add(sourceStreamModel.videoMetadataMessageCount);
        smGroup.info.add(sourceStreamModel.missionEventMessageCount);

        groups.add(smGroup);

        InfoGroup vbGroup = new InfoGroup();
        vbGroup.name = "Vehicle Broadcast Status";
        vbGroup.info.add(aircraftCameraDisplayBroadcastViewModel.broadcasting);
        vbGroup.info.add(aircraftCameraDisplayBroadcastViewModel.ssrc);
        vbGroup.info.add(aircraftCameraDisplayBroadcastViewModel.srtp);
        vbGroup.info.add(aircraftCameraDisplayBroadcastViewModel.adsBitrate);

        groups.add(vbGroup);

        InfoGroup pbGroup = new InfoGroup();
        pbGroup.name = "Phone Broadcasting Status";
        pbGroup.info.add(deviceCameraDisplayBroadcastViewModel.broadcasting);
        pbGroup.info.add(deviceCameraDisplayBroadcastViewModel.ssrc);
        pbGroup.info.add(deviceCameraDisplayBroadcastViewModel.srtp);
        pbGroup.info.add(deviceCameraDisplayBroadcastViewModel.adsBitrate);

        groups.add(pbGroup);

        RecyclerView infoView = findViewById(R.id.rvInfo);
        // Force layout to behave like list view
        infoView.setLayoutManager(new LinearLayoutManager(this));
        // Set Background
        infoView.setBackgroundColor(getResources().getColor(R.color.settingBg, getTheme()));
        // set up the RecyclerView
        adapter = new InfoViewAdapter(this, groups);
        infoView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        // Only the home/up item is handled here; everything else goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public void onItemClick(int itemPos) {


    }

    // Container for sets of information
    public  class InfoGroup
    {
        /**
         * Becomes the header row text; the default empty string still produces a header row.
         */
        public String name = "";
        /**
         * Properties keep insertion order, and each becomes one row under the name.
         */
        public ArrayList<FCVMProperty> info = new ArrayList<>();

    }

    // View Adapter for the Information Screen
    public class InfoViewAdapter extends RecyclerView.Adapter<InfoViewAdapter.ViewHolder> {

        private List<InfoGroup> mData; // Items that will be grouped together
        /**
         * Mixes String headers and FCVMProperty rows; with the five groups from onCreate (9, 3, 8,
         * 4 and 4 properties) it holds 33 entries, position 0 being "Base Station" and position 10
         * "ADS Status".
         */
        private List mFlatData = new ArrayList<>(); // Grouped items together

        // data is passed into the constructor
        InfoViewAdapter(Context context, List<InfoGroup> data) {

            mData = data;
            // Build flat array of information to display. Add group title and then the indivual items
            for (InfoGroup group: mData) {
                mFlatData.add(group.name);
                for (FCVMProperty property : group.info) {
                    mFlatData.add(property);
                }
            }
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the one info_row layout; headers and properties differ only in the
            // text and colours set at bind time.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_row, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the view for each cell
        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // An exception while binding is printed and swallowed, leaving that row as it was.
            try
            {

                // Retrieve the property at this position
                Object item = mFlatData.get(position);

                // The entry's type picks the row style, because getItemViewType is not overridden
                // and holders are reused for both headers and properties.
                if (item instanceof String)
                {
                    String group = (String)item;
                    holder.nameView.setText(group);
                    holder.nameView.setTextColor(getResources().getColor(R.color.gray200, getTheme())); // Header color for the section
                    holder.valueView.setText("");
                    holder.view.setBackgroundColor(getResources().getColor(R.color.settingBg, getTheme()));
                    // Clearing prop stops the attach and detach hooks from observing anything on a
                    // header row.
                    holder.prop = null;

                }
                else if (item instanceof FCVMProperty)
                {
                    FCVMProperty prop = (FCVMProperty)item;
                    holder.nameView.setText(prop.getName());
                    // Colours are set in both branches because a recycled holder may last have
                    // shown the other kind of row.
                    holder.nameView.setTextColor(getResources().getColor(R.color.white, getTheme())); // reset text color
                    holder.valueView.setText(prop.getStringValue());
                    holder.view.setBackgroundColor(getResources().getColor(R.color.settingItemBg, getTheme()));
                    // prop is set before observing, so the observer reads this property when it
                    // fires.
                    holder.prop = prop;
                    // Update observer
                    prop.observe(InfoActivity.this, holder.observer);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            // Registers again when a bound row comes back on screen, pairing with the removal on
            // detach.
            if (holder.prop != null)
                holder.prop.observe(InfoActivity.this, holder.observer);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            // Clean up our listeners
            holder.view.setOnClickListener(null);
            // Header rows have no property, so there is nothing to remove.
            if (holder.prop != null)
                holder.prop.removeObserver(holder.observer);
        }

        // total number of rows
        @Override
        public int getItemCount() {
            // Counts headers and property rows together, 33 for the groups built in onCreate.
            return mFlatData.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View view; // used to change colors
            TextView nameView;
            TextView valueView;
            FCVMProperty prop; // the property to display

            ViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                nameView = itemView.findViewById(R.id.infoName);
                valueView = itemView.findViewById(R.id.infoValue);


                // Clicks on the row go to onClick below.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }

            // When the property changes, update value
            Observer observer = value -> {

                // The reported value is ignored; the text is read again from whichever property
                // the holder is bound to now.
                try {
                    // handle a change in the prop's value and update our view elements
                    valueView.setText(prop.getStringValue());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            };
        }
    }

}
