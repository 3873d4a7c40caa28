/*
 * Launch screen with no layout of its own: it starts LoggedOutActivity and calls finish(), so
 * pressing back from that screen does not come back here.
 */
package com.veltedor.MyAppUI.Welcome;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltedor.MyAppUI.Login.LoggedOutActivity;

public class SplashActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intentStartApp = new Intent(this, LoggedOutActivity.class);
        startActivity(intentStartApp);
        finish();
    }
}
