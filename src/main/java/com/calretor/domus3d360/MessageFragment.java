/*
 * Shows one text message. The layout is inflated and its text view takes the string stored under
 * MESSAGE in the fragment arguments, keeping the layout's own text when there are no arguments or
 * no such string.
 */
package com.calretor.domus3d360;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MessageFragment extends Fragment {

    public static final String MESSAGE = "message";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_message, container, false);

        TextView message = (TextView) ret.findViewById(R.id.message);

        if (getArguments() != null) {
            String messageText = getArguments().getString(MESSAGE);
            if (messageText != null)
                message.setText(messageText);
        }

        return ret;
    }
}
