/*
 * Compound view with at most two participant slots plus a badge showing how many participants
 * remain. setParticipants puts the first two list entries into the slots and gives size minus two
 * to the badge, which appears only when that number is positive. Each slot is hidden when it has
 * no participant; otherwise it shows the avatar, or a default image, together with a type icon.
 * init inflates the layout into this view, clears it through setParticipants(null) and deselects
 * both slots, so every constructor starts with an empty display.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.Participant;

import java.util.List;

public class ParticipantsView extends ConstraintLayout {

    private View mParticipant1;
    private View mParticipant2;
    private View mAdditionalParticipants;

    public ParticipantsView(Context context) {
        super(context);
        init();
    }

    public ParticipantsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParticipantsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_participants, this, true);
        mParticipant1 = view.findViewById(R.id.participant1);
        mParticipant2 = view.findViewById(R.id.participant2);
        mAdditionalParticipants = view.findViewById(R.id.moreParticipants);

        // Initial state: both slots and the badge are hidden.
        setParticipants(null);
        setParticipant1Selected(false);
        setParticipant2Selected(false);
    }

    /**
     * Sets the participants to be displayed.
     *
     * @param participants The list of participants or null if no participants connected.
     */
    public void setParticipants(List<Participant> participants) {
        Participant participant1 = null;
        Participant participant2 = null;
        // -1 keeps the badge hidden for null, empty, or single-entry lists. Example: with 5
        // participants the slots show entries 0 and 1 and the badge shows 3; with exactly 2 the
        // badge value is 0, so it stays hidden.
        int additional = -1;

        if (participants == null) {
            // All set to hidden
        } else if (participants.size() >= 2) {
            participant1 = participants.get(0);
            participant2 = participants.get(1);
            additional = participants.size() - 2;
        } else if (participants.size() == 1) {
            participant1 = participants.get(0);
        }

        showParticipant1(participant1);
        showParticipant2(participant2);
        showAdditionalParticipants(additional);
    }

    /**
     * Only the slot view's selected flag changes; it is independent of which participant the slot
     * shows.
     */
    public void setParticipant1Selected(boolean selected) {
        mParticipant1.setSelected(selected);
    }

    public void setParticipant2Selected(boolean selected) {
        mParticipant2.setSelected(selected);
    }

    private void setAdditionalParticipants(int amount) {
        // If the view is missing or is not a TextView, the count is not written. The amount is the
        // argument to the participant_count string resource.
        View amountView = mAdditionalParticipants.findViewById(R.id.txtAmount);
        if (amountView instanceof TextView) {
            ((TextView) amountView).setText(amountView.getContext().getResources().getString(R.string.participant_count, amount));
        }
    }

    private void showParticipant1(Participant participant) {
        showParticipant(mParticipant1, participant);
    }

    private void showParticipant2(Participant participant) {
        showParticipant(mParticipant2, participant);
    }

    private void showAdditionalParticipants(int amount) {
        if (amount > 0) {
            setAdditionalParticipants(amount);
            showView(mAdditionalParticipants, true);
        } else {
            showView(mAdditionalParticipants, false);
        }
    }

    private void showParticipant(View view, Participant participant) {

        boolean emulated = false;
        boolean otherDevice = false;
        if (participant == null) {
            showView(view, false);
        } else {
            showView(view, true);

            byte[] imageBytes = null;
            if (participant.avatar != null) {
                imageBytes = participant.avatar.bytes;
            }
            setParticipantImage(view, imageBytes);
            // Local and remote aircraft use the aircraft icon.
            emulated = participant.isLocalAircraft() || participant.isRemoteAircraft();
            otherDevice = participant.isOtherDevice() || participant.isRTMPDevice();
            setParticipantType(view, emulated, otherDevice);
        }
    }

    private void showView(View view, boolean show) {
        view.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The other-device icon takes precedence: a participant that is both an aircraft and another
     * device ends up with other_device. Non-aircraft participants get chip_blueforce.
     */
    private void setParticipantType(View view, boolean emulated, boolean otherDevice) {
        View userTypeImage = view.findViewById(R.id.userTypeImage);
        if (userTypeImage instanceof ImageView) {
            ((ImageView) userTypeImage).setImageResource(emulated ? R.drawable.chip_ranger : R.drawable.chip_blueforce);
            if (otherDevice) {
                ((ImageView) userTypeImage).setImageResource(R.drawable.other_device);
            }
        }
    }

    private void setParticipantImage(View view, byte[] imageBytes) {
        View userImage = view.findViewById(R.id.userImage);
        if (userImage instanceof ImageView) {
            if (imageBytes != null) {
                // Decoding runs on the calling thread each time a slot is filled. When the bytes
                // cannot be decoded, decodeByteArray returns null and the image is cleared.
                Bitmap propertyImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                ((ImageView) userImage).setImageBitmap(propertyImage);
            } else {
                ((ImageView) userImage).setImageResource(R.drawable.settings_default_user);
            }
        }
    }
}
