/*
 * Plain AppCompatEditText subclass with only the two-argument constructor that layout inflation
 * calls.
 */
package cn.com.fenvolio.yzcjpancun;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The bill-number field of activity_main.
 */
public class ClearEditText extends AppCompatEditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
