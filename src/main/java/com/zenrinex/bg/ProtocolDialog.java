/*
 * Shows a protocol text dialog whose text follows MainActivity.protocolType: 2 picks notice1, and
 * any other value picks notice. Pressing its button closes it and ticks the agreement checkbox
 * through MainActivity.setCheckTipFrame.
 */
package com.zenrinex.bg;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ProtocolDialog extends Dialog implements View.OnClickListener {
    public ProtocolDialog(Context context) {
        super(context, R.style.AppTheme);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layout = layoutInflater.inflate(R.layout.dialog_protocol, null);
        setContentView(layout);

        init(layout);
    }

    /**
     * protocolType is read only here, during construction, so callers must set it before creating
     * the dialog.
     */
    private void init(View layout) {
        TextView id_descText = layout.findViewById(R.id.id_descText);
        if( MainActivity.protocolType == 1 ) {
            id_descText.setText(R.string.notice);
        } else if( MainActivity.protocolType == 2 ) {
            id_descText.setText(R.string.notice1);
        } else {
            id_descText.setText(R.string.notice);
        }

        layout.findViewById(R.id.btnKnow).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.btnKnow ) {
            dismiss();
            MainActivity.getInstance().setCheckTipFrame();
        }

    }

}
