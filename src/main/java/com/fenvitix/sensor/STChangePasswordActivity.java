/*
 * Lets the signed-in user change their password. The screen shows the stored user name, profile
 * picture and header background, checks the new and confirm fields, and sends the old and new
 * password together with the user id. onCreate fills labels and images from shared data under
 * SENSOR_TRANSPORT_SP. onClick validates the fields and builds a JSON body using the id from the
 * stored user JSON. changePassword shows the progress overlay, registers a listener on
 * STNetworkHandler and then sends the request, and every listener path shows a message and hides
 * the overlay again.
 */
package com.fenvitix.sensor;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.helper.OPRoundedTransformation;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class STChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "STChPasswordActivity";

    private TextView titleLabel;
    private TextView subtiltleLabel;
    private Button resetButton;
    private Button backButton;
    private RelativeLayout progressLayout;
    /**
     * The old password is sent as typed; it is not checked on the device.
     */
    private EditText oldPasswdField;
    private EditText newPasswdField;
    private EditText confirmPasswdField;
    private ImageView driverProfileImageView;
    private ImageView headerBgImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);

        resetButton = (Button) findViewById(R.id.reset_button);
        backButton = (Button) findViewById(R.id.back_button);

        backButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        titleLabel = (TextView) findViewById(R.id.title_label);
        subtiltleLabel = (TextView) findViewById(R.id.sensor_subtitle_label);

        // Hints are set on the TextInputLayouts rather than the EditTexts, so the translated
        // labels float above the fields once text is entered.
        TextInputLayout inputLayoutOldPasswd = (TextInputLayout) findViewById(R.id.input_layout_old_passwd);
        TextInputLayout inputLayoutNewPasswd = (TextInputLayout) findViewById(R.id.input_layout_new_passwd);
        TextInputLayout inputLayoutConfirmPasswd = (TextInputLayout) findViewById(R.id.input_layout_confirm_passwd);

        titleLabel.setText(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("change_password_text"));
        subtiltleLabel.setText(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("change_passwd_desc_text"));

        inputLayoutOldPasswd.setHint(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("old_passwd_text"));
        inputLayoutNewPasswd.setHint(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("new_password_text"));
        inputLayoutConfirmPasswd.setHint(STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("confirm_password_text"));

        TextView userNameLabel = (TextView) findViewById(R.id.user_name_label);
        String userName = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "userName");
        userNameLabel.setText(userName);

        oldPasswdField = (EditText) findViewById(R.id.old_passwd_field);
        newPasswdField = (EditText) findViewById(R.id.new_passwd_field);
        confirmPasswdField = (EditText) findViewById(R.id.confirm_passwd_field);

        driverProfileImageView = (ImageView) findViewById(R.id.driver_profile_image);
        driverProfileImageView.setOnClickListener(this);
        headerBgImageView = (ImageView) findViewById(R.id.bg_header);

        // This path is read from the same key that setupDriverProfilePicture writes, so passing it
        // in rewrites the value unchanged.
        String driverProfilePath = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "profile_picture_path");
        setupDriverProfilePicture(driverProfilePath);

        String driverProfileBgPath = STShareDataUtils.getSharedStringData(getApplicationContext(), "SENSOR_TRANSPORT_SP", "profile_background_path");
        setupDriverProfileBackgroundPicture(driverProfileBgPath);

        STUtils.recordScreenView(this, "STChangePasswordActivity");
    }

    /**
     * The back key and the back button both close the screen with the same exit animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    /**
     * Reports offline only when getNetworkType returns "0"; any other result, null included,
     * counts as online.
     */
    private boolean isOnline() {
        String networkType = STSystemUtils.getNetworkType(this);
        return !"0".equals(networkType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                break;
            case R.id.reset_button:
                // The checks run in order and stop at the first failure, each one shaking the
                // field it concerns. Only new and confirm are checked here; the old password is
                // sent for the server to verify.
                if (TextUtils.isEmpty(newPasswdField.getText())) {
                    Toast.makeText(this, STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("enter_new_passwd_text"), Toast.LENGTH_SHORT).show();
                    STUtils.goyangTextField(newPasswdField);
                } else if (TextUtils.isEmpty(confirmPasswdField.getText())) {
                    Toast.makeText(this, STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("confirm_passwd_text"), Toast.LENGTH_SHORT).show();
                    STUtils.goyangTextField(confirmPasswdField);
                } else if (!newPasswdField.getText().toString().equals(confirmPasswdField.getText().toString())) {
                    Toast.makeText(this, STLanguageHandler.getInstance(this.getApplicationContext()).getStringValue("password_not_match_text"), Toast.LENGTH_SHORT).show();
                    STUtils.goyangTextField(confirmPasswdField);
                } else {
                    // Keeps its initial value if the stored user JSON can't be parsed, and
                    // optString also yields an empty string when there is no _id key. The request
                    // is sent in either case.
                    String userId = "";
                    try {
                        JSONObject userInfo = new JSONObject(STUserInfo.getUserJsonData(this));
                        userId = userInfo.optString("_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // build the request body with proper JSON escaping
                    JSONObject dataPasswd = new JSONObject();
                    try {
                        dataPasswd.put("oldPassword", oldPasswdField.getText().toString());
                        dataPasswd.put("password", newPasswdField.getText().toString());
                        dataPasswd.put("_id", userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The serialized object carries three keys: oldPassword, password and _id.
                    changePassword(dataPasswd.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The listener is registered before the request is started so that its callbacks can update
     * this screen. Every callback path hides the overlay again, so it never stays up after a reply
     * or a failure.
     */
    private void changePassword(String passwordInfo) {
        progressLayout.setVisibility(View.VISIBLE);

        Log.d(TAG, "changePassword");

        STNetworkHandler networkHandler = new STNetworkHandler(STChangePasswordActivity.this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: IKT-response: " + response);

                    JSONObject jsonObjectResponse = new JSONObject(response);

                    // The outcome comes from the body's status field, read as text. A missing
                    // field matches no case and falls through to the generic failure message.
                    String statusCode = jsonObjectResponse.optString("status");
                    Log.d(TAG, "IKT-change-password-status: " + statusCode);
                    switch (statusCode) {
                        // 202 counts as success. 401 and 403 are both reported as a wrong old
                        // password.
                        case "202":
                            Toast.makeText(STChangePasswordActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("passwd_change_success_text"), Toast.LENGTH_SHORT).show();
                            break;
                        case "401":
                        case "403":
                            Toast.makeText(STChangePasswordActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("passwd_incorrect_text"), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(STChangePasswordActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("password_update_failed_text"), Toast.LENGTH_SHORT).show();
                            break;
                    }

                    progressLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    // A body that isn't valid JSON lands here: the overlay is hidden and the
                    // general problem message is shown.
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(STChangePasswordActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ops_problem_text"), Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {
                // Transport failures use the same 401/403 mapping as the status field; any other
                // error code shows the general problem message.
                if (errorCode.equals("401") || errorCode.equals("403")) {
                    Toast.makeText(STChangePasswordActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("passwd_incorrect_text"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(STChangePasswordActivity.this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ops_problem_text"), Toast.LENGTH_SHORT).show();
                }

                progressLayout.setVisibility(View.GONE);
            }
        });
        networkHandler.changePassword(passwordInfo);
    }

    /**
     * Shows the stored profile picture as a rounded image and remembers its path.
     */
    private void setupDriverProfilePicture(String path) {
        System.out.println("IKT-path: " + path);

        // Only a non-empty path is stored, loaded and animated. Otherwise the image view keeps
        // whatever the layout gives it.
        if (path != null && !path.equals("")) {
            STShareDataUtils.setSharedStringData(this.getApplicationContext(), "SENSOR_TRANSPORT_SP", "profile_picture_path", path);

            File file = new File(path);
            // fit() waits until the view has been measured and scales the file to its size; the
            // image is then center-cropped and passed through OPRoundedTransformation.
            Picasso.with(this.getApplicationContext()).load(file).fit().transform(new OPRoundedTransformation(200, 4)).centerCrop().into(driverProfileImageView);

            Animation myAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.hyperspace_jump);
            driverProfileImageView.startAnimation(myAnim);
        }
    }

    /**
     * Shows the stored header background, or the default one when no path is set.
     */
    private void setupDriverProfileBackgroundPicture(String path) {
        // A stored file is loaded at its own scale without fit or crop, while the bundled default
        // is fitted and center-cropped.
        if (path != null && !path.equals("")) {
            File file = new File(path);
            Picasso.with(this.getApplicationContext()).load(file).into(headerBgImageView);
        } else {
            Picasso.with(this.getApplicationContext()).load(R.drawable.profile_bg).fit().centerCrop().into(headerBgImageView);
        }
    }
}
