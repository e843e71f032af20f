package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The fan-club badge next to a club's name: it shows the name of the club.
 */
public class FansClubLevelView extends AppCompatTextView {

    public FansClubLevelView(Context context) {
        super(context);
    }

    public FansClubLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansClubLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnchorLevel(String clubName) {
        setText(clubName);
    }
}
