package in.appbox.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.model.AppAd;

import in.appbox.R;

public class AddSuggestedAppsActivity extends AppCompatActivity implements View.OnClickListener {

    private DatabaseReference suggestedAppsRef;
    private EditText nameField,linkField,logoField,descField;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_suggested_layout);
        initViews();
    }

    /**
     * Fields are stored exactly as typed, with no trimming; empty fields become empty strings. An
     * empty name is not stored, because its key would be "suggestedApps" itself.
     */
    private void submitSuggestedApp() {
        AppAd app = new AppAd();
        app.setName(nameField.getText().toString());
        app.setAppLink(linkField.getText().toString());
        app.setAppPicUrl(logoField.getText().toString());
        app.setDesc(descField.getText().toString());
        if (app.getName().isEmpty()) return;
        // The entered name is used both in the record and, with the characters that a database
        // key may not hold or that would nest it ('.', '#', '$', '[', ']', '/') made '_', as the
        // key under "suggestedApps".
        suggestedAppsRef.child(app.getName().replaceAll("[.#$\\[\\]/]", "_")).setValue(app);
    }

    private void initViews() {
        // Every submit writes under "suggestedApps".
        suggestedAppsRef = FirebaseDatabase.getInstance().getReference("suggestedApps");
        nameField = findViewById(R.id.appNameET);
        linkField = findViewById(R.id.appLinkET);
        logoField = findViewById(R.id.appLogoET);
        descField = findViewById(R.id.appDescET);
        submitButton = findViewById(R.id.submitBTN);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submitBTN)
            submitSuggestedApp();
    }
}
