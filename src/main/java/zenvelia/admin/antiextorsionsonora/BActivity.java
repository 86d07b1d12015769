/*
 * Shows the information layout and nothing more; it keeps no state and handles no input.
 */
package zenvelia.admin.antiextorsionsonora;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Information screen: says what the app does.
 */
public class BActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b);
    }
}
