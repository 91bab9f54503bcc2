/*
 * Shows a dialog of four emotional-state buttons. Tapping one passes the matching localized string
 * (single, in love, married or homosexual) to the listener and dismisses the dialog. Tapping the
 * empty area dismisses it without notifying the listener. The listener receives only the display
 * text.
 */
package com.cyranex.extra.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlaza.sld.R;

public class EmotionalStateDialog extends DialogFragment {

    private OnEmotionalStateSelectListener listener;

    public void setListener(OnEmotionalStateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_emotional_state, container, false);
        // The empty area around the buttons closes the dialog with no selection reported.
        view.findViewById(R.id.empty_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmotionalStateDialog.this.dismissAllowingStateLoss();
            }
        });

        // setListener must be called before any button is tapped, since each handler calls the
        // listener directly; the listener is called before the dialog is dismissed.
        view.findViewById(R.id.button_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmotionalStateSelected(getString(R.string.single));
                EmotionalStateDialog.this.dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.button_in_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmotionalStateSelected(getString(R.string.in_love));
                EmotionalStateDialog.this.dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.button_married).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmotionalStateSelected(getString(R.string.married));
                EmotionalStateDialog.this.dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.button_homo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmotionalStateSelected(getString(R.string.homosexual));
                EmotionalStateDialog.this.dismissAllowingStateLoss();
            }
        });

        // Replaces the window background with a transparent one, so only the inflated layout is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    public interface OnEmotionalStateSelectListener {
        void onEmotionalStateSelected(String state);
    }

}
