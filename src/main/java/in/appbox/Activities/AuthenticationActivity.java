/*
 * Shows the authentication layout when created and adds no code of its own beyond inflating it.
 */
package in.appbox.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.appbox.R;

public class AuthenticationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_layout);
    }
}
