/*
 * Shows the privacy policy layout under an action bar titled "Privacy Policy" with an Up arrow,
 * and closes the screen when that arrow is pressed.
 */
package com.ixlaria.airflightschedulepro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Shows the app's privacy policy, reached from the drawer's "Privacy Policy" item.
 */
public class PolicyActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        //Showing back Button with Title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()== android.R.id.home)
        {
            finish();
        }

        // The home item still reaches the superclass after finish(), so AppCompatActivity decides
        // the returned value.
        return super.onOptionsItemSelected(item);
    }
}
