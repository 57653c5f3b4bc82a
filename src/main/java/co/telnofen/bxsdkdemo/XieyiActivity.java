/*
 * Shows the user agreement as a fixed native screen, inflated from the activity_xieyi layout with
 * no further logic.
 */
package co.telnofen.bxsdkdemo;

import android.app.Activity;
import android.os.Bundle;

/**
 * 原生用户协议界面, 由网页中的《云帆学堂用户协议》链接打开.
 */
public class XieyiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
    }
}
