/*
 * Collects a short player survey (level, reason, gender and age) and, once every answer is given,
 * opens the game start screen. onCreate inflates the layout, starts an Install Referrer
 * connection, binds the views and links the age label to the age spinner. The spinner's selection
 * is copied into the label, and startGame reads the tag of each checked radio button plus the
 * spinner item before moving on. The referrer client opened in onCreate is closed in onDestroy.
 */
package com.elnodor.greenglishgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.elnodor.greenglishgame.game.GameStartActivity;

public class SurveyActivity extends AppCompatActivity {
    @BindView(R.id.ageSpinner) Spinner ageSpinner;
    @BindView(R.id.ageTextView) TextView ageTextView;
    @BindView(R.id.levelRadioGroup) RadioGroup levelRadioGroup;
    @BindView(R.id.whyRadioGroup) RadioGroup whyRadioGroup;
    @BindView(R.id.genderRadioGroup) RadioGroup genderRadioGroup;

    /**
     * Set to this activity in onCreate and used as the Intent source in startGame.
     */
    Context context;
    /**
     * Built in getInstallReferrerInfotmation during onCreate; onDestroy ends its connection, so it
     * must be set by then.
     */
    InstallReferrerClient referrerClient;

    @OnClick(R.id.getStartedButton)
    public void startGame() {
        // A radio group reports -1 when no button is checked; the spinner's first position counts
        // as a blank placeholder, so picking item 0 is treated as unanswered, like a null or empty
        // item.
        if(levelRadioGroup.getCheckedRadioButtonId() == -1 ||
                whyRadioGroup.getCheckedRadioButtonId() == -1 ||
                genderRadioGroup.getCheckedRadioButtonId() == -1 ||
                ageSpinner.getSelectedItem() == null ||
                ageSpinner.getSelectedItem().equals("") ||
                ageSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please enter all the information", Toast.LENGTH_LONG).show();
        } else {
            // Each radio button in the three groups needs a tag, since getTag() is dereferenced
            // directly; the tag, not the label text, is the value taken.
            String level = findViewById(levelRadioGroup.getCheckedRadioButtonId()).getTag().toString();
            String why = findViewById(whyRadioGroup.getCheckedRadioButtonId()).getTag().toString();
            String gender = findViewById(genderRadioGroup.getCheckedRadioButtonId()).getTag().toString();
            String age = ageSpinner.getSelectedItem().toString();

            startActivity(new Intent(context, GameStartActivity.class));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_survey);
        getInstallReferrerInfotmation();
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout, and the listeners below need the bound fields.
        ButterKnife.bind(this);
        ageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label opens the spinner's dropdown, so the label acts as the visible
                // age field.
                ageSpinner.performClick();
            }
        });
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An empty item leaves the label's previous text in place rather than blanking it.
                if(!adapterView.getItemAtPosition(i).toString().equals("")) {
                    ageTextView.setText(adapterView.getItemAtPosition(i).toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The referrer service connection ends with the screen that opened it.
        referrerClient.endConnection();
    }

    private void getInstallReferrerInfotmation() {
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // The setup result arrives later through this listener; response codes not listed in the
        // switch are ignored.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            // Reading the details is a remote call to the Play Store service and
                            // can throw RemoteException, which is only logged.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
