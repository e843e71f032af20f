package com.pelvonor.chat.modules.userinfo;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.me.EditInformationNicknameActivity;

/** Edits the personal signature (extra "sign"): saved on the server, then handed back under the same extra. */
public class EditSignActivity extends EditInformationNicknameActivity {
    @Override
    protected String key() {
        return "sign";
    }

    @Override
    protected int titleRes() {
        return R.string.my_sign;
    }

    @Override
    protected int emptyTipRes() {
        return R.string.please_input_sign;
    }
}
