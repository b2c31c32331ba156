/*
 * Collects the player's game name and sends them into a game. On create it runs the permission
 * check and fills the name field with any name Prefs already holds. All three buttons share one
 * click handler. The handler rejects a blank name, saves the trimmed name and sets Prefs'
 * player-one flag. It then opens the join screen for a joiner, or the code-share screen for a
 * host; for the random-opponent button it also adds the FIND_RANDOM extra.
 */
package com.elnodor.greenglishgame.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnodor.greenglishgame.R;
import com.elnodor.greenglishgame.util.AppConstants;
import com.elnodor.greenglishgame.util.Prefs;

import util.PermissionsCheck;

/**
 * The start screen every other screen returns to: the player's game name, then hosting a game,
 * joining one with a code, or playing a random opponent.
 */
public class GameStartActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etGameUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_start);
        PermissionsCheck.checkPermissions(this);

        etGameUserName = findViewById(R.id.et_game_user_name);
        // A name saved by an earlier click comes back here, so a returning player need not retype
        // it. With no saved name, the field keeps its layout default.
        if (Prefs.getGameUserName() != null)
            etGameUserName.setText(Prefs.getGameUserName());

        findViewById(R.id.btn_host_game).setOnClickListener(this);
        findViewById(R.id.btn_join_game).setOnClickListener(this);
        findViewById(R.id.btn_random_opponent).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes a name of only spaces count as empty. It also means the stored name never
        // carries surrounding whitespace.
        String name = etGameUserName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter your game name", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is saved before the switch, so every branch leaves it in Prefs for the next
        // screen and for the next time this screen opens.
        Prefs.setGameUserName(name);

        Intent intent;
        // Join makes this device player two. The other buttons make it player one. The default
        // branch serves the host button and any other view this listener is set on.
        switch (v.getId()) {
            case R.id.btn_join_game:
                Prefs.setPlayerOne(false);
                intent = new Intent(this, GameJoinedActivity.class);
                break;
            case R.id.btn_random_opponent:
                Prefs.setPlayerOne(true);
                intent = new Intent(this, GameCodeShareActivity.class);
                intent.putExtra(AppConstants.FIND_RANDOM, true);
                break;
            default:
                Prefs.setPlayerOne(true);
                intent = new Intent(this, GameCodeShareActivity.class);
                break;
        }
        startActivity(intent);
    }
}
