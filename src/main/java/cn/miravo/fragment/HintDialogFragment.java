/*
 * Builds an AlertDialog around the exchange hint layout, and its cancel image closes it;
 * ExchangeSellFragment opens it from its hint icon.
 */
package cn.miravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.miravo.R;

public class HintDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exchange_hint, null);
        ImageView cancelImageView = (ImageView)contentView.findViewById(R.id.cancel_imageView);
        // The null check lets the layout leave out the cancel image.
        if (cancelImageView != null) {
            cancelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() closes the dialog through the DialogFragment, so the fragment is
                    // removed along with its dialog.
                    dismiss();
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(contentView);
        return builder.create();
    }
}
