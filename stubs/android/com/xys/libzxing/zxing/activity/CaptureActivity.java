// Stand-in for libzxing's camera QR scanner, which no registry here serves and whose camera is a
// device: a screen with a text field for the code the camera would read and a button that
// returns it, as the scanner does, with RESULT_OK and the extra "result". Views are built in code.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText code = new EditText(this);
        code.setHint("扫描结果");
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(code);
        layout.addView(done);
        setContentView(layout);
    }
}
