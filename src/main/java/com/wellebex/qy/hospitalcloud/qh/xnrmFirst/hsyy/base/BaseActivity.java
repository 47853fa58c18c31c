package com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.qh.xnrmFirst.hsyy.R;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * A screen of the app: a title bar with a back button and an optional right button, and
 * {@code R.id.layout_main} under it for the screen's content.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Activity mThis;
    /** The module and title the screen was opened with (makeStyle). */
    protected int mModuleType;
    protected String mTitle;

    private Button mRightButton;
    private ProgressDialog mProgressDialog;

    /**
     * Fills the screen; {@code json} holds the data string it was opened with under "data".
     */
    public abstract void renderContentView(Bundle savedInstanceState, JSONObject json);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        Intent intent = getIntent();
        mModuleType = intent.getIntExtra("moduleType", 0);
        mTitle = intent.getStringExtra("title");
        setContentView(R.layout.base_layout);

        ((TextView) findViewById(R.id.title_text)).setText(mTitle == null ? getString(R.string.app_name) : mTitle);
        Button left = (Button) findViewById(R.id.title_left);
        if ("back".equals(intent.getStringExtra("leftType"))) {
            left.setText(intent.getStringExtra("leftText"));
            left.setVisibility(View.VISIBLE);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mRightButton = (Button) findViewById(R.id.title_right);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRightButton(v);
            }
        });
        setRightButton(intent.getStringExtra("rightType"), intent.getStringExtra("rightText"));

        injectContent();
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "data", intent.getStringExtra("data"));
        renderContentView(savedInstanceState, json);
    }

    /** Puts the screen's declared content in place before it is rendered. */
    protected void injectContent() {
    }

    /** Shows the right button with {@code rightText}, or hides it when that is null. */
    public void setRightButton(String rightType, String rightText) {
        mRightButton.setText(rightText);
        mRightButton.setVisibility(rightText == null ? View.GONE : View.VISIBLE);
    }

    /** The right button's tap. */
    protected void clickRightButton(View view) {
    }

    /** Puts {@code layout} into {@code R.id.layout_main}. */
    public View addMainView(int layout) {
        return View.inflate(this, layout, (ViewGroup) findViewById(R.id.layout_main));
    }

    /** How to open a screen: its class, module, title and title-bar buttons. */
    public static Intent makeStyle(Class<?> cls, int moduleType, String title, String leftType, String leftText,
            String rightType, String rightText) {
        return new Intent().setClassName(R.class.getPackage().getName(), cls.getName())
                .putExtra("moduleType", moduleType).putExtra("title", title)
                .putExtra("leftType", leftType).putExtra("leftText", leftText)
                .putExtra("rightType", rightType).putExtra("rightText", rightText);
    }

    public void openActivity(Intent style, String data) {
        startActivity(style.putExtra("data", data));
    }

    public void openActivityForResult(int requestCode, Intent style, String data) {
        startActivityForResult(style.putExtra("data", data), requestCode);
    }

    public void showProgressDialog(Context context, String message) {
        cancelProgressDialog();
        mProgressDialog = ProgressDialog.show(context, "", message);
    }

    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
