/*
 * A dialog that asks for a player name and an ID card number. onCreateView inflates the layout,
 * and onViewCreated wires the confirm button. On each click the button checks the two fields in
 * order and closes the dialog only when both hold text. The entered values are not stored or
 * passed anywhere.
 */
package com.u3d.pub.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.u3d.pub.R;

/**
 * 实名认证弹窗
 */
public class IdentityVerificationDialogFragment extends DialogFragment {

    public static IdentityVerificationDialogFragment create() {
        return new IdentityVerificationDialogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_identity_verification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText playerNameEt = view.findViewById(R.id.player_name_et);
        EditText idCardNumberEt = view.findViewById(R.id.id_card_number_et);
        TextView errorMsgTv = view.findViewById(R.id.error_msg_tv);
        // The name is checked first, so the ID card message shows only after a name is filled in;
        // each failing click replaces the previous message.
        view.findViewById(R.id.confirm_bt).setOnClickListener((v) -> {
            // 姓名和身份证号都必须填写
            if (TextUtils.isEmpty(playerNameEt.getText())) {
                errorMsgTv.setText(R.string.input_player_name);
                errorMsgTv.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(idCardNumberEt.getText())) {
                errorMsgTv.setText(R.string.input_id_card_number);
                errorMsgTv.setVisibility(View.VISIBLE);
            } else {
                // Both fields are non-empty here; TextUtils.isEmpty counts only zero length as
                // empty, so input made of spaces passes.
                dismiss();
            }
        });
    }
}
